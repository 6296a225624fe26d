/*
 * Keeps one app-wide instance that dispatches tasks to a cached worker pool, a single-thread
 * scheduler or the main looper. Delayed worker tasks use the scheduler only to wait, then go
 * through doOnThread to the pool. Both executors are created on first use and created again after
 * onDestroy has shut them down. onDestroy also drops every callback still queued on the main
 * handler.
 */
package com.xf.ble_library.libs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a worker pool or on the main thread, now or after a delay in milliseconds.
 */
public class ThreadUtils {

    public interface ThreadTask {
        void doOnThread();
    }

    public interface UITask {
        void doOnUI();
    }

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread calls in.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;

    private static class SingInstance {
        private static final ThreadUtils instance = new ThreadUtils();
    }

    public static ThreadUtils getInstance() {
        return SingInstance.instance;
    }

    /**
     * Synchronized and checked on every call, so a pool shut down by onDestroy is replaced rather
     * than rejecting new tasks.
     */
    private synchronized ExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    private synchronized ScheduledExecutorService scheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            // One thread is enough because it only waits and hands tasks off; the work itself runs
            // in the pool.
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduler;
    }

    public void doOnThread(final ThreadTask task) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                task.doOnThread();
            }
        });
    }

    public void doOnThreadTimer(final ThreadTask task, long delay) {
        scheduler().schedule(new Runnable() {
            @Override
            public void run() {
                // Moving the task to the pool keeps a long task from delaying the scheduler's
                // other timers.
                doOnThread(task);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public void doOnUIThread(final UITask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.doOnUI();
            }
        });
    }

    /**
     * delay is in milliseconds, counted by the handler from the moment of posting.
     */
    public void doOnUIThreadTimer(final UITask task, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.doOnUI();
            }
        }, delay);
    }

    /**
     * Drops pending main-thread tasks and stops the workers; later calls start new ones.
     */
    public synchronized void onDestroy() {
        // A null token removes every pending callback and message on this handler, including
        // delayed UI tasks not yet run.
        mainHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // shutdownNow interrupts running tasks and discards queued ones; tasks that ignore
            // interrupts keep running.
            executor.shutdownNow();
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }
}
