/*
 * Collects JSON-array log entries in memory and, on a background loop, merges them into a local
 * log file, sending the whole batch once it grows too large. Callers queue entries with addLog and
 * call start2 once; start2 stores the Context, then runs the loop on a new thread or on the given
 * executor. Each pass sleeps three seconds, takes at most one queued entry and appends its
 * elements to the array read from the file. It then either writes the result back or uploads it
 * and empties the file.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description 日志上传服务类
 */
public class LogUploader implements Runnable {
    private Context context;
    private String currentLog = "";
    /**
     * Vector synchronizes each call, so addLog can run on any thread while the loop removes
     * entries.
     */
    private Vector<String> pendingLogs = new Vector<>();
    private Object queueLock = new Object(); // 保护日志队列的锁
    private Object uploadLock = new Object();

    /**
     * 添加日志
     *
     * @param logEntry 日志条目
     */
    public void addLog(String logEntry) {
        pendingLogs.add(logEntry);
    }

    /**
     * 启动日志服务
     */
    public void start2(ExecutorService executorService, Context con) {
        // Set before the loop starts, because every pass reads and writes the log file through it.
        context = con;
        if (executorService == null) {
            // 启动一个单独的线程来处理日志上传任务
            Thread uploadThread = new Thread(this);
            uploadThread.start();
        } else {
            System.out.println("sla 服务已初始化");
            executorService.submit(this);
        }
    }

    /**
     * 实现线程运行方法
     */
    @RequiresPermission(allOf = "android.permission.ACCESS_NETWORK_STATE")
    @Override
    public void run() {
        // Runs until the thread is interrupted. At most one entry is handled per three-second
        // pass, so a burst of N entries takes about 3N seconds to drain.
        while (true) {
            try {
                // 延迟启动上传任务
                TimeUnit.SECONDS.sleep(3);
                synchronized (queueLock) {
                    // 本地日志池有日志
                    if (pendingLogs.size() != 0) {
                        currentLog = pendingLogs.remove(0);
                        if (!TextUtils.isEmpty(currentLog)) {
                            String logFile = LogFileUtils.readLogFile(context);
                            JSONArray array = new JSONArray();
                            if (!TextUtils.isEmpty(logFile)) {
                                try {
                                    // If the stored file cannot be parsed, array stays empty, and
                                    // the next write replaces the old file contents.
                                    array = JSONArray.parseArray(logFile); // 把String转成json数组
                                } catch (Exception e) {
                                    Log.e("uploadlog", "log file parse error");
                                }
                            }
                            if (!TextUtils.isEmpty(currentLog)) {
                                // The entry itself must be JSON array text; if it fails to parse,
                                // control jumps to the outer catch.
                                JSONArray add = JSONArray.parseArray(currentLog);
                                for (int i = 0; i < add.size(); i++) {
                                    array.add(add.get(i));
                                }
                            }
                            String logString = array.toJSONString();

                            // The limit is 600 * 1024 = 614400 characters of serialized JSON.
                            if (logString.length() < 600 * 1024) {
                                // 写入日志文件
                                LogFileUtils.writeLogFile(context, logString);
                            } else {
                                try {
                                    // The batch is sent as {"logs": {common info fields,
                                    // "records": [...]}}.
                                    JSONObject logs = CommonInfo.getInstance().toJson();
                                    Log.e("uploadlog","array_list:" + array.size());
                                    logs.put("records", array);
                                    JSONObject log_pgk = new JSONObject();
                                    log_pgk.put("logs", logs);
                                    // 日志超过上限时整体发送
                                    LogUploader2.sendLog(context, log_pgk.toJSONString());
                                } catch (Exception e) {
                                    Log.e("uploadlog", "send error");
                                }
                                // The file is cleared whether or not the send succeeded.
                                LogFileUtils.writeLogFile(context, "");
                            }
                            currentLog = null;
                            // The entry was taken off the queue before processing, so a failed
                            // parse does not block later entries.
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before exiting, so whoever owns the thread can still
                // see it.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                // 处理异常
                e.printStackTrace();
            }
        }
    }
}
