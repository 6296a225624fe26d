/*
 * Keeps an app-wide singleton that counts activities through the lifecycle callbacks it registers
 * on the Application. The started count flips between 0 and 1 to signal foreground and background.
 * The created count reaching 0 signals that the last activity is gone. Every registered Callback
 * is told in registration order, and all counts depend on initialize having run before the first
 * activity is created.
 */
package com.xf.ble_library.libs.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts started and created activities to tell callbacks when the app goes to the foreground or
 * background and when its last screen is destroyed.
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onAppForeground();

        void onAppBackground();

        void onAppUIDestroyed();
    }

    private static final AppMonitor INSTANCE = new AppMonitor();
    /**
     * Callbacks are only added, never removed, and a callback registered twice is told twice.
     */
    private final List<Callback> callbacks = new ArrayList<>();
    private Application application;
    private int started;
    private int created;

    public static AppMonitor get() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        // Only the first Application is kept; later calls change nothing, so callbacks are never
        // registered twice.
        if (this.application == null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void register(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the step from 0 to 1 fires. When one activity opens another, the
        // new one starts before the old one stops, so the count goes 1 → 2 → 1 and foreground is
        // not fired again.
        if (started++ == 0) {
            // Iterates over a copy, so a callback may register others without a
            // ConcurrentModificationException.
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: fires when the last started activity stops, which is the move to the
        // background.
        if (--started == 0) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Counts created minus destroyed, so this fires once the last activity instance is gone,
        // even while the process lives on.
        if (--created == 0) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onAppUIDestroyed();
            }
        }
    }
}
