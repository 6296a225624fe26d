/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with the calling thread's
 * name, e.g. "[main] connected". The debug, info and verbose calls check the compile-time
 * LOG_ENABLE flag, which is false, so they log nothing. The error and warning calls always log,
 * and their Throwable forms first render the exception to text.
 */
package com.iflytek.icasekit;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ICaseKitLog {

    private static final String LOG_TAG = "ICaseKit";

    private static final boolean LOG_ENABLE = false;

    public static void d(String msg) {
        if (ICaseKitLog.LOG_ENABLE) {
            Log.d(ICaseKitLog.LOG_TAG, ICaseKitLog.getFormatLog(msg));
        }
    }

    public static void e(String msg) {
        Log.e(ICaseKitLog.LOG_TAG, ICaseKitLog.getFormatLog(msg));
    }

    public static void e(Throwable t) {
        ICaseKitLog.e(ICaseKitLog.getThrowableString(t));
    }

    public static void i(String msg) {
        if (ICaseKitLog.LOG_ENABLE) {
            Log.i(ICaseKitLog.LOG_TAG, ICaseKitLog.getFormatLog(msg));
        }
    }

    public static void v(String msg) {
        if (ICaseKitLog.LOG_ENABLE) {
            Log.v(ICaseKitLog.LOG_TAG, ICaseKitLog.getFormatLog(msg));
        }
    }

    public static void w(String msg) {
        Log.w(ICaseKitLog.LOG_TAG, ICaseKitLog.getFormatLog(msg));
    }

    public static void w(Throwable t) {
        ICaseKitLog.w(ICaseKitLog.getThrowableString(t));
    }

    private static String getFormatLog(String msg) {
        return String.format("[%s] %s", Thread.currentThread().getName(), msg);
    }

    /**
     * Writes the trace of each throwable along the cause chain into one string; since
     * printStackTrace already lists causes, an exception with one cause yields its own trace
     * followed by the cause's trace again.
     */
    private static String getThrowableString(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        for (Throwable temp = t; temp != null; temp = temp.getCause())
            temp.printStackTrace(printWriter);

        String throwable = stringWriter.toString();
        printWriter.close();
        return throwable;
    }

}
