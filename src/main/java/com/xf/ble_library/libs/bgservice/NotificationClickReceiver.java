/*
 * Receives the broadcast sent when the foreground notification is tapped and does nothing with it.
 */
package com.xf.ble_library.libs.bgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 注入 PendingIntent 中的 BroadcastReceiver
 */

public class NotificationClickReceiver extends BroadcastReceiver
{
    /**
     * The empty body means a tap has no effect in this receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
