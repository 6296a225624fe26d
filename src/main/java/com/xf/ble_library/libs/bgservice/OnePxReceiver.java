package com.xf.ble_library.libs.bgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the system's screen-off and screen-on broadcasts on as the app's own "_ACTION_SCREEN_OFF"
 * and "_ACTION_SCREEN_ON", which BackgroundService's ScreenStateReceiver turns into playing and
 * pausing the silent loop.
 */
public class OnePxReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            context.sendBroadcast(new Intent("_ACTION_SCREEN_OFF"));
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            context.sendBroadcast(new Intent("_ACTION_SCREEN_ON"));
        }
    }
}
