/*
 * Keeps one process-wide Context and posts Runnables to the main thread through a Handler made
 * lazily on the first post. setContext must run before that first post, because a null context
 * makes getContext().getMainLooper() throw NullPointerException.
 */
package com.iflytek.icasekit;

import android.content.Context;
import android.os.Handler;

public class ICaseKitContext {

    private static Context mContext;
    private static Handler mHandler;

    public static Context getContext() {
        return mContext;
    }

    public static void post(Runnable r) {
        ICaseKitContext.postDelayed(r, 0L);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        if (ICaseKitContext.mHandler == null) {
            ICaseKitContext.mHandler = new Handler(getContext().getMainLooper());
        }

        ICaseKitContext.mHandler.postDelayed(r, delayMillis);
    }

    public static void setContext(Context context) {
        ICaseKitContext.mContext = context;
    }

}
