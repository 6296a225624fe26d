/*
 * Copies this process's logcat output into a per-day text file. getInstance builds one shared
 * helper. Its init picks an "XIot" directory on external storage when that is mounted, otherwise
 * under the app's files directory, and creates it; logDir is static, so every instance shares it.
 * start launches a LogDumper thread that runs logcat, keeps lines containing the process id and
 * writes each with a date prefix. stop asks that thread to finish and forgets it.
 */
package com.iflytek.xiot.client;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {

    private LogDumper logDumper = null;
    private int pid;
    private static LogcatHelper instance = null;
    private static String logDir;

    private LogcatHelper(Context context) {
        init(context);
        pid = android.os.Process.myPid();
    }

    /**
     * The context is used only on the first call; later calls return the existing helper whatever
     * context is passed.
     */
    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    public void init(Context context) {
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            logDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "XIot";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "XIot";
        }
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * If start is called twice without stop, the same LogDumper is started again, and Thread.start
     * then throws IllegalThreadStateException.
     */
    public void start() {
        if (logDumper == null)
            logDumper = new LogDumper(String.valueOf(pid), logDir);
        logDumper.start();
    }

    /**
     * Only a flag is cleared here. The thread ends after its blocked readLine returns, and its
     * finally block then releases the process and the file.
     */
    public void stop() {
        if (logDumper != null) {
            logDumper.stopLogs();
            logDumper = null;
        }
    }

    class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private volatile boolean mRunning = true;
        String cmds = null;
        private String pidFilter;
        private FileOutputStream out = null;

        /**
         * @param pid                        进程ID
         * @param dir                        文件目录
         */
        public LogDumper(String pid, String dir) {
            pidFilter = pid;
            try {
                // The name follows the yyyy-MM-dd pattern, and FileOutputStream without append
                // truncates an existing file for the same day. If opening fails, out stays null
                // and nothing is ever written.
                File file = new File(dir, "XIot-" + MyDate.formatToday() + ".txt");
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            cmds = "logcat *:e *:d | grep \"(" + pidFilter + ")\"";//得到本应用  的 log

        }

        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // mRunning is tested before each read and again after it, because readLine can
                // block for a long time after stop has been called.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Matching is plain substring containment of the pid text anywhere in the
                    // line.
                    if (out != null && line.contains(pidFilter)) {
                        out.write((MyDate.formatToday() + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }

        public void stopLogs() {
            mRunning = false;
        }
    }


    /**
     * The same day-only stamp names the file and prefixes each written line, so lines carry no
     * time of day.
     */
    static class MyDate {
        static String formatToday() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            return str;
        }
    }
}
