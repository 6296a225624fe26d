/*
 * Every level writes under one tag through text(), and only while the static switch set by
 * Builder.setLogSwitch is on.
 */
package com.sytenix.janussdk.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log: silent until the switch is turned on (TiPhone.setDebug).
 */
public class LogUtils {
    private static final String TAG = "JanusSdk";
    /**
     * volatile, so a switch flipped on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean logSwitch = false;

    public static boolean isLogOn() {
        return logSwitch;
    }

    private static String text(Object... args) {
        // When the first argument is a String containing '%' and more arguments follow, it is used
        // as a format for the rest, e.g. ("%d ms", 5) gives "5 ms"; otherwise all arguments are
        // joined by spaces, with throwables expanded to their stack trace.
        if (args.length > 1 && args[0] instanceof String && ((String) args[0]).contains("%")) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            return String.format(Locale.US, (String) args[0], rest);
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }

    public static void d(Object... args) {
        if (logSwitch) Log.d(TAG, text(args));
    }

    public static void i(Object... args) {
        if (logSwitch) Log.i(TAG, text(args));
    }

    public static void e(Object... args) {
        if (logSwitch) Log.e(TAG, text(args));
    }

    public static class Builder {
        public Builder setLogSwitch(boolean on) {
            logSwitch = on;
            return this;
        }
    }
}
