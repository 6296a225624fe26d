/*
 * Plugs a DLCardScanSDK instance into the base activity's detection and recognition hooks and
 * returns a recognized card to the caller. onCreate creates the SDK, prepares the optional image
 * folder and starts InitCardScanTask with the app key from the intent. Until the SDK reports that
 * it is initialized, recognize returns null, so scanning simply continues. A successful
 * recognition puts the result and an image path into the result intent and finishes the activity.
 */
package com.pelrofen.dlcardscansdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class ISCardScanActivity extends ISBaseScanActivity {


    public static final String EXTRA_KEY_RESULT_DATA = "EXTRA_KEY_RESULT";
    public static final String EXTRA_KEY_RESULT_AVATAR = "EXTRA_KEY_RESULT_AVATAR";
    public static final String EXTRA_KEY_RESULT_IMAGE = "EXTRA_KEY_RESULT_IMAGE";
    public static final String EXTRA_KEY_RESULT_NUMBER_IMAGE = "EXTRA_KEY_RESULT_NUMBER_IMAGE";
    public static final String EXTRA_KEY_IMAGE_FOLDER = "EXTRA_KEY_IMAGE_FOLDER";
    public static final String EXTRA_KEY_RESULT_ERROR_CODE = "EXTRA_KEY_RESULT_ERROR_CODE";

    DLCardScanSDK sdk = null;

    private String imageFolder = null;

    @Override
    public int[] detectBorder(byte[] data, int w, int h, int x, int y, int cx, int cy) {
        return sdk.detectBorder(data, w, h, x, y, cx, cy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk = new DLCardScanSDK();
        Intent intent = getIntent();
        imageFolder = intent.getStringExtra(EXTRA_KEY_IMAGE_FOLDER);
        // A missing or empty folder is passed to recognize as is; otherwise the folder is created
        // along with any missing parents.
        if (!TextUtils.isEmpty(imageFolder)) {
            File f = new File(imageFolder);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        String key = intent.getStringExtra(EXTRA_KEY_APP_KEY);
        new InitCardScanTask(this, key).execute();
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK before the base onDestroy stops the detection thread.
        if (sdk != null) {
            sdk.release();
        }
        super.onDestroy();
    }

    @Override
    public int recognizeCard(byte[] data, int w, int h) {
        ResultData res = sdk.recognize(data, w, h, imageFolder);
        int ret = -1;
        if (res != null) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(res.getOriImagePath())) {
                intent.putExtra(EXTRA_KEY_RESULT_IMAGE, res.getOriImagePath());
            }
            if (!TextUtils.isEmpty(res.getTrimImagePath())) {
                // The trim path is written after the original path under the same key, so it is
                // the one kept when both exist.
                intent.putExtra(EXTRA_KEY_RESULT_IMAGE, res.getTrimImagePath());
            }
            intent.putExtra(EXTRA_KEY_RESULT_DATA, res);
            ISCardScanActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
            // A positive return stops DetectThread; -1 keeps it scanning.
            ret = 1;
        }
        return ret;
    }
}
