/*
 * Sends log messages to logcat when LOG_DEBUG is set and, when LOG_TO_FILE is set, appends them as
 * timestamped lines to files under dirPath through a pool of three threads. Each level method
 * joins its arguments with buildMessage and falls back to the static TAG when the given tag is
 * null. Every level method except v then hands the text to writeToFile. writeToFile picks or
 * creates a file named after a time stamp and appends one line per call, and clearOutDate prunes
 * old files on the same pool. The switches and paths are mutable statics shared by every caller.
 */
package com.xf.ble_library.libs.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log工具类
 */
public class LogUtil {
    /**
     * Default tag, used whenever a caller passes a null tag.
     */
    public static String TAG = "com.xf.ble_library";
    public static boolean LOG_DEBUG = false;
    public static boolean LOG_TO_FILE = true; // 是否将日志写入文件
    /**
     * Shared by all pool threads, so every use is wrapped in synchronized on this object, because
     * SimpleDateFormat keeps mutable state.
     */
    private static SimpleDateFormat sdf_DT_N = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Built once, when the class is first loaded, from BleUtils' application, so that application
     * must already be available by then. Reassigning appLogPath later does not change dirPath,
     * which is the only path writeToFile reads.
     */
    public static String appLogPath = BleUtils.getInstance().getApplication().getExternalCacheDir() + File.separator + BleUtils.getInstance().getApplication().getPackageName();
    public static String dirPath = appLogPath + File.separator + "log";
    /**
     * With three threads, queued writes can run in parallel, so lines reach the file in execution
     * order, which may differ from call order.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(3);

    public static boolean isLogDebug() {
        return LOG_DEBUG;
    }

    public static void setLogDebug(boolean enabled) {
        LOG_DEBUG = enabled;
    }

    public static void setTag(String tag) {
        LogUtil.TAG = tag;
        // DEBUG is recomputed here because its initializer only saw the default tag.
        LogUtil.DEBUG = Log.isLoggable(LogUtil.TAG, Log.VERBOSE);
    }

    /**
     * Joins the parts with "-->", so ("a", 1, null) gives "a-->1-->null". A null or empty array
     * gives "".
     */
    private static String buildMessage(Object... msgs) {
        String msg = "";
        if (msgs != null && msgs.length > 0) {
            for (int i = 0; i < msgs.length; i++) {
                msg += msgs[i];
                if (i != msgs.length - 1) {
                    msg += "-->";
                }
            }
        }
        return msg;
    }

    /**
     * Declared after TAG, so static initialization already sees the default tag when this is
     * evaluated.
     */
    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void i(String TAG, Object... msgs) {
        if (LOG_DEBUG) {
            Log.i(TAG != null ? TAG : LogUtil.TAG, buildMessage(msgs));
        }
        // 打印到文件中
        if (LOG_TO_FILE) {
            writeToFile(TAG == null ? LogUtil.TAG : TAG, buildMessage(msgs), "i");
        }
    }

    public static void d(String TAG, Object... msgs) {
        if (LOG_DEBUG) {
            Log.d(TAG != null ? TAG : LogUtil.TAG, buildMessage(msgs));
        }
        // 打印到文件中
        if (LOG_TO_FILE) {
            writeToFile(TAG == null ? LogUtil.TAG : TAG, buildMessage(msgs), "d");
        }
    }

    public static void e(String TAG, Object... msgs) {
        if (LOG_DEBUG) {
            Log.e(TAG != null ? TAG : LogUtil.TAG, buildMessage(msgs));
        }
        // 打印到文件中
        if (LOG_TO_FILE) {
            writeToFile(TAG == null ? LogUtil.TAG : TAG, buildMessage(msgs), "e");
        }
    }

    /**
     * The Throwable reaches logcat only. The file line gets just the joined message, with no stack
     * trace.
     */
    public static void e(Throwable tr, String TAG, Object... msgs) {
        if (LOG_DEBUG) {
            Log.e(TAG != null ? TAG : LogUtil.TAG, buildMessage(msgs), tr);
        }
        // 打印到文件中
        if (LOG_TO_FILE) {
            writeToFile(TAG == null ? LogUtil.TAG : TAG, buildMessage(msgs), "e");
        }
    }

    public static void w(String TAG, Object... msgs) {
        if (LOG_DEBUG) {
            Log.w(TAG != null ? TAG : LogUtil.TAG, buildMessage(msgs));
        }
        // 打印到文件中
        if (LOG_TO_FILE) {
            writeToFile(TAG == null ? LogUtil.TAG : TAG, buildMessage(msgs), "w");
        }
    }

    /**
     * Verbose messages go only to logcat and are never written to a file.
     */
    public static void v(String TAG, Object... msgs) {
        if (LOG_DEBUG) {
            Log.v(TAG != null ? TAG : LogUtil.TAG, buildMessage(msgs));
        }
    }

    /**
     * Only getMessage is logged, so a throwable whose message is null is logged as "null". Passing
     * a null throwable throws before anything is queued.
     */
    public static void logThrowable(String TAG, Throwable throwable) {
        LogUtil.e(TAG, throwable.getMessage());
    }

    /*
     * @param level 日志级别
     * @param msg 要打印的日志
     */
    public static void writeToFile(final String logTag, final String msg, final String level) {
        // The caller returns at once, and the directory listing, file choice and append all happen
        // later on a pool thread.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The last entry in name order is reused while its name parses as today and it is at most
                // 20 * 1024 * 1024 = 20,971,520 bytes. Otherwise a new file named after the
                // current time is started.
                File[] f = file.listFiles();
                if (f != null) {
                    // File sorts by path name. Names in the "yyyy-MM-dd HH:mm:ss" pattern order
                    // chronologically, so the last element is the newest log.
                    Arrays.sort(f);
                }
                File logFile;
                // 判断文件是否存在，进行当前时间的命名
                if (f == null || f.length == 0) {
                    //设置时间
                    logFile = new File(dirPath + File.separator + DateUtils.getInstance().getCurrent("yyyy-MM-dd HH:mm:ss") + ".log");
                } else {
                    // Stripping ".log" leaves the time stamp that isToday parses. Any other file
                    // that sorts last can also decide whether a new file is started.
                    if (DateUtils.getInstance().isToday(f[f.length - 1].getName().replace(".log", ""), "yyyy-MM-dd HH:mm:ss") && f[f.length - 1].length() <= 20 * 1024 * 1024) {
                        logFile = f[f.length - 1];
                    } else {
                        //设置时间
                        logFile = new File(dirPath + File.separator + DateUtils.getInstance().getCurrent("yyyy-MM-dd HH:mm:ss") + ".log");
                    }
                }
                StringBuffer sb = new StringBuffer();
                // Locks the shared formatter so two pool threads cannot format at the same time.
                synchronized (sdf_DT_N) {
                    sb.append(sdf_DT_N.format(new Date()));
                }
                sb.append(">>>");
                sb.append(level);
                sb.append(">>>");
                sb.append(logTag);
                sb.append(">>>");
                sb.append(msg);
                sb.append("\r\n");
                // Opened in append mode, so a reused file keeps its earlier lines.
                // try-with-resources closes the stream even when write fails. getBytes uses the
                // platform default charset.
                try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
                    fos.write(sb.toString().getBytes());
                } catch (IOException e) {
                    // This report goes to logcat only and is not queued as another file write.
                    Log.d(TAG, "写入文件异常：" + e.getMessage());
                }
            }
        });
    }

    //清除7天前的本地log
    public static void clearOutDate(String fileStr) {
        // A null or empty path returns before anything is queued.
        if (TextUtils.isEmpty(fileStr)) {
            return;
        }
        // Runs on the same pool as writeToFile, so pruning can interleave with appends.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(fileStr);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    File[] fs = file.listFiles();
                    if (fs != null) {
                        for (File f : fs) {
                            //删除日志文件
                            boolean isDelete = (System.currentTimeMillis() - f.lastModified()) <= 7 * 24 * 60 * 60 * 1000;
                            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int. Only
                            // entries last modified more than that long ago go past this check.
                            if (!isDelete) {
                                // This goes through LogUtil.d, so with LOG_TO_FILE set the
                                // deletion notice is itself queued as a file write.
                                LogUtil.d(TAG, "删除文件=" + f.getName());
                                // An old subdirectory is pruned by a new pool task for its path,
                                // and the directory itself is kept. Newer subdirectories are not
                                // descended into.
                                if (!f.isFile()) {
                                    if (f.isDirectory()) {
                                        clearOutDate(f.getPath());
                                    }
                                } else {
                                    f.delete();
                                    Log.d(TAG, "run1: ==" + (System.currentTimeMillis()));
                                    Log.d(TAG, "run2: ==" + (f.lastModified()));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception raised while listing or deleting is caught here, so the
                    // remaining entries of this directory are not processed.
                    LogUtil.d(TAG, "删除日志文件异常=" + ex.getMessage());
                }
            }
        });

    }
}
