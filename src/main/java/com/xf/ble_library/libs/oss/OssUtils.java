/*
 * Moves recording files and log files between the device and an object storage bucket through an
 * ObsClient, and reports finished recording uploads to the app's server. Each public method reads
 * the credentials, bucket and endpoint from the cached ConfigBean, decrypts the keys with
 * AESUtils, gives the endpoint the scheme of Const.mBaseUrl and builds its own ObsClient for that
 * one call. UpLoad writes the AudioFileBean status to the database and chooses a single put or a
 * checkpointed multipart upload by file size, running it on a ThreadUtils worker. It then hands
 * the result to syOss, which posts it to the server and either removes the record or marks it
 * failed. Progress, completion and failure go out as EventMsg codes on RxBus, and downloads post
 * the local path once the file matches. The only mutable state shared between calls is errTime,
 * which throttles failure logging.
 */
package com.xf.ble_library.libs.oss;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.DownloadFileRequest;
import com.obs.services.model.DownloadFileResult;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.UploadFileRequest;
import com.xf.ble_library.libs.base.Const;
import com.xf.ble_library.libs.base.mvp.BaseResponse;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.interfaceView.UpLoadLogListener;
import com.xf.ble_library.libs.net.RetrofitClient;
import com.xf.ble_library.libs.services.ApiService;
import com.xf.ble_library.libs.utils.AESUtils;
import com.xf.ble_library.libs.utils.B1Utils;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.DateUtils;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.ThreadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * @describe oss 上传下载工具类
 */

public class OssUtils {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static String TAG = OssUtils.class.getSimpleName();
    // 上次上传失败的时间
    private long errTime;

    // 单例
    private static class SingInstance {
        /**
         * Holder-class idiom: the JVM creates the single OssUtils when SingInstance is first
         * initialised, which happens on the first getInstance call, and class initialisation is
         * thread-safe without explicit locking.
         */
        private static final OssUtils instance = new OssUtils();
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private OssUtils() {
    }

    /**
     * Every caller gets the same object, so errTime is shared by all uploads, including those
     * running at the same time on different worker threads.
     */
    public static OssUtils getInstance() {
        return SingInstance.instance;
    }

    // 上报云存储对象信息到服务器
    @SuppressLint("CheckResult")
    private void syOss(String etag, String location, String objectKey, AudioFileBean fileBean, int position,
                       File file, String bucketName, int type) {
        // Sends the object's etag, location and key, plus the recording's soundId, to the server,
        // with objectUrl set to the same value as objectKey. The request runs on the io scheduler
        // and both callbacks run on the main thread, so the file deletion and the DAO writes below
        // happen on the main thread. A position of 0 or more posts EventMsg(position, type), -2
        // posts code 22, and any other negative value posts nothing.
        LogUtil.d(TAG, "上传缓存数据=" + fileBean.toString());
        try {
            Map<String, String> map = new HashMap<>();
            map.put("bucketName", bucketName);
            map.put("etag", etag);
            map.put("location", location);
            map.put("objectKey", objectKey);
            map.put("objectUrl", objectKey);
            map.put("soundId", fileBean.getFileId());

            // doOnError only logs, and the second subscribe consumer is what marks the record
            // failed, so a single error runs both.
            RetrofitClient.getInstance().getRetrofit()
                    .create(ApiService.class)
                    .upLoadObjectInfo(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(TAG, "上传云存储对象信息" + throwable.getMessage());
                        }
                    })
                    .subscribe(new Consumer<BaseResponse>() {
                        @Override
                        public void accept(BaseResponse baseResponse) throws Exception {
                            LogUtil.e(TAG, "上传云存储对象信息" + baseResponse.toString());
                            // Only code 0 removes the temp file, the database record and, for
                            // import type 3, the device file. Any other code marks the record as
                            // failed. The position event below is posted in both cases.
                            if (baseResponse.getCode() == 0) {
                                // Code 3, with an empty payload, is posted before any of the
                                // cleanup steps.
                                RxBus.getInstance().post(new EventMsg("", 3));
                                // 删除临时文件
                                file.delete();
                                if (fileBean.getImportType() == 3) {
                                    B1Utils.getInstance().deleteDeviceFile(fileBean);
                                }
                                DBInstance.getInstance().getRecordDao().deleteByName(fileBean.getFileName());
                            } else {
                                // 变更状态为 上传失败
                                fileBean.setB1FileStatus(3);
                                // This writes back the same bean that UpLoad set to status 2, now
                                // with status 3, so a later UpLoad call treats it as not in
                                // progress and uploads it again without needing the Retry flag.
                                DBInstance.getInstance().getRecordDao().update(fileBean);
                            }
                            if (position < 0) {
                                if (position == -2) {
                                    RxBus.getInstance().post(new EventMsg("", 22));
                                }
                            } else {
                                RxBus.getInstance().post(new EventMsg(position + "", type));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // 变更状态为 上传失败
                            fileBean.setB1FileStatus(3);
                            DBInstance.getInstance().getRecordDao().update(fileBean);
                            if (position < 0) {
                                if (position == -2) {
                                    RxBus.getInstance().post(new EventMsg("", 22));
                                }
                            } else {
                                RxBus.getInstance().post(new EventMsg(position + "", type));
                            }
                            LogUtil.e(TAG, "上传云存储对象信息失败" + throwable.getMessage());
                        }
                    });
        } catch (Exception e) {
            // 变更状态为 上传失败
            fileBean.setB1FileStatus(3);
            DBInstance.getInstance().getRecordDao().update(fileBean);
            // Unlike the two callbacks, this path posts the position event for negative positions
            // as well, so a position of -1 posts EventMsg("-1", type).
            RxBus.getInstance().post(new EventMsg(position + "", type));
            LogUtil.d(TAG, "上传云存储对象信息失败=" + e.getMessage());
        }
    }

    // 更新录音上传开始时间
    @SuppressLint("CheckResult")
    private void upFileTime(String soundId) {
        // Tells the server that the upload for soundId has started and only logs the reply. The
        // empty error consumer stops RxJava from sending an unhandled error to its global handler.
        try {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("soundId", soundId);
            RetrofitClient.getInstance().getRetrofit()
                    .create(ApiService.class)
                    .updateUploadStartTime(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(TAG, "更新录音上传开始时间" + throwable.getMessage());
                        }
                    })
                    .subscribe(new Consumer<BaseResponse>() {
                        @Override
                        public void accept(BaseResponse baseResponse) throws Exception {
                            LogUtil.e(TAG, "更新录音上传开始时间" + baseResponse.toString());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
        } catch (Exception e) {
            LogUtil.d(TAG, "更新录音上传开始时间失败=" + e.getMessage());
        }
    }

    // 上传 文件 ,此处做文件上传 分大小逻辑(不小于5M进行分段上传)
    @SuppressLint("CheckResult")
    public void UpLoad(final AudioFileBean fileBean, final int position, boolean Retry, final int type,
                       String fileTime) {
        // getFilePath() must not be null, because the File constructor throws NullPointerException
        // for a null path.
        final File file = new File(fileBean.getFilePath());
        // The size is in megabytes. A 3,145,728-byte file gives 3.0 and takes the single-put
        // branch. A 5,242,880-byte file gives exactly 5.0 and takes the multipart branch, as does
        // a missing or empty file, whose size is 0.
        float size = file.length() / 1024f / 1024f;
        LogUtil.d(TAG, "文件大小==" + size);
        LogUtil.d(TAG, "文件路径==" + file.getPath());
        // The cached user supplies the org code used in the object key further down.
        LoginBaseDataBean loginBaseDataBean = CacheManager.getInstance().getUser();
        ConfigBean configBean = CacheManager.getInstance().getConfigBean();
        // Returns quietly, without touching the record or posting any event, when the
        // configuration or a credential is missing, so callers get no callback in that case.
        if (configBean == null || configBean.getCtyunOSSInfo() == null) return;
        // 使用访问OSS
        String accessKeyId = AESUtils.decrypt(AESUtils.KEY_AES, configBean.getCtyunOSSInfo().getAccessKeyId());
        String accessKeySecret = AESUtils.decrypt(AESUtils.KEY_AES, configBean.getCtyunOSSInfo().getSecretAccessKey());
        final String bucketName = configBean.getCtyunOSSInfo().getBucket();
        String endpoint = configBean.getCtyunOSSInfo().getEndPoint();
        if (TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(accessKeyId) ||
                TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(endpoint)) return;
        if (Const.mBaseUrl.startsWith("http://")) {
            endpoint = "http://" + endpoint;
        } else if (Const.mBaseUrl.startsWith("https://")) {
            endpoint = "https://" + endpoint;
        }
        // Built before the status check below, and closed by the worker task once the transfer
        // ends.
        final ObsClient obsClient = new ObsClient(accessKeyId, accessKeySecret, endpoint);
        // 正在上传的文件仅在重试时重新上传
        if (fileBean.getB1FileStatus() != 2) {
            // 更新状态为正在上传
            fileBean.setB1FileStatus(2);
        } else {
            if (!Retry) {
                if (position >= 0) {
                    RxBus.getInstance().post(new EventMsg(position + "", type));
                }
                return;
            }
            // 更新状态为正在上传
            fileBean.setB1FileStatus(2);
        }
        // 更新状态为开始上传
        DBInstance.getInstance().getRecordDao().update(fileBean);
        // getFileTime() is in seconds. The 1000L literal makes the multiplication long, so
        // 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow. The resulting
        // yyyy/MM/dd string starts the object key.
        String fileDate = DateUtils.getInstance().convertToString(fileBean.getFileTime() * 1000L,
                "yyyy/MM/dd");
        // Falls back to the caller's fileTime string when the record's timestamp gives no date.
        if (TextUtils.isEmpty(fileDate)) {
            fileDate = DateUtils.getInstance().transferFormat(fileTime);
        }
        // 上传数据到服务器
        if (!TextUtils.isEmpty(fileDate)) {
            // The key has the form yyyy/MM/dd/orgCode/fileName. Because the date already contains
            // slashes, the key ends up with five path segments.
            final String strFile = fileDate + "/" + loginBaseDataBean.getUserInfo().getOrgCode()
                    + "/" + fileBean.getFileName();
            LogUtil.d(TAG, "上传通key==" + strFile);
            // 通知服务器,录音开始上传
            upFileTime(fileBean.getFileId());

            // 小于5M上传
            if (size > 0f && size < 5f) {
                // Both branches run on a ThreadUtils worker, so UpLoad returns before the result
                // is known, and syOss is called from that worker.
                ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                    @Override
                    public void doOnThread() {
                        try {
                            // 创建上传请求
                            PutObjectRequest task = new PutObjectRequest(bucketName, strFile);
                            // 设置上传文件
                            task.setFile(file);
                            // Here progress only changes the in-memory bean and posts code 16 with
                            // the file name. Unlike the multipart branch, it is not saved to the
                            // database.
                            task.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus status) {
                                    LogUtil.d("PutObject", "TransferPercentage:" + status.getTransferPercentage());
                                    fileBean.setFileStatus(status.getTransferPercentage());
                                    RxBus.getInstance().post(new EventMsg(fileBean.getFileName(), 16));
                                }
                            });
                            // Asks for a progress callback roughly every 1,048,576 bytes
                            // transferred.
                            task.setProgressInterval(1024 * 1024);
                            PutObjectResult result = obsClient.putObject(task);
                            LogUtil.d(TAG, "上传天翼结果==" + result.toString());
                            //上传凭证
                            syOss(result.getEtag(), bucketName + "/" + strFile, result.getObjectKey(), fileBean,
                                    position, file, bucketName, type);
                            obsClient.close();
                        } catch (Exception e) {
                            // 变更状态为 上传失败
                            fileBean.setB1FileStatus(3);
                            DBInstance.getInstance().getRecordDao().update(fileBean);
                            // A failure posts code 14 with the position, not the caller's type,
                            // and posts nothing when the position is negative.
                            if (position >= 0) {
                                RxBus.getInstance().post(new EventMsg(position + "", 14));
                            }
                            // 连续8秒内 只记录一次 上传失败
                            boolean isMoreCount = (System.currentTimeMillis() - errTime) > 1000 * 8;
                            if (isMoreCount) {
                                errTime = System.currentTimeMillis();
                                LogUtil.d(TAG, "断点续传失败==" + e.toString());
                            } else {
                                errTime = System.currentTimeMillis();
                            }
                            // This line runs on every failure, whatever the throttle decided
                            // above.
                            LogUtil.d(TAG, "上传云存储对象信息失败=" + e.getMessage());
                            try {
                                obsClient.close();
                            } catch (IOException iOException) {
                                iOException.printStackTrace();
                            }
                        }
                    }
                });
            } else {  // 分片上传
                ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                    @Override
                    public void doOnThread() {
                        // Uses 5 concurrent tasks and 10,485,760-byte parts, so a 25 MiB file goes
                        // up as three parts of 10, 10 and 5 MiB. With checkpointing enabled, the
                        // SDK can resume an interrupted transfer of the same file and key from the
                        // parts already done.
                        UploadFileRequest uploadFileRequest = new UploadFileRequest(bucketName, strFile);
                        uploadFileRequest.setUploadFile(file.getPath());
                        uploadFileRequest.setTaskNum(5);
                        uploadFileRequest.setPartSize(1024 * 1024 * 10);
                        uploadFileRequest.setEnableCheckpoint(true);
                        ProgressListener progressListener = new ProgressListener() {
                            @Override
                            public void progressChanged(ProgressStatus status) {
                                LogUtil.d(TAG, "断点续传上传进度" + status.getTransferPercentage());
                                fileBean.setFileStatus(status.getTransferPercentage());
                                // 保存上传进度
                                DBInstance.getInstance().getRecordDao().update(fileBean);
                                RxBus.getInstance().post(new EventMsg(fileBean.getFileName(), 16));
                            }
                        };
                        uploadFileRequest.setProgressListener(progressListener);
                        uploadFileRequest.setProgressInterval(1024 * 1024);
                        try {
                            // Blocks this worker until every part is done, or until it throws.
                            CompleteMultipartUploadResult result = obsClient.uploadFile(uploadFileRequest);
                            LogUtil.d(TAG, "分片上传结果=" + result.toString());
                            // Here the client is closed before syOss, the reverse of the
                            // single-put branch. An IOException from close jumps to the catch, so
                            // syOss is not called and the record is marked failed.
                            obsClient.close();
                            //上传凭证
                            syOss(result.getEtag(), result.getLocation(), result.getObjectKey(),
                                    fileBean, position, file, bucketName, type);
                        } catch (Exception e) {
                            try {
                                obsClient.close();
                            } catch (IOException iOException) {
                                iOException.printStackTrace();
                            }
                            // 变更状态为 上传失败
                            fileBean.setB1FileStatus(3);
                            DBInstance.getInstance().getRecordDao().update(fileBean);
                            if (position >= 0) {
                                RxBus.getInstance().post(new EventMsg(position + "", 14));
                            }
                            // 连续5秒内 只记录一次 上传失败
                            boolean isMoreCount = (System.currentTimeMillis() - errTime) > 1000 * 5;
                            if (isMoreCount) {
                                errTime = System.currentTimeMillis();
                                LogUtil.d(TAG, "断点续传失败==" + e.toString());
                            } else {
                                errTime = System.currentTimeMillis();
                            }
                        }
                    }
                });
            }
        } else {
            // Reached when neither the timestamp nor fileTime gives a date. The record was already
            // saved with status 2 above, and no event is posted.
            LogUtil.d(TAG, "获取时间异常==");
        }
    }

    // 下载文件
    public void downLoad(String path, File file) {
        // path is the object key in the configured bucket and file is the local target. Every
        // network call runs on the calling thread and blocks it.
        LogUtil.d(TAG, "返回得 ==" + path);
        if (TextUtils.isEmpty(path)) return;
        ObsClient obsClient = null;
        try {
            ConfigBean configBean = CacheManager.getInstance().getConfigBean();
            if (configBean == null || configBean.getCtyunOSSInfo() == null) return;
            // 使用访问OSS
            String accessKeyId = AESUtils.decrypt(AESUtils.KEY_AES, configBean.getCtyunOSSInfo().getAccessKeyId());
            String accessKeySecret = AESUtils.decrypt(AESUtils.KEY_AES, configBean.getCtyunOSSInfo().getSecretAccessKey());
            String bucketName = configBean.getCtyunOSSInfo().getBucket();
            String endpoint = configBean.getCtyunOSSInfo().getEndPoint();
            if (TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(accessKeyId) ||
                    TextUtils.isEmpty(bucketName)) return;
            if (Const.mBaseUrl.startsWith("http://")) {
                endpoint = "http://" + endpoint;
            } else if (Const.mBaseUrl.startsWith("https://")) {
                endpoint = "https://" + endpoint;
            }
            // From this point, the finally block at the end closes the client on every path,
            // including the early returns below.
            obsClient = new ObsClient(accessKeyId, accessKeySecret, endpoint);
            // The object's length decides what happens. A length of 0 returns with no event. A
            // length equal to the local file's length counts as already downloaded, so code 8 is
            // posted with the local path and nothing is transferred; for example, a 2,048-byte
            // object and a 2,048-byte local file.
            ObjectMetadata objectMetadata = obsClient.getObjectMetadata(bucketName, path);
            if (objectMetadata == null) return;
            LogUtil.d(TAG, "获取文件 数据==" + objectMetadata.toString());
            if (objectMetadata.getContentLength() == 0) return;
            if (objectMetadata.getContentLength() == file.length()) {
                // 返回路径
                RxBus.getInstance().post(new EventMsg(file.getPath(), 8));
            } else {
                // 不超过100k 时流下载
                boolean less = objectMetadata.getContentLength() <= 1024 * 100;
                if (less) {
                    InputStream inputStream = obsClient.getObject(bucketName, path, null).getObjectContent();
                    ReadableByteChannel readableByteChannel = Channels.newChannel(inputStream);
                    // Copy loop with a 4,096-byte buffer: read fills the buffer, flip switches it
                    // to draining, write empties it and clear readies it for the next read. A
                    // 10,000-byte object takes at least three reads.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 4);
                    WritableByteChannel fileOutputStreamChannel = null;
                    try {
                        // Opened without append, so any existing local file of a different length
                        // is truncated and rewritten from the start.
                        FileOutputStream fout = new FileOutputStream(file);
                        fileOutputStreamChannel = Channels.newChannel(fout);
                        while (readableByteChannel.read(byteBuffer) != -1) {
                            byteBuffer.flip();
                            fileOutputStreamChannel.write(byteBuffer);
                            byteBuffer.clear();
                        }
                        // 返回路径
                        RxBus.getInstance().post(new EventMsg(file.getPath(), 8));
                    } finally {
                        // The nested finally closes the input channel first and still closes the
                        // output channel if that close throws. Closing each channel also closes
                        // the stream underneath it.
                        try {
                            readableByteChannel.close();
                        } finally {
                            if (fileOutputStreamChannel != null) {
                                fileOutputStreamChannel.close();
                            }
                        }
                    }
                } else {
                    // 下载请求
                    final DownloadFileRequest request = new DownloadFileRequest(bucketName, path);
                    // Writes to the local path with 5 tasks, 10,485,760-byte parts and
                    // checkpointing, the same settings as multipart uploads.
                    request.setDownloadFile(file.getPath());
                    request.setTaskNum(5);
                    request.setPartSize(1024 * 1024 * 10);
                    request.setEnableCheckpoint(true);
                    try {
                        // 下载处理结果
                        DownloadFileResult downloadResult = obsClient.downloadFile(request);
                        LogUtil.d(TAG, "断点续传下载 数据==" + request.toString());
                        if (downloadResult != null) {
                            // 返回路径
                            RxBus.getInstance().post(new EventMsg(file.getPath(), 8));
                        }
                    } catch (ObsException ex) {
                        LogUtil.d(TAG, "断点续传下载 数据异常==" + ex.toString());
                        LogUtil.e("断点续传下载 数据异常==" + ex.toString());
                    }
                }
            }

        } catch (Exception exception) {
            // A failure is only logged; the caller gets no event and has no return value to check.
            LogUtil.e(TAG, "下载 failed: " + exception.getMessage());
        } finally {
            if (obsClient != null) {
                try {
                    obsClient.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
    }

    // 上传日志文件
    public void uploadLogFile(final File file, final UpLoadLogListener listener) {
        // Follows the same configuration and endpoint steps as UpLoad, but writes no database
        // record, sends no server report and posts no RxBus events. The outcome goes only to the
        // optional listener, which is called on the worker thread.
        float size = file.length() / 1024f / 1024f;
        LogUtil.d(TAG, "文件大小==" + size);
        LogUtil.d(TAG, "文件路径==" + file.getPath());
        // The user is read to build the log key: its org code and login name become path segments.
        final LoginBaseDataBean loginBaseDataBean = CacheManager.getInstance().getUser();
        ConfigBean configBean = CacheManager.getInstance().getConfigBean();
        if (configBean == null || configBean.getCtyunOSSInfo() == null) return;
        // 使用访问OSS
        String accessKeyId = AESUtils.decrypt(AESUtils.KEY_AES, configBean.getCtyunOSSInfo().getAccessKeyId());
        String accessKeySecret = AESUtils.decrypt(AESUtils.KEY_AES, configBean.getCtyunOSSInfo().getSecretAccessKey());
        final String bucketName = configBean.getCtyunOSSInfo().getBucket();
        String endpoint = configBean.getCtyunOSSInfo().getEndPoint();
        if (TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(accessKeyId) ||
                TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(endpoint)) return;
        if (Const.mBaseUrl.startsWith("http://")) {
            endpoint = "http://" + endpoint;
        } else if (Const.mBaseUrl.startsWith("https://")) {
            endpoint = "https://" + endpoint;
        }
        final ObsClient obsClient = new ObsClient(accessKeyId, accessKeySecret, endpoint);
        // 日志对象 key
        final String strFile = "logs/" + loginBaseDataBean.getUserInfo().getOrgCode()
                + "/" + loginBaseDataBean.getUserInfo().getLoginName() + "/android/"
                + file.getName();
        LogUtil.d(TAG, "上传通key==" + strFile);
        // 小于5M上传
        if (size > 0f && size < 5f) {
            ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                @Override
                public void doOnThread() {
                    try {
                        // 创建上传请求
                        PutObjectRequest task = new PutObjectRequest(bucketName, strFile);
                        // 设置上传文件
                        task.setFile(file);
                        // Sets a progress interval, but no listener is attached in this method.
                        task.setProgressInterval(1024 * 1024);
                        PutObjectResult result = obsClient.putObject(task);
                        LogUtil.d(TAG, "上传天翼结果==" + result.toString());
                        obsClient.close();
                        // success is called only after close succeeds. An IOException from close
                        // goes to the catch, so err is called instead.
                        if (listener != null) {
                            listener.success();
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG + "上传云存储对象信息失败=" + e.getMessage());
                        try {
                            obsClient.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }
                        if (listener != null) {
                            listener.err(e.getMessage());
                        }
                    }
                }
            });
        } else {  // 分片上传
            ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                @Override
                public void doOnThread() {
                    // Same multipart settings as UpLoad: 5 tasks, 10,485,760-byte parts and
                    // checkpointing.
                    UploadFileRequest uploadFileRequest = new UploadFileRequest(bucketName, strFile);
                    uploadFileRequest.setUploadFile(file.getPath());
                    uploadFileRequest.setTaskNum(5);
                    uploadFileRequest.setPartSize(1024 * 1024 * 10);
                    uploadFileRequest.setEnableCheckpoint(true);
                    try {
                        // 开始uploadFile
                        CompleteMultipartUploadResult result = obsClient.uploadFile(uploadFileRequest);
                        LogUtil.d(TAG, "分片上传结果=" + result.toString());
                        obsClient.close();
                        if (listener != null) {
                            listener.success();
                        }
                    } catch (Exception e) {
                        try {
                            obsClient.close();
                        } catch (IOException iOException) {
                            iOException.printStackTrace();
                        }
                        if (listener != null) {
                            // err receives e.getMessage(), which can be null for exceptions
                            // created without a message.
                            listener.err(e.getMessage());
                        }
                        LogUtil.e(TAG + "断点续传失败==" + e.toString());
                    }
                }
            });
        }
    }
}
