/*
 * Checks audio records with the server and uploads their metadata. filterSound sends each record's
 * name, times and duration to a check endpoint. Files the reply marks as not needed are deleted
 * from the device through B1Utils, and the rest go to upLoadFile or upLoadRecordList. Both upload
 * methods post a field map to uploadRecord, run the request on the IO scheduler and handle the
 * reply on the Android main thread. The outcome is then stored on the AudioFileBean, through the
 * record DAO and as RxBus events.
 */
package com.xf.ble_library.libs.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.xf.ble_library.libs.base.mvp.BaseResponse;
import com.xf.ble_library.libs.bean.FilterSoundFileBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.net.RetrofitClient;
import com.xf.ble_library.libs.oss.OssUtils;
import com.xf.ble_library.libs.services.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileLoadUtils {
    private static String TAG = FileLoadUtils.class.getSimpleName();

    private FileLoadUtils() {
    }

    /**
     * Returns the instance created by the SingInstance holder at the bottom of the class.
     */
    public static FileLoadUtils getInstance() {
        return FileLoadUtils.SingInstance.instance;
    }

    /**
     * isNow selects the single-file path. That path applies only when the reply has exactly one
     * entry, and then only the first element of fileBeanList is compared with it.
     */
    @SuppressLint("CheckResult")
    public void filterSound(List<AudioFileBean> fileBeanList, boolean isNow) {

        List<FilterSoundFileBean> soundFileBeans = new ArrayList<>();
        // fileTime and time are in seconds, so both are scaled by 1000L before formatting with
        // TIME_FORMAT. A record with time 90 gets an end time 90,000 ms after its start.
        for (AudioFileBean bean : fileBeanList) {
            FilterSoundFileBean soundFileBean = new FilterSoundFileBean();
            soundFileBean.setSoundName(bean.getFileName());
            soundFileBean.setStartTime(DateUtils.getInstance().convertToString(bean.getFileTime() * 1000L, null));
            soundFileBean.setEndTime(DateUtils.getInstance().convertToString((bean.getFileTime() * 1000L) + (bean.getTime() * 1000L), null));
            soundFileBean.setDuration(bean.getTime());
            LogUtil.d(TAG, "校验录音数据===" + soundFileBean.toString());
            soundFileBeans.add(soundFileBean);
        }


        // A new ApiService proxy is built from the shared Retrofit instance on each call.
        ApiService service = RetrofitClient.getInstance().getRetrofit().create(ApiService.class);
        service.filterSound(soundFileBeans)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // doOnError only logs the error; the error consumer passed to subscribe
                        // does the actual handling.
                        LogUtil.e(TAG, "校验录音是否需要上传异常" + e.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse<List<FilterSoundFileBean>>>() {
                    @Override
                    public void accept(BaseResponse<List<FilterSoundFileBean>> responseBaseResponse) throws Exception {
                        // A null or empty reply ends processing, so nothing is deleted, uploaded
                        // or marked.
                        if (responseBaseResponse.getData() != null && responseBaseResponse.getData().size() > 0) {
                            LogUtil.e(TAG, "校验录音上传结果" + String.valueOf(responseBaseResponse.getData()));
                            // On this path, if the first file's name differs from the single reply
                            // entry, everything is also left untouched.
                            if (responseBaseResponse.getData().size() == 1 && isNow) {
                                if (fileBeanList.get(0).getFileName().equals(responseBaseResponse.getData().get(0).getSoundName())) {
                                    if (!responseBaseResponse.getData().get(0).isNeedUpload()) {
                                        B1Utils.getInstance().deleteDeviceFile(fileBeanList.get(0));
                                    } else {
                                        upLoadFile(fileBeanList.get(0));
                                    }
                                }
                            } else {
                                // Each reply entry is matched to files by name, so files the
                                // server did not mention are skipped. A file whose name appears in
                                // several entries is handled once per match. Files that need
                                // upload are collected and sent in one upLoadRecordList call after
                                // the loop.
                                List<AudioFileBean> list = new ArrayList<>();
                                for (FilterSoundFileBean bean : responseBaseResponse.getData()) {
                                    for (AudioFileBean fileBean : fileBeanList) {
                                        if (fileBean.getFileName().equals(bean.getSoundName())) {
                                            if (!bean.isNeedUpload()) {
                                                B1Utils.getInstance().deleteDeviceFile(fileBean);
                                            } else {
                                                list.add(fileBean);
                                            }
                                        }
                                    }
                                }
                                if (list.size() > 0) {
                                    upLoadRecordList(list);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed check sets B1 file status -1 on every file in the batch and
                        // writes each one back, without deleting or uploading any of them.
                        LogUtil.d(TAG, "校验录音异常" + e.getMessage());
                        for (AudioFileBean bean : fileBeanList) {
                            bean.setB1FileStatus(-1);
                            LogUtil.d(TAG, "上传记录失败数据==" + bean.toString());
                            DBInstance.getInstance().getRecordDao().update(bean);
                        }
                    }
                });
    }

    /**
     * 上传文件
     */
    @SuppressLint("CheckResult")
    public void upLoadFile(final AudioFileBean filePath) {
        // Any exception thrown while building or subscribing the request is caught below and marks
        // the record -1. Network and reply errors arrive later, through the subscribe callbacks.
        try {
            LogUtil.d(TAG, "手机录音数据==" + filePath.toString());
            LoginBaseDataBean user = CacheManager.getInstance().getUser();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("receiverName", user.getUserInfo().getName());
            dataMap.put("loginNo", user.getUserInfo().getLoginName());
            dataMap.put("saleStore", user.getUserInfo().getOrgCode());
            dataMap.put("deviceId", filePath.getSource());
            // Times use the same seconds-to-TIME_FORMAT conversion as filterSound.
            dataMap.put("startTime", DateUtils.getInstance().convertToString((filePath.getFileTime() * 1000L), null));
            dataMap.put("endTime", DateUtils.getInstance().convertToString((filePath.getFileTime() * 1000L) + (filePath.getTime() * 1000L), null));
            dataMap.put("soundCode", filePath.getFileName());
            // The remaining fields are fixed strings. Here source is "0", whereas upLoadRecordList
            // sends "xf".
            dataMap.put("receptionScene", "0");
            dataMap.put("engineType", "0");
            dataMap.put("source", "0");
            dataMap.put("telNumber", "0");
            dataMap.put("voiceUri", filePath.getFilePath());
            ApiService service = RetrofitClient.getInstance().getRetrofit().create(ApiService.class);
            service.uploadRecord(dataMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(TAG, "手机上传记录异常" + throwable.getMessage());
                        }
                    })
                    .subscribe(new Consumer<BaseResponse<RecordsBean>>() {
                        @Override
                        public void accept(BaseResponse<RecordsBean> bean) throws Exception {
                            LogUtil.e(TAG, "手机上传记录成功" + bean.toString());
                            // Success requires code 0 and a positive id. The id is stored on
                            // filePath as a string and event 3 is posted. This branch writes
                            // nothing to the DAO itself; filePath may instead be handed to
                            // OssUtils.
                            if (bean.getCode() == 0 && bean.getData().getId() > 0) {
                                //上传成功
                                filePath.setFileId(String.valueOf(bean.getData().getId()));
                                RxBus.getInstance().post(new EventMsg("", 3));
                                // type is -1 by default and -2 for records whose importType is 3;
                                // it is forwarded to OssUtils.UpLoad.
                                int type = -1;
                                if (filePath.getImportType() == 3) {
                                    type = -2;
                                }
                                // The file goes to OssUtils only when the reply has a non-empty
                                // startTime, which is passed along. Without it, nothing happens
                                // after event 3.
                                if (bean.getCode() == 0 && !TextUtils.isEmpty(bean.getData().getStartTime())) {
                                    OssUtils.getInstance().UpLoad(filePath, type, false, 14,bean.getData().getStartTime());
                                }

                            } else {
                                // A non-zero code or a non-positive id marks the record -1 and
                                // persists it.
                                filePath.setFileStatus(-1);
                                DBInstance.getInstance().getRecordDao().update(filePath);
                            }

                        }
                    }, new Consumer<Throwable>() {
                        // A failed request sets the record's status to -1 and persists it, and
                        // doOnError only logs it.
                        @Override
                        public void accept(Throwable e) throws Exception {
                            filePath.setFileStatus(-1);
                            DBInstance.getInstance().getRecordDao().update(filePath);
                        }
                    });
        } catch (Exception e) {
            filePath.setFileStatus(-1);
            DBInstance.getInstance().getRecordDao().update(filePath);
            LogUtil.d(TAG, "上传文件流程异常" + e.getMessage());
        }
    }


    /**
     * 批量上传记录
     */
    @SuppressLint("CheckResult")
    public void upLoadRecordList(List<AudioFileBean> list) {
        // started counts files whose request has been subscribed. After an exception it is the
        // index of the first file not yet sent.
        int started = 0;
        try {
            LoginBaseDataBean user = CacheManager.getInstance().getUser();
            LogUtil.d(TAG, "上传记录总数=" + list.size());

            // Event 11 carries the batch size before any request starts. Each sent file later
            // posts one event 12 with its toString, on success or failure, so listeners can count
            // completions against that total.
            RxBus.getInstance().post(new EventMsg("" + list.size(), 11));
            for (AudioFileBean filePath : list) {
                LogUtil.d(TAG, "上传B1记录数据库数据=" + filePath.toString());
                // The size in megabytes is only logged; 2,097,152 bytes gives 2.0. File.length
                // returns 0 for a missing path, so a missing file does not stop the request.
                float size = new File(filePath.getFilePath()).length() / 1024f / 1024f;
                LogUtil.d(TAG, "文件大小==" + size);
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("receiverName", user.getUserInfo().getName());
                dataMap.put("loginNo", user.getUserInfo().getLoginName());
                dataMap.put("saleStore", user.getUserInfo().getOrgCode());
                dataMap.put("deviceId", filePath.getSource());
                // Uses the same seconds-based start and end times as upLoadFile.
                dataMap.put("startTime", DateUtils.getInstance().convertToString((filePath.getFileTime() * 1000L), null));
                dataMap.put("endTime", DateUtils.getInstance().convertToString((filePath.getFileTime() * 1000L) + (filePath.getTime() * 1000L), null));
                dataMap.put("soundCode", filePath.getFileName());
                dataMap.put("receptionScene", "0");
                dataMap.put("engineType", "0");
                dataMap.put("source", "xf");
                dataMap.put("telNumber", "0");
                dataMap.put("voiceUri", filePath.getFilePath());

                // Each file gets its own request. The requests are subscribed one after another
                // without waiting, so their replies can arrive in any order.
                ApiService service = RetrofitClient.getInstance().getRetrofit().create(ApiService.class);
                service.uploadRecord(dataMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(TAG, "上传记录异常" + throwable.getMessage());
                            }
                        })
                        .subscribe(new Consumer<BaseResponse<RecordsBean>>() {
                            @Override
                            public void accept(BaseResponse<RecordsBean> bean) throws Exception {
                                LogUtil.e(TAG, "上传记录成功" + bean.toString());
                                if (bean.getCode() == 0 && bean.getData().getId() > 0) {
                                    //上传成功
                                    filePath.setFileId(String.valueOf(bean.getData().getId()));
                                    // The server's voiceId and fileUploadStatus replace the local
                                    // values, so the stored status comes from the reply rather
                                    // than from a fixed code.
                                    filePath.setVoiceId(bean.getData().getVoiceId());
                                    filePath.setFileStatus(bean.getData().getFileUploadStatus());
                                    LogUtil.d(TAG, "上传中1=" + filePath.toString());
                                    // The record is looked up by file name: an existing row is
                                    // updated with filePath, otherwise filePath is inserted as a
                                    // new row, and then event 3 is posted.
                                    AudioFileBean byName = DBInstance.getInstance().getRecordDao().getByName(filePath.getFileName());
                                    if (byName != null) {
                                        LogUtil.d(TAG, "更新成功=" + byName.toString());
                                        DBInstance.getInstance().getRecordDao().update(filePath);
                                    } else {
                                        DBInstance.getInstance().getRecordDao().insertAll(filePath);
                                        LogUtil.d(TAG, "插入成功=" + filePath.toString());
                                    }
                                    RxBus.getInstance().post(new EventMsg("", 3));
                                } else {
                                    // A non-zero code or a non-positive id marks the file -1 and
                                    // updates it; unlike the success path, no insert is tried.
                                    filePath.setFileStatus(-1);
                                    DBInstance.getInstance().getRecordDao().update(filePath);
                                }
                                RxBus.getInstance().post(new EventMsg(filePath.toString(), 12));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                // Network or reply errors mark the file -1, persist it and still
                                // post event 12.
                                filePath.setFileStatus(-1);
                                DBInstance.getInstance().getRecordDao().update(filePath);
                                LogUtil.e(TAG, "上传记录异常" + e.getMessage());
                                RxBus.getInstance().post(new EventMsg(filePath.toString(), 12));

                            }
                        });
                // started is incremented only after subscribe returns. An exception while building
                // this file's map therefore leaves started pointing at this file, and the catch
                // block marks it too.
                started++;
            }
        } catch (
                Exception e) {
            // An exception here stops the remaining files from being sent. Requests already
            // started still finish, and the skipped files are marked -1 and post event 12.
            LogUtil.d(TAG, "批量上传文件记录异常" + e.getMessage());
            for (int i = started; i < list.size(); i++) {
                list.get(i).setFileStatus(-1);
                DBInstance.getInstance().getRecordDao().update(list.get(i));
                RxBus.getInstance().post(new EventMsg(list.get(i).toString(), 12));
            }
        }


    }

    /**
     * Holder class: the JVM creates the single FileLoadUtils the first time getInstance reads this
     * field.
     */
    private static class SingInstance {
        private static final FileLoadUtils instance = new FileLoadUtils();
    }
}
