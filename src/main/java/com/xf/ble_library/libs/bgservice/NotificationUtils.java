/*
 * Builds the notification that BackgroundService posts in the foreground. createNotification makes
 * a throwaway instance for each call. Below API 26 it returns a NotificationCompat notification.
 * From API 26 on it first registers a silent high-importance channel and then builds a platform
 * notification on that channel. Both paths attach a PendingIntent that broadcasts the caller's
 * intent when the notification is tapped.
 */
package com.xf.ble_library.libs.bgservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.xf.ble_library.R;

/**
 * 创建 Notification 兼容 8.0 适配通知渠道
 */

public class NotificationUtils extends ContextWrapper
{
    private NotificationManager manager;
    private String id;
    private String name;
    private NotificationChannel channel;
    private Context context;

    /**
     * The channel id and its visible name are both the package name, so every notification built
     * here shares one channel.
     */
    private NotificationUtils(Context context)
    {
        super(context);
        this.context = context;
        id = context.getPackageName();
        name = context.getPackageName();
    }

    /**
     * 创建 Notification
     */
    public static Notification createNotification(@NonNull Context context, @NonNull Intent intent)
    {
        // A new instance per call means the channel and manager caches last only for this call.
        // NotificationManager accepts re-creating a channel id that already exists.
        NotificationUtils notificationUtils = new NotificationUtils(context);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            notification = notificationUtils.getNotification_25(intent).build();
        }
        else
        {
            notificationUtils.createNotificationChannel();
            notification = notificationUtils.getChannelNotification(intent).build();
        }
        return notification;
    }

    /**
     * Android 25 及以下的通知消息
     */
    public NotificationCompat.Builder getNotification_25(Intent intent)
    {
        // 点击通知时发送的广播
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
        // and replaces its extras on each call.
        return new NotificationCompat.Builder(context, id).setAutoCancel(true).setVibrate(new long[]{0}).setContentIntent(contentIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel()
    {
        if (channel == null)
        {
            // High importance allows heads-up display, and the lines below turn off vibration,
            // lights and sound so the channel stays silent.
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * Android 26 及以上的通知消息
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(Intent intent)
    {
        // 点击通知时发送的广播
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the same request code and flag as the pre-26 path, and also sets the small icon.
        return new Notification.Builder(context, id).setSmallIcon(R.mipmap.icon_recording).setAutoCancel(true).setContentIntent(contentIntent);
    }

    private NotificationManager getManager()
    {
        if (manager == null)
        {
            // Looked up once through the context wrapped by the constructor and then reused.
            manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

}
