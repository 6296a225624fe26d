/*
 * Keeps a persistent, non-clearable notification on screen for as long as the service runs.
 * Creating the service fetches the notification manager and posts the notification through
 * startForeground at once. On Android 8.0 and later a high-importance channel is registered first,
 * because the builder names that channel by its id. Destroying the service cancels the
 * notification under the same id it was posted with. The service cannot be bound, and start
 * commands get the default handling.
 */
package com.sytenix.janussdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class JanusNotificationService extends Service {

    private final static String TAG = "NotificationService";
    /**
     * Used as the id to cancel the notification in onDestroy, so it must equal the id passed to
     * startForeground, which is the same string resource.
     */
    private int NOTIFICATION = R.string.notification_live_start;
    /**
     * The Notification manager.
     */
    private NotificationManager notificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(NOTIFICATION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification() {
        {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This id must match the one given to setChannelId below, or the notification
                // would point at a channel that was never created.
                String CHANNEL_ONE_ID = "通话";
                String CHANNEL_ONE_NAME = "通话功能";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
            }
        }

        PendingIntent contentIntent;

        // Android 12 and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is used there and no flags on earlier versions.
        contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                        JanusNotificationService.class),
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this).setTicker("正在通话")
                .setSmallIcon(R.mipmap.icon_phone)
                .setContentTitle(getText(R.string.notification_live_start))
                .setContentIntent(contentIntent).setContentText("正在运行");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("通话");
        }
        Notification notification = builder.build();
        // 通知不可被用户清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(R.string.notification_live_start, notification);
    }
}
