/*
 * Static helpers that check whether external storage is mounted, read the root path of external
 * storage, and set text on a TextView found by id.
 */
package com.sellelia.sdk.common.util;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

public class SDCardHelper {
    private static final String TAG = "SDCardHelper";

    public static boolean checkSDCardStatus() {
        try {
            String state = Environment.getExternalStorageState();
            // "mounted" is the string value of Environment.MEDIA_MOUNTED; any other state, or an
            // exception while reading it, gives false.
            return "mounted".equals(state);
        } catch (Exception e) {
            DebugLog.d(TAG, "", e);
            return false;
        }
    }

    public static boolean setText(View rootView, int id, String text) {
        // A missing view gives false, but a view that is not a TextView throws ClassCastException
        // here.
        TextView text_view = (TextView) rootView.findViewById(id);
        if (text_view == null) {
            return false;
        }
        text_view.setText(text);
        return true;
    }

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
