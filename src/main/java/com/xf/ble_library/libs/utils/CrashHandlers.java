/*
 * Installs itself as the process-wide default uncaught-exception handler. It logs the full stack
 * trace with each chained cause, then passes the crash to the handler that was the default before
 * init. If there was none, it waits three seconds and kills the process.
 */
package com.xf.ble_library.libs.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃日志收集
 */

public class CrashHandlers implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";


    private static final CrashHandlers INSTANCE = new CrashHandlers();

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;


    public static CrashHandlers getInstance() {
        return INSTANCE;
    }

    /**
     * 处理异常
     **/

    private boolean handleException(Throwable ex) {
        // Returns false for every input, so uncaughtException decides only on whether
        // mDefaultHandler is null.
        if (ex == null) {
            return false;
        }
        saveCrashInfo2File(ex);
        return false;
    }

    /**
     * 保存错误日志
     */
    private void saveCrashInfo2File(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Walks the cause chain, printing each cause into the same writer until getCause returns
        // null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        LogUtil.e(TAG, "崩溃异常==" + sb.toString());
    }

    /**
     * 初始化
     */
    public void init() {
        // Keeps the previous default handler so crashes still reach it after this class logs them.
        LogUtil.e(TAG, "初始化");
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (!handleException(e) && mDefaultHandler != null) {
            //如果用户没有处理则系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(t, e);
        } else {
            try {
                // Waits 3000 ms and then ends the process; an interruption is only logged and the
                // kill still follows.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                LogUtil.e(TAG, "error : ", ex.getMessage());
            }
            //退出
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
