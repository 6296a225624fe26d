/*
 * Keeps a service running that loops a muted bundled audio clip while its pause flag is clear.
 * onCreate seeds that flag from the current screen state and makes a Handler. Each onStartCommand
 * moves the service to the foreground on API 26 and up, creates and starts the player once, and
 * registers two receivers. The custom "_ACTION_SCREEN_OFF" and "_ACTION_SCREEN_ON" broadcasts
 * clear or set the flag and resume or pause playback. The completion listener restarts the clip
 * five seconds after each run while the flag is clear, and onDestroy cancels pending restarts,
 * releases the player and unregisters both receivers.
 */
package com.xf.ble_library.libs.bgservice;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.xf.ble_library.R;

public class BackgroundService extends Service {
    /**
     * True means the clip is not restarted after it completes. It is seeded from the screen state
     * in onCreate (screen on gives true) and afterwards changed only by ScreenStateReceiver.
     */
    private boolean isPause = true;
    private ScreenStateReceiver screenStateReceiver;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private OnePxReceiver mOnePxReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // If the screen is on at creation the flag stays true, so the first play() in
        // onStartCommand runs the clip once and the completion listener does not schedule it
        // again.
        isPause = powerManager.isScreenOn();

        if (handler == null)
        {
            // Created on the thread that runs onCreate, the main thread, so delayed play() calls
            // also run there.
            handler = new Handler();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler != null)
        {
            // A null token removes every pending delayed play(), so none runs after the player is
            // released.
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try
        {
            stopSelf();
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // and the empty catch absorbs it so onDestroy still finishes.
            unregisterReceiver(mOnePxReceiver);
            unregisterReceiver(screenStateReceiver);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs first on every start so the foreground notification is posted before any other
        // work.
        startForeground();

        /**
         * 在 Service 里播放无声音频
         */
        if (mediaPlayer == null)
        {
            // create returns null when the resource cannot be prepared. Playback and its listeners
            // are then skipped, and because the field stays null the next start tries again.
            mediaPlayer = MediaPlayer.create(this, R.raw.novioce);
            if (mediaPlayer != null)
            {
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer)
                    {
                        // After completion, play() starts the clip again from the beginning, and
                        // the 5000 ms delay leaves a gap between runs.
                        if (!isPause)
                        {
                            if (handler != null)
                            {
                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        play();
                                    }
                                }, 5000);
                            }
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                    {
                        // Returning false makes MediaPlayer call the completion listener after an
                        // error, so an error leads into the same restart path.
                        return false;
                    }
                });
                play();
            }
        }

        /**
         * 注册系统亮屏/灭屏广播，交给 OnePxReceiver 处理
         */
        if (mOnePxReceiver == null)
        {
            mOnePxReceiver = new OnePxReceiver();
        }
        IntentFilter onPxFilter = new IntentFilter();
        onPxFilter.addAction(Intent.ACTION_SCREEN_OFF);
        onPxFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mOnePxReceiver, onPxFilter);

        /**
         * 注册一些自定义广播
         */
        if (screenStateReceiver == null)
        {
            screenStateReceiver = new ScreenStateReceiver();
        }
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction("_ACTION_SCREEN_OFF");
        screenStateFilter.addAction("_ACTION_SCREEN_ON");
        registerReceiver(screenStateReceiver, screenStateFilter);

        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    private class ScreenStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any action other than the two registered ones falls through both branches and
            // changes nothing.
            if (!intent.getAction().equals("_ACTION_SCREEN_OFF"))
            {
                if (intent.getAction().equals("_ACTION_SCREEN_ON"))
                {
                    isPause = true;
                    pause();
                }
            }
            else
            {
                isPause = false;
                play();
            }
        }
    }

    private void pause()
    {
        if (mediaPlayer != null)
        {
            // The isPlaying check makes a repeated pause a no-op.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
        }
    }

    private void play()
    {
        if (mediaPlayer != null)
        {
            // The isPlaying check makes a repeated play a no-op.
            if (!mediaPlayer.isPlaying())
            {
                mediaPlayer.start();
            }
        }
    }

    private void startForeground()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Intent intent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            intent.setAction("CLICK_NOTIFICATION");
            Notification notification = NotificationUtils.createNotification(this, intent);
            // The id must be nonzero. Below API 26 no foreground notification is posted at all.
            startForeground(26691, notification);
        }
    }

}
