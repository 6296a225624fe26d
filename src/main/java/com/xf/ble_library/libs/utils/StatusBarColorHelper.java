package com.xf.ble_library.libs.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * Gives the status bar the library's default colour: white with dark icons.
 */
public class StatusBarColorHelper {

    public static void setDefauleColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility() | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
