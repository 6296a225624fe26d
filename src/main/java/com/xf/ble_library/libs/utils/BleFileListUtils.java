/*
 * Fetches the recording file list from a connected Bluetooth device, through BleHelper for type 1
 * or GPBleHelper for type 4. Each entry becomes an AudioFileBean stored in the record database.
 * setListData reads a timestamp from each file name and skips files that are not later than the
 * activation time, files that are empty, files whose local file is null and files shorter than the
 * configured short-sound time; short files are passed to B1Utils.deleteRecord. Rows already in the
 * database are reused by file name. The callback gets the collected list on success and
 * fileBeanList as it stands on error, while any other device type makes no request and never calls
 * back.
 */
package com.xf.ble_library.libs.utils;

import android.text.TextUtils;

import com.sellelia.sdk.BleHelper;
import com.sdk.utils.GPBleHelper;
import com.xf.ble_library.libs.bean.B1ListBean;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.GpResponseResultImpl;
import com.xf.ble_library.libs.bean.ResponseResultImpl;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.interfaceView.GetBleFileListCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取B1及工牌的文件列表
 */
public class BleFileListUtils {

    private static String TAG=BleFileListUtils.class.getSimpleName();

    private BleFileListUtils() {

    }

    /**
     * Holder idiom: the instance is created the first time getInstance runs, and class
     * initialization guarantees only one is built.
     */
    public static BleFileListUtils getInstance() {
        return SingInstance.instance;
    }

    private static class SingInstance {
        private static final BleFileListUtils instance = new BleFileListUtils();
    }

    /**
     * Adds at most one stored AudioFileBean to list for one device file, inserting a new database
     * row when none exists for its local name.
     */
    private void setListData(long activatedTime, List<AudioFileBean> list, String name, long size, BleDevicesBean connectDevice) {
        File file;
        // name must contain .sbc, otherwise indexOf returns -1 and substring throws; for a name
        // shaped like yyyy_MM_dd_HH_mm_ss.sbc this keeps the date part.
        String substring = name.substring(0, name.indexOf(".sbc"));
        LogUtil.d(TAG, "文件时间==" + substring);
        long timestamp = DateUtils.getInstance().convertToLong(substring, "yyyy_MM_dd_HH_mm_ss");
        //文件时间戳不晚于记录开始时间 不获取数据
        boolean isBeforTime = timestamp <= activatedTime;
        //文件为空舍弃
        boolean isEmpty = size <= 0;
        // Only files strictly later than activatedTime with a positive size go on; when
        // activatedTime is 0, any non-empty file with a positive timestamp passes.
        if (!isBeforTime && !isEmpty) {
            if (connectDevice.getBleType() == 1) {
                // The B1_ or GP_ prefix keeps local copies of the two device types apart; any
                // other type, or a null file below, skips the entry.
                file = B1Utils.getInstance().getFileName("B1_" + name);
            } else if (connectDevice.getBleType() == 4) {
                file = B1Utils.getInstance().getFileName("GP_" + name);

            } else {
                return;
            }

            if (file == null) {
                return;
            }
            //时间戳晚于设置时间 保存到列表
            AudioFileBean audioFileBean = new AudioFileBean();
            audioFileBean.setFileName(file.getName());
            audioFileBean.setFilePath(file.getPath());
            audioFileBean.setImportType(3);
            audioFileBean.setSource(connectDevice.getAsn());
            audioFileBean.setFileSize(size * 2);
            // The same parsed timestamp is divided by 1000 before it is stored as fileTime.
            long audioTime = DateUtils.getInstance().convertToLong(substring, "yyyy_MM_dd_HH_mm_ss") / 1000;
            audioFileBean.setFileTime(audioTime);
            // Duration is size divided by 16000 using integer division: a size of 960000 gives 60,
            // and 959999 gives 59.
            audioFileBean.setTime(size / 16000);
            ConfigBean configBean = CacheManager.getInstance().getConfigBean();
            // A default of 60 applies when no ConfigBean is cached.
            int shortSoundTime = 60;
            if (configBean != null) {
                shortSoundTime = configBean.getShortSoundTime();
            }
            // With the default of 60, a size of 944000 gives 59 and the file is deleted;
            // deleteRecord receives the name without its prefix.
            boolean isShort = audioFileBean.getTime() < shortSoundTime;
            if (isShort) {
                B1Utils.getInstance().deleteRecord(name, connectDevice.getBleType());
                return;
            }
            LogUtil.d(TAG, "获取的数据11" + audioFileBean.toString());
            // Looks up by the prefixed local file name, so a file seen before adds its saved row
            // instead of being inserted twice.
            AudioFileBean storedBean = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
            if (storedBean != null) {
                list.add(storedBean);
            } else {
                DBInstance.getInstance().getRecordDao().insertAll(audioFileBean);
                // Read back after the insert, so the list holds the stored row rather than the
                // unsaved bean.
                AudioFileBean insertedBean = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
                list.add(insertedBean);
            }

        }
    }

    public void getBleFileList(String activatedTime, BleDevicesBean connectDevice, GetBleFileListCallBack getBleFileListCallBack) {
        // setListData fills this list inside the device callback, and the list is passed to the
        // callback once, after every entry has been processed.
        List<AudioFileBean> fileBeanList = new ArrayList<>();
        if (connectDevice.getBleType() == 1) {
            BleHelper.getInstance().getFileList(new ResponseResultImpl() {
                @Override
                protected void onResult(List<B1ListBean> list) {
                    long activatedTimes = 0;
                    // An empty or null activatedTime leaves 0, so the time check passes every file
                    // with a positive timestamp.
                    if (!TextUtils.isEmpty(activatedTime)) {
                        activatedTimes = DateUtils.getInstance().convertToLong(activatedTime, null);
                    }
                    LogUtil.d(TAG, "获取B1的记录时间==" + activatedTimes);
                    LogUtil.d(TAG, "获取B1文件列表数目==" + list.size());
                    for (B1ListBean b1ListBean : list) {
                        LogUtil.d(TAG, "获取B1列表记录详细数据==" + b1ListBean.toString());
                        setListData(activatedTimes, fileBeanList, b1ListBean.getFileName(), b1ListBean.getSize(), connectDevice);
                    }
                    if (getBleFileListCallBack != null) {
                        getBleFileListCallBack.getList(fileBeanList);
                    }
                }

                @Override
                protected void onError(String code, String message) {
                    // On failure the callback still receives fileBeanList, so the caller gets a
                    // result either way.
                    LogUtil.d(TAG, "B1文件列表获取失败回调" + code);
                    if (getBleFileListCallBack != null) {
                        getBleFileListCallBack.getList(fileBeanList);
                    }
                }
            });
        } else if (connectDevice.getBleType() == 4) {
            // The type 4 path mirrors the B1 branch, going through GPBleHelper and
            // GpResponseResultImpl instead.
            GPBleHelper.getInstance().getFileList(new GpResponseResultImpl() {
                @Override
                protected void onResult(List<B1ListBean> list) {
                    long activatedTimes = 0;
                    if (!TextUtils.isEmpty(activatedTime)) {
                        activatedTimes = DateUtils.getInstance().convertToLong(activatedTime, null);
                    }
                    LogUtil.d(TAG, "获取工牌的记录时间==" + activatedTimes);
                    LogUtil.d(TAG, "获取工牌文件列表数目==" + list.size());
                    for (B1ListBean b1ListBean : list) {
                        LogUtil.d(TAG, "获取工牌列表记录详细数据==" + b1ListBean.toString());
                        setListData(activatedTimes, fileBeanList, b1ListBean.getFileName(), b1ListBean.getSize(), connectDevice);
                    }
                    if (getBleFileListCallBack != null) {
                        getBleFileListCallBack.getList(fileBeanList);
                    }
                }

                @Override
                protected void onError(String code, String message) {
                    // Logs only the error code; the message is not recorded.
                    LogUtil.d(TAG, "工牌文件列表获取失败回调" + code);
                    if (getBleFileListCallBack != null) {
                        getBleFileListCallBack.getList(fileBeanList);
                    }
                }
            });
        }
    }
}
