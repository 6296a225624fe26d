/*
 * Runs one HTTP download for a DownloadTask on a background thread, resuming from a partly written
 * local file when the task's status is 1. run first asks the listener whether to start, then
 * measures any existing file and sends Range and If-Match headers for a resume. From the response
 * it fills in the file size, file path and ETag, and saves changes through DownloadStore. Bytes
 * are appended to the file in 4096-byte reads, and addProgress keeps the task's downloaded size
 * current. Failures after the start check are reported once through listener.onError with a
 * DownloadError kind, and the finally block closes the streams and the connection.
 */
package com.igexin.push.extension.distribution.basic.download;

import android.content.Context;
import android.os.Process;

import com.igexin.base.util.log.Logger;
import com.igexin.push.extension.distribution.basic.download.db.DownloadStore;
import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;
import com.igexin.push.extension.distribution.basic.download.util.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker implements Runnable
{
    private InputStream inputStream;

    private FileOutputStream outputStream;

    private byte[] buffer;

    private final DownloadTask task;

    private final DownloadListener listener;

    /**
     * Starts at 0, so the first addProgress call always triggers onProgress.
     */
    private long lastNotifyTime;

    private Context context;

    private HttpURLConnection connection;

    public DownloadWorker(Context context, DownloadTask task)
    {
        this.task = task;
        buffer = new byte[4096];
        this.context = context;
        listener = task.getListener();
    }

    /**
     * 200 is a full body and 206 is the partial content answer to a Range request; any other code,
     * including a 412 from a failed If-Match, is treated as a server error.
     */
    private boolean isSuccessCode(int code)
    {
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
    }

    private void addProgress(int progress)
    {
        // The size keeps growing across reads and, on a resume, starts from the existing file
        // length. For example, after a notify at 1000 ms, a read at 1500 ms only updates the size,
        // while a read at 2100 ms calls onProgress.
        task.setDownloadedSize(task.getDownloadedSize() + progress);
        // progress callbacks are throttled to at most one per second
        boolean callback = System.currentTimeMillis() - lastNotifyTime < 1000;
        if (!callback)
        {
            listener.onProgress(task);
            lastNotifyTime = System.currentTimeMillis();
        }
    }

    @Override
    public void run()
    {
        try
        {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (!listener.onDownloadStart(task))
            {
                Logger.log("EXT-download-Runnable|onDownloadStart failed!");
                return;
            }

            // Status 0 means no bytes have been written yet; it changes to 1 only just before the
            // first write.
            if (task.getStatus() == 0)
            {
                listener.onPrepare(task);
            }
            long lastReadByte = 0;
            if (task.getStatus() == 1)
            {
                File file = new File(task.getFilePath());
                if (file.exists())
                {
                    // The existing file length becomes the resume offset; an empty file is deleted
                    // and the offset stays 0.
                    lastReadByte = file.length();
                    if (lastReadByte == 0)
                    {
                        file.delete();
                    }
                    task.setDownloadedSize(lastReadByte);
                }
            }
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(10000);

            //判断是否断点续传
            if (task.getStatus() == 1)
            {
                Logger.log("EXT-download-Runnable", "CONTINUE_DOWNLOAD");
                Logger.log("EXT-download-Runnable|CONTINUE_DOWNLOAD");
                if (task.getETag() != null)
                {
                    // With If-Match the server rejects the range if the resource changed since the
                    // stored ETag, so new bytes are not appended to an old partial file.
                    connection.setRequestProperty("If-Match", task.getETag());
                }
                // For example, 5000 bytes on disk gives "bytes=5000-".
                connection.setRequestProperty("Range", "bytes=" + lastReadByte + "-");
            }

            connection.connect();
            Logger.log("EXT-download-Runnable|ResponseCode:" + connection.getResponseCode());
            if (!isSuccessCode(connection.getResponseCode()))
            {
                listener.onError(task, DownloadError.SERVER_ERROR);
                return;
            }

            // A value of -1 means the size is still unknown. A chunked response records 0, while a
            // missing Content-Length stays -1 and fails the check below.
            long fileSize = task.getFileSize();
            String header = connection.getHeaderField("Transfer-Encoding");
            if (fileSize == -1)
            {
                if (header == null || !header.equals("chunked"))
                {
                    fileSize = connection.getContentLength();
                    Logger.log("EXT-download-Runnable|fileSize: " + fileSize);
                }
                else
                {
                    Logger.log("EXT-download-Runnable|fileSize: chunked");
                    fileSize = 0;
                }
                task.setFileSize(fileSize);
                DownloadStore.getInstance(context).update(task);
            }

            //文件大小获取失败
            if (fileSize == -1)
            {
                listener.onError(task, DownloadError.SERVER_ERROR);
                return;
            }

            //获取文件地址
            if (task.getFilePath() == null)
            {
                // A path is only built when the task has none; a null result means no path could
                // be derived from the task and content type.
                String contentType = connection.getHeaderField("Content-Type");
                String fileAddress = DownloadUtils.createFilePath(task, contentType);
                if (fileAddress == null)
                {
                    listener.onError(task, DownloadError.OTHER_ERROR);
                    return;
                }
                task.setFilePath(fileAddress);
                DownloadStore.getInstance(context).update(task);
            }
            Logger.log("EXT-download-Runnable|file address:" + task.getFilePath());
            if (task.getETag() == null)
            {
                if (connection.getHeaderField("ETag") != null)
                {
                    // The ETag is set on the task here and reaches the store only through a later
                    // update call.
                    task.setETag(connection.getHeaderField("ETag"));
                    Logger.log("EXT-download-Runnable|etag:" + task.getETag());
                }
            }

            // If the server refuses ranges or ignores the Range and sends the whole body with 200,
            // the partial file is dropped and the size reset, so appending starts from zero
            // instead of duplicating bytes.
            if ("none".equals(connection.getHeaderField("Accept-Ranges"))
                    || connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                File file = new File(task.getFilePath());
                if (file.exists())
                {
                    file.delete();
                    task.setDownloadedSize(0);
                }
                Logger.log("EXT-download-Runnable|not support continue");
            }

            //判断sdcard是否可用
            if (DownloadUtils.hasFreeSpace(task))
            {
                // Status is saved as 1 before writing, so a later run resumes from the file
                // instead of starting over.
                if (task.getStatus() == 0)
                {
                    Logger.log("EXT-download-Runnable|first download");
                    task.setStatus(1);
                    DownloadStore.getInstance(context).update(task);
                }
                inputStream = connection.getInputStream();
                // Opened in append mode so resumed bytes follow the ones already on disk.
                outputStream = new FileOutputStream(task.getFilePath(), true);
                int n;
                try
                {
                    while ((n = inputStream.read(buffer)) > 0)
                    {
                        outputStream.write(buffer, 0, n);
                        addProgress(n);
                    }
                }
                catch (Throwable e)
                {
                    // A mid-stream failure leaves the written bytes in the file, and the next run
                    // uses their length as its resume offset.
                    listener.onError(task, DownloadError.NET_ERROR);
                    return;
                }
                // The file is flushed before onComplete, so the listener sees the full contents.
                outputStream.flush();
                listener.onComplete(task);
            }
            else
            {
                Logger.log("EXT-download-Runnable|sdcard full");
                listener.onError(task, DownloadError.SDCARD_FULL);
            }
        }
        catch (Throwable e)
        {
            // Catches everything else, such as a malformed URL, a connect timeout after 10
            // seconds, or an exception from a listener callback.
            listener.onError(task, DownloadError.OTHER_ERROR);
        }
        finally
        {
            try
            {
                // Each field is null-checked because a failure can happen before it is assigned;
                // close errors are ignored.
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            catch (Throwable e)
            {
            }
        }
    }
}
