package com.evberex.crmdev.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-ins for what the ID-card and invoice scan jobs reach outside the app: the device's back
 * camera (on Robolectric's camera shadow), its camera app and its media provider (which
 * Robolectric lacks), and the two appkey licence servers, pointed at a port of this machine where
 * nothing listens, so every licence check is refused.
 */
public class ScanStandIns {

    public static void start() {
        System.setProperty("pelrofen.dlcardscan.licenceHost", "127.0.0.1:1");
        System.setProperty("pelrofen.vehicleinvoice.licenceHost", "127.0.0.1:1");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName camera = new ComponentName(app, CameraApp.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Takes a photo (a plain grey frame) into the intent's EXTRA_OUTPUT and returns RESULT_OK. */
    public static class CameraApp extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
            photo.eraseColor(Color.GRAY);
            try (Cursor file = getContentResolver().query(output, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                file.moveToFirst();
                try (FileOutputStream out = new FileOutputStream(file.getString(0))) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Starting a camera intent with a file Uri (an app targeting below 30) has the platform scan
     * the file and hand the camera the file's content Uri instead; this numbers each scanned file
     * under such a Uri and answers its path in the DATA column.
     */
    public static class MediaProvider extends ContentProvider {
        private final List<String> files = new ArrayList<>();

        @Override
        public synchronized Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) {
                files.add(path);
                out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", files.size()));
            }
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
