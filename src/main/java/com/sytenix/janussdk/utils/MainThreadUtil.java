package com.sytenix.janussdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread, posted to the main looper (also from the main thread, so it runs
 * after the caller's current step).
 */
public class MainThreadUtil {
    private static final MainThreadUtil INSTANCE = new MainThreadUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadUtil getInstance() {
        return INSTANCE;
    }

    public void runOnUIThread(Runnable runnable) {
        handler.post(runnable);
    }
}
