/*
 * Singleton that ties together two Bluetooth recorder SDKs (BleHelper for the B1 device and
 * GPBleHelper for the badge), one-time app setup, and the sync and upload of recordings. init runs
 * once with the Application. registerData then fetches user info, and on its first success wires
 * the RxBus consumer (setRxBus), the initial cache upload (setNetData) and the SDK listeners
 * (setBLE). The SDK listeners turn device notifications into EventMsg codes on RxBus. The consumer
 * in setRxBus handles each code on the main thread and changes the shared state: connectDevice,
 * isConnect, b1Status, the cached dialogs and the upload lists. Uploads and device syncs run one
 * item at a time: each completion event carries the finished index, and the handler starts the
 * item at index + 1.
 */
package com.xf.ble_library.libs.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellelia.sdk.BleHelper;
import com.sellelia.sdk.ble.api.IDevicePowerOffListener;
import com.sellelia.sdk.ble.api.ILowBatteryListener;
import com.sellelia.sdk.ble.api.IRecordStateChangeListener;
import com.sellelia.sdk.common.entity.DevicePowerOffResult;
import com.sellelia.sdk.common.util.BatteryAmountResult;
import com.sellelia.sdk.common.util.RecordStateResult;
import com.sdk.bean.LowPowerResult;
import com.sdk.interfaceview.DevicePowerOffListener;
import com.sdk.interfaceview.LowBatteryListener;
import com.sdk.interfaceview.RecordStateListener;
import com.sdk.utils.BleHelpUtils;
import com.sdk.utils.GPBleHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.xf.ble_library.libs.SbcDenoise.SbcDenoiseUtils;
import com.xf.ble_library.libs.activity.FeedbackActivity;
import com.xf.ble_library.libs.activity.SoundFileListActivity;
import com.xf.ble_library.libs.base.ActivityPageManager;
import com.xf.ble_library.libs.base.Const;
import com.xf.ble_library.libs.bean.B1DeviceDetailsBean;
import com.xf.ble_library.libs.bean.BindDeviceBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.bgservice.BackgroundService;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBDevicesInstance;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.interfaceView.B1ConnectStatusListener;
import com.xf.ble_library.libs.interfaceView.B1StatusListener;
import com.xf.ble_library.libs.interfaceView.BatteryLowListener;
import com.xf.ble_library.libs.interfaceView.BleConnectSuccessListener;
import com.xf.ble_library.libs.interfaceView.GetAsyncBleFileListener;
import com.xf.ble_library.libs.interfaceView.GetBleDevicesListener;
import com.xf.ble_library.libs.interfaceView.GetBleFileListCallBack;
import com.xf.ble_library.libs.interfaceView.GetUserInfoListener;
import com.xf.ble_library.libs.interfaceView.LastRecordTimeListener;
import com.xf.ble_library.libs.interfaceView.RecordDataListener;
import com.xf.ble_library.libs.interfaceView.RecordListListener;
import com.xf.ble_library.libs.interfaceView.UserSoundListUnListener;
import com.xf.ble_library.libs.oss.OssUtils;
import com.xf.ble_library.libs.receiver.BleBroadcastReceiver;
import com.xf.ble_library.libs.widget.dialog.B1ConnectStatusDialog;
import com.xf.ble_library.libs.widget.dialog.DevicesOpenDialog;
import com.xf.ble_library.libs.widget.dialog.ResetBleDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * B1蓝牙工具类
 */

public class BleUtils {
    private final static String TAG = BleUtils.class.getSimpleName();
    /**
     * Set to 2 by setBlStatus, to 1 by codes 1 and 10, and to 3 by code 9 (recording started). It
     * stays 0 until one of those events arrives. The same value is reported to mListener.
     */
    private int b1Status;
    /**
     * A no-op default, so mListener is non-null before any caller replaces it through setListener.
     */
    private B1StatusListener mListener = new B1StatusListener() {
        @Override
        public void b1Status(int status) {

        }
    };

    /**
     * Must be called once with the Application before the other methods, because getApplication,
     * MMKV, both databases and both SDK singletons depend on it. MMKV.initialize has to run before
     * any MMKV use, such as defaultMMKV in destroy.
     */
    public void init(Application application) {
        this.application = application;
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
        CrashHandlers crashHandlers = CrashHandlers.getInstance();
        crashHandlers.init();
        LogUtil.setLogDebug(true);
        BleHelper.getInstance().init(application);
        GPBleHelper.getInstance().init(application);
        SbcDenoiseUtils.initEngine(application);
        MMKV.initialize(application);
        DBInstance.getInstance();
        DBDevicesInstance.getInstance();
        // Installs a global RxJava error handler, so undeliverable errors are only logged. Without
        // a handler, RxJava 2 passes them to the thread's uncaught-exception handler, which
        // usually crashes the app.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.d(TAG, "rxjava  抛出异常===" + throwable.getMessage());
            }
        });
        //后台服务
        Intent intent = new Intent(application, BackgroundService.class);
        // From Android 8.0 (API 26), an app in the background cannot start a plain service, so
        // startForegroundService is used. The service must then call startForeground within a few
        // seconds or the system stops the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //8.0以下
            application.startService(intent);
        } else {
            application.startForegroundService(intent);
        }

        AppMonitor.get().initialize(application);
        AppMonitor.Callback appCallback = new AppMonitor.Callback() {
            @Override
            public void onAppForeground() {
                LogUtil.d(TAG, "App切换到前台");
            }

            @Override
            public void onAppBackground() {
                LogUtil.d(TAG, "App切换到后台");
            }

            // When the last UI is destroyed, every tracked activity is finished and System.exit(0)
            // ends the whole process, including anything running in it.
            @Override
            public void onAppUIDestroyed() {
                LogUtil.d(TAG, "App 关闭所有界面");
                ActivityPageManager.getInstance().finishAllActivity();
                System.exit(0);
            }
        };
        AppMonitor.get().register(appCallback);
    }

    /**
     * Initialization-on-demand holder: the JVM creates instance lazily on the first getInstance
     * call, and class initialization makes this thread-safe without locks.
     */
    private static class SingInstance {
        private static final BleUtils instance = new BleUtils();
    }

    public static BleUtils getInstance() {
        return SingInstance.instance;
    }

    /**
     * Set only by init, so it is null until init has run.
     */
    private Application application;

    public Application getApplication() {
        return application;
    }

    public int getB1Status() {
        return b1Status;
    }

    /**
     * Stops ThreadUtils work and wipes every key in the default MMKV store, so any settings kept
     * there are lost.
     */
    public void destroy() {
        ThreadUtils.getInstance().onDestroy();
        MMKV.defaultMMKV().clearAll();
    }

    /**
     * Set true by connectSuccessUI, isBleConnect and code 10, and false by setBlStatus. scan uses
     * it to choose between the connected view and the scan view of the status dialog.
     */
    private boolean isConnect;
    /**
     * A no-op default; both SDK low-battery callbacks in setBLE call it before posting code 21.
     */
    private BatteryLowListener mBatteryLowListener = new BatteryLowListener() {
        @Override
        public void onLowMessage() {

        }
    };

    /**
     * Replaces the status listener; null is tolerated because every caller here checks mListener
     * before using it.
     */
    public void setListener(B1StatusListener listener) {
        this.mListener = listener;
    }


    /**
     * Replaces the listener that both low-battery callbacks in setBLE notify; those callbacks
     * check for null.
     */
    private void setLowBattery(BatteryLowListener listener) {
        this.mBatteryLowListener = listener;
    }

    /**
     * Each dialog is cached together with the Context it was built for. A dialog belongs to the
     * window of its activity, so the getters rebuild it when the current top activity differs.
     */
    private ResetBleDialog resetBleDialog;
    private Context resetBleDialogAct;
    private B1ConnectStatusDialog statusDialog;
    private Context statusDialogAct;

    /**
     * context must be an Activity; the casts throw ClassCastException otherwise. System config is
     * fetched on every successful user-info call. The wiring block runs on the first success only,
     * so calling registerData again does not subscribe to RxBus twice or register a second
     * broadcast receiver.
     */
    public void registerData(Context context, String secret, String account, int sdkUrl) {
        LogUtil.d(TAG, "当前版本号：" + Const.Sdk_version);
        LogUtil.d(TAG, "当前手机品牌：" + Build.BRAND);
        LogUtil.d(TAG, "当前手机型号：" + Build.MODEL);
        LogUtil.d(TAG, "当前系统版本号：" + Build.VERSION.RELEASE);
        LogUtil.d(TAG, "当前手机API级别：" + Build.VERSION.SDK_INT);
        LogUtil.d(TAG, "当前手机APP 版本号：" + UIUtils.getVersion(BleUtils.getInstance().getApplication()));
        Const.BASE_URL_TYPE = sdkUrl;
        LogUtil.d(TAG, "当前activity1==" + ((Activity) context));
        ActivityPageManager.getInstance().addActivity((Activity) context);
        FileUtils.getInstance().initPath();
        BleNetUtils.getInstance().getUserInfo(secret, account, new GetUserInfoListener() {
            @Override
            public void success() {
                //获取系统配置
                BleNetUtils.getInstance().getSystemConfig();
                if (isFrist) {
                    isFrist = false;
                    setRxBus();
                    setNetData();
                    setBLE(context);
                    setListener(mListener);
                    setLowBattery(mBatteryLowListener);
                    LogUtil.d(TAG, "registerData 状态==" + isFrist);
                }
            }
        });
    }

    /**
     * Starts true and is only set to false in registerData, so setRxBus, setNetData and setBLE run
     * once per process.
     */
    private boolean isFrist = true;

    /**
     * Reuses statusDialog when it was built for the current top activity; otherwise builds a new
     * one for it. The dismiss listener nulls the field, so after any dismissal the next call
     * builds a fresh dialog, and code that reads statusDialog directly sees null.
     */
    private B1ConnectStatusDialog getB1StatusDialog() {
        if (statusDialog != null) {
            if (statusDialogAct != getCurrentContext()) {
                statusDialogAct = getCurrentContext();
                statusDialog = new B1ConnectStatusDialog(statusDialogAct);
            }
        } else {
            statusDialogAct = getCurrentContext();
            statusDialog = new B1ConnectStatusDialog(statusDialogAct);
        }
        statusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (statusDialog != null) {
                    statusDialog = null;
                }
                LogUtil.d(TAG, "弹框消失");
            }
        });
        return statusDialog;
    }

    /**
     * Same caching rule as getB1StatusDialog, applied to the reset dialog and its Context.
     */
    private ResetBleDialog getResetBleDialog() {
        if (resetBleDialog != null) {
            if (resetBleDialogAct != getCurrentContext()) {
                resetBleDialogAct = getCurrentContext();
                resetBleDialog = new ResetBleDialog(resetBleDialogAct);
            }
        } else {
            resetBleDialogAct = getCurrentContext();
            resetBleDialog = new ResetBleDialog(resetBleDialogAct);
        }
        resetBleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (resetBleDialog != null) {
                    resetBleDialog = null;
                }
                LogUtil.d(TAG, "弹框消失");
            }
        });
        return resetBleDialog;
    }

    /**
     * Returns the top Activity tracked by ActivityPageManager. It is compared by reference with
     * the stored dialog contexts to decide whether a dialog may be shown.
     */
    private Context getCurrentContext() {
        return ActivityPageManager.getInstance().currentActivity();
    }

    /**
     * Holds the file name from the badge's start-recording notification. On stop it decides
     * whether the same recording ended, and it is the message posted with code 10 (null when the
     * names differ or the recording was too long).
     */
    private String startRecord;

    /**
     * Set when the user turns Bluetooth on from DevicesOpenDialog; case 18 of setRxBus reads it to
     * reopen the scan dialog.
     */
    private boolean isOpen;

    /**
     * b1连接后的UI转变
     */
    private void connectSuccessUI(String asn, int dumpEnegy, long diskFree, int deviceType) {
        // Runs once binding is confirmed. A configured device that has an alias keeps that alias.
        // Any other device is named after the logged-in user plus the last four characters of asn,
        // so asn must be at least 4 characters long.
        isConnect = true;
        LoginBaseDataBean user = CacheManager.getInstance().getUser();
        String name;
        if (!TextUtils.isEmpty(connectDevice.getAliasName())) {
            if (connectDevice.isConfigNet()) {
                //配网成功的设备直接使用
                name = connectDevice.getAliasName();
            } else {
                // For example, user name "Li" and asn "B1000123456" give "Li_3456".
                name = user.getUserInfo().getName() + "_" + asn.substring(asn.length() - 4);
            }
            LogUtil.d(TAG, "显示名称" + name);
        } else {
            name = user.getUserInfo().getName() + "_" + asn.substring(asn.length() - 4);
            LogUtil.d(TAG, "显示名称" + name);
        }
        // Saving configNet = true together with the alias means the next connection of this device
        // takes the alias branch above, and setDeviceStatus skips bindInfo for it.
        connectDevice.setAsn(asn);
        connectDevice.setAliasName(name);
        connectDevice.setConfigNet(true);
        DBDevicesInstance.getInstance().getDevicesDao().update(connectDevice);
        // The success view is updated and shown only when the dialog was built for the activity
        // now on top; otherwise nothing is shown.
        if (statusDialog != null) {
            if (statusDialogAct == getCurrentContext()) {
                statusDialog.setSuccessName(false, name, diskFree, asn);
                statusDialog.setBettry(dumpEnegy);
                statusDialog.show();
            }
        }
        LogUtil.d(TAG, "删除超过设置的 文件");
        // Sends device settings through B1Utils, keyed by deviceType; deleteFile also receives the
        // device's free disk space.
        B1Utils.getInstance().setB1Time(deviceType);
        B1Utils.getInstance().deleteFile(diskFree, deviceType);
        B1Utils.getInstance().setB1ShutdownTime(deviceType);
        // The success dialog closes itself on the UI thread after 2000 ms.
        ThreadUtils.getInstance().doOnUIThreadTimer(new ThreadUtils.UITask() {
            @Override
            public void doOnUI() {
                if (statusDialog != null) {
                    statusDialog.dismiss();
                    statusDialog = null;
                }
            }
        }, 2000L);
        // Clears the sync bookkeeping, so the next code 10 or 12 sequence starts with empty lists
        // and an empty missing-file map.
        mB1List.clear();
        beanList.clear();
        unExist.clear();
    }

    /**
     * Used when setBLE finds a device already connected at startup. It expects a cached device row
     * for name; otherwise setAsn dereferences null. It marks the link as connected and stops
     * scanning, without going through the binding flow in setDeviceStatus.
     */
    private void isBleConnect(String name, String asn, long diskFree) {
        connectDevice = DBDevicesInstance.getInstance().getDevicesDao().geName(name);
        connectDevice.setAsn(asn);
        DBInstance.getInstance().getDevicesDao().update(connectDevice);
        LogUtil.d(TAG, "缓存设备已经连接具体数据" + connectDevice.toString());
        isConnect = true;
        B1Utils.getInstance().deleteFile(diskFree, connectDevice.getBleType());
        ScanUtils.getInstance().stopScan();
    }

    /**
     * The database row of the connected device. It is set by case 1 and by isBleConnect, and
     * cleared by setBlStatus. Cases 10, 22 and the badge header writer dereference it, so they
     * assume a device is connected.
     */
    private BleDevicesBean connectDevice;

    private void setBLE(Context context) {
        // status is 1 when the B1 SDK reports a connection, 4 when only the badge does, and 0
        // otherwise. It is passed where setRxBus passes a device's bleType.
        int status = 0;
        if (B1Utils.getInstance().isBleOpen()) {
            ScanUtils.getInstance().autoScan();
        }
        if (!BleHelper.getInstance().isBleConnected()) {
            if (BleHelpUtils.getInstance().isBleConnected()) {
                LogUtil.d(TAG, "智慧工牌设备已经连接");
                status = 4;
            }
        } else {
            status = 1;
            LogUtil.d(TAG, "B1设备已经连接");
        }
        // If details arrive, the existing connection is adopted through isBleConnect; errors are
        // ignored, and the app waits for scan or events instead.
        B1Utils.getInstance().getBleDeviceDetails(new B1Utils.DevicesDetailsCallback() {
            @Override
            public void onResult(B1DeviceDetailsBean bean) {
                isBleConnect(bean.getBleName(), bean.getSn(), bean.getDiskFree());
            }

            @Override
            public void onError(int code) {

            }
        }, status);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//监听蓝牙开启/关闭
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);//监听蓝牙设备与APP连接的状态
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//监视蓝牙设备与APP断开连接的状态
        // The receiver is registered on the application context, so it lives as long as the app.
        context.getApplicationContext().registerReceiver(new BleBroadcastReceiver(), filter);
        //b1的通用监听
        BleHelper.getInstance().setRecordNotifyListener(new IRecordStateChangeListener() {
            @Override
            public void onStateChange(RecordStateResult result) {
                LogUtil.d(TAG, "b1设备录音状态变更通知到手机APP" + result.toString());
                // Status 1 posts code 9 and status 2 posts code 10 with an empty message; any
                // other status is only logged.
                if (result.getStatus() == 1) {
                    //开始录音
                    RxBus.getInstance().post(new EventMsg("", 9));
                } else if (result.getStatus() == 2) {
                    //结束录音
                    RxBus.getInstance().post(new EventMsg("", 10));
                }

            }
        });
        //工牌监听
        GPBleHelper.getInstance().setRecordNotifyListener(new RecordStateListener() {
            // Besides posting events, this listener manages the live capture file. Audio bytes
            // delivered to recordData below are appended to outputStreamNowFile from a start
            // notification until the matching stop.
            @Override
            public void onStateChange(com.sdk.bean.RecordStateResult recordStateResult) {
                LogUtil.d(TAG, "工牌录音状态监听==" + recordStateResult.toString());
                try {
                    // Any stream still open is closed first, so a missed stop does not leave the
                    // previous file's stream open. The new file is named "GP_" plus the device's
                    // file name and is opened in append mode, so a restart with the same name
                    // continues the same file.
                    if (recordStateResult.getStatus() == 1) {
                        //开始录音
                        startRecord = recordStateResult.getFileName();
                        if (outputStreamNowFile != null) {
                            try {
                                outputStreamNowFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            outputStreamNowFile = null;
                        }
                        RxBus.getInstance().post(new EventMsg("", 9));
                        nowFile = B1Utils.getInstance().getGPFileName("GP_" + recordStateResult.getFileName());
                        startGpRecordTime = System.currentTimeMillis();
                        outputStreamNowFile = new FileOutputStream(nowFile, true);
                    } else if (recordStateResult.getStatus() == 2) {
                        //结束录音
                        if (outputStreamNowFile != null) {
                            try {
                                outputStreamNowFile.close();
                                outputStreamNowFile.flush();
                                LogUtil.d(TAG, "保存录音文件大+" + nowFile.length());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // If the stopping file name differs from the one that started, startRecord
                        // becomes null, the file is kept without a header, and code 10 carries a
                        // null message.
                        if (!recordStateResult.getFileName().equals(startRecord)) {
                            startRecord = null;
                        } else {
                            startRecord = recordStateResult.getFileName();
                            endGpRecordTime = System.currentTimeMillis();
                            //如果大于4小时不保存文件
                            if (endGpRecordTime - startGpRecordTime > 60 * 60 * 4 * 1000L) {
                                //大于4小时，不创建文件头
                                startRecord = null;
                                if (nowFile != null) {
                                    nowFile.delete();
                                }
                            } else {
                                // headerFile captures nowFile before the background task runs,
                                // because a following start notification replaces the field.
                                // connectDevice must still be non-null when the task runs, since
                                // its asn goes into the header.
                                final File headerFile = nowFile;
                                ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                                    @Override
                                    public void doOnThread() {
                                        FileUtils.getInstance().writeWavHeaderZhgp(headerFile, recordStateResult.getFileName(), connectDevice.getAsn());
                                    }
                                });
                            }
                        }
                        // Case 10 starts a device file sync only for an empty message. The B1
                        // device posts "", and a discarded badge recording posts null, so both
                        // trigger a sync; a kept badge recording posts its file name, which skips
                        // it.
                        RxBus.getInstance().post(new EventMsg(startRecord, 10));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "实时转写异常==" + e.getMessage());
                }
            }
        });
        //设备关机监听
        BleHelper.getInstance().setDevicePowerOffListener(new IDevicePowerOffListener() {
            @Override
            public void onDevicePowerOffNotify(DevicePowerOffResult result) {
                LogUtil.d(TAG, "关机通知" + result.toString());
                RxBus.getInstance().post(new EventMsg("", 6));
            }
        });
        //工牌关机
        GPBleHelper.getInstance().setDevicePowerOffListener(new DevicePowerOffListener() {
            @Override
            public void onDevicePowerOffNotify(com.sdk.bean.DevicePowerOffResult devicePowerOffResult) {
                LogUtil.d(TAG, "工牌关机通知" + devicePowerOffResult.toString());
                RxBus.getInstance().post(new EventMsg("", 6));
            }
        });
        //设备电量低通知
        BleHelper.getInstance().setLowBatteryListener(new ILowBatteryListener() {
            @Override
            public void onLowBatteryNotify(BatteryAmountResult batteryAmountResult) {
                if (mBatteryLowListener != null) {
                    mBatteryLowListener.onLowMessage();
                }
                RxBus.getInstance().post(new EventMsg("", 21));
            }
        });
        //工牌电量低通知
        GPBleHelper.getInstance().setLowBatteryListener(new LowBatteryListener() {
            @Override
            public void onLowBatteryNotify(LowPowerResult lowPowerResult) {
                if (mBatteryLowListener != null) {
                    mBatteryLowListener.onLowMessage();
                }
                RxBus.getInstance().post(new EventMsg("", 21));
            }
        });
        //设置实时同步监听
        GetAsyncBleFileUtils.getInstance().setGPAsyncBleFile(new RecordDataListener() {
            @Override
            public void recordData(byte[] data) {
                if (outputStreamNowFile != null) {
                    try {
                        outputStreamNowFile.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, "实时同步异常" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 设置断开状态
     */
    private void setBlStatus() {
        // Order: report status 2 to the listener, reset connection state, start cache uploads
        // through disconnect(), then close the status dialog.
        if (mListener != null) {
            mListener.b1Status(2);
        }
        b1Status = 2;
        isConnect = false;
        connectDevice = null;
        disconnect();
        if (statusDialog != null) {
            statusDialog.dismiss();
            statusDialog = null;
        }
    }

    /**
     * Subscribes once for the process lifetime, and the subscription is never disposed. Events are
     * handled on the main thread, so every branch may touch dialogs and toasts directly. An
     * exception thrown inside accept, such as a failed Integer.parseInt, goes to RxJava's error
     * path.
     */
    @SuppressLint("CheckResult")
    private void setRxBus() {
        RxBus.getInstance().toObservable(EventMsg.class).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EventMsg>() {
            @Override
            public void accept(EventMsg eventMsg) throws Exception {
                LogUtil.d(TAG, "接受到消息==" + eventMsg.getCode());
                BleDevicesBean bean;
                switch (eventMsg.getCode()) {
                    // -1 (binding failed): toast, then upload cached phone files; connection state
                    // is left as it is.
                    case -1:
                        UIUtils.showToast("绑定设备失败，未知错误");
                        disconnect();
                        break;
                    // 4 and 5 (connection failed): reset to disconnected and resume automatic
                    // scanning.
                    case 4:
                    case 5:
                        setBlStatus();
                        UIUtils.showToast("设备连接失败");
                        ScanUtils.getInstance().autoScan();
                        break;
                    case 6:
                        setBlStatus();
                        UIUtils.showToast("当前设备已断开");
                        ScanUtils.getInstance().autoScan();
                        break;
                    // 18 resumes automatic scanning. If the user had asked to turn Bluetooth on
                    // (isOpen), the scan view is reopened; isOpen is cleared only when a status
                    // dialog exists.
                    case 18:
                        ScanUtils.getInstance().autoScan();
                        if (isOpen) {
                            if (statusDialog != null) {
                                statusDialog.scan(true);
                                if (statusDialogAct == getCurrentContext()) {
                                    statusDialog.show();
                                }
                                isOpen = false;
                            }
                        }
                        break;
                    //蓝牙连接已断开
                    case 19:
                        // 19 (link lost): reset to disconnected and stop scanning instead of
                        // rescanning.
                        setBlStatus();
                        ScanUtils.getInstance().stopScan();
                        UIUtils.showToast("蓝牙连接已断开");
                        break;
                    // 10 (recording stopped). An empty message clears the file-sync lists and,
                    // once the server returns the last record time, lists the device's files newer
                    // than that time. This needs connectDevice to be non-null. The status returns
                    // to 1 (connected, idle).
                    case 10:
                        isConnect = true;
                        if (TextUtils.isEmpty(eventMsg.getMsg())) {
                            beanList.clear();
                            unExist.clear();
                            BleNetUtils.getInstance().lastRecordTime(connectDevice.getAsn(), new LastRecordTimeListener() {
                                @Override
                                public void getLastRecordTime(String lastTime) {
                                    getBleFileList(lastTime, connectDevice);
                                }
                            });
                        }
                        b1Status = 1;
                        if (mListener != null) {
                            mListener.b1Status(1);
                        }
                        if (statusDialog != null) {
                            if (statusDialog.isShowing()) {
                                statusDialog.setShowStatus(2);
                            }
                        }
                        break;
                    // 9 (recording started): b1Status becomes 3 and a visible status dialog
                    // switches to its recording view.
                    case 9:
                        if (statusDialog != null) {
                            if (statusDialog.isShowing()) {
                                statusDialog.setShowStatus(1);
                            }
                        }
                        b1Status = 3;
                        if (mListener != null) {
                            mListener.b1Status(b1Status);
                        }
                        break;
                    // 2 (disconnected): the message must be non-null because equals is called on
                    // it; only "1" shows the toast.
                    case 2:
                        setBlStatus();
                        if (eventMsg.getMsg().equals("1")) {
                            UIUtils.showToast("当前设备已断开");
                        }
                        if (statusDialog != null) {
                            statusDialog.dismiss();
                        }
                        break;
                    case 7:
                        UIUtils.showToast("获取设备信息失败");
                        setBlStatus();
                        ScanUtils.getInstance().autoScan();
                        break;
                    // 1 (connected): the message is a BleDevicesBean in JSON, and the DB row is
                    // looked up by its name. Events within 1000 ms of the last accepted one are
                    // dropped. For example, with connectDeviceTime 10,000, an event at 10,800
                    // (diff 800) is ignored, and one at 11,200 (diff 1,200) fetches details.
                    // connectDeviceTime starts at 0, so the first event always proceeds.
                    case 1:
                        //设备连接成功获取 详细信息
                        if (mListener != null) {
                            mListener.b1Status(1);
                        }
                        b1Status = 1;
                        ScanUtils.getInstance().stopScan();
                        bean = new Gson().fromJson(eventMsg.getMsg(), BleDevicesBean.class);
                        connectDevice = DBDevicesInstance.getInstance().getDevicesDao().geName(bean.getName());
                        long nowTime = System.currentTimeMillis();
                        long diffTime = nowTime - connectDeviceTime;
                        // Runs before the duplicate check, so a dialog for the current activity
                        // exists for setDeviceStatus and connectSuccessUI to update.
                        getB1StatusDialog();
                        //防止重复连接
                        if (diffTime <= 1000) {
                            LogUtil.d(TAG, "重复连接");
                        } else {
                            connectDeviceTime = System.currentTimeMillis();
                            B1Utils.getInstance().getBleDeviceDetails(new B1Utils.DevicesDetailsCallback() {
                                @Override
                                public void onResult(B1DeviceDetailsBean b1DeviceDetails) {
                                    try {
                                        // Exceptions from setDeviceStatus, such as a missing user
                                        // or a short serial number, are caught and logged instead
                                        // of ending the RxBus subscription.
                                        setDeviceStatus(b1DeviceDetails.getSn(), b1DeviceDetails.getBleName(), b1DeviceDetails.getBatLevel(), b1DeviceDetails.getDiskFree(), connectDevice.getBleType());
                                    } catch (Exception e) {
                                        LogUtil.d(TAG, "显示弹窗异常==" + e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(int code) {
                                    // Only bleType 1 (B1) and 4 (badge) get an error toast; other
                                    // types fail silently.
                                    if (connectDevice.getBleType() == 1) {
                                        UIUtils.showToast("获取B1设备信息异常" + code);
                                    } else if (connectDevice.getBleType() == 4) {
                                        UIUtils.showToast("获取工牌设备信息异常" + code);
                                    }
                                }
                            }, connectDevice.getBleType());
                        }
                        break;
                    // 0: show the reset dialog for the current activity, then upload cached phone
                    // files.
                    case 0:
                        getResetBleDialog();
                        if (resetBleDialog != null) {
                            resetBleDialog.show();
                        }
                        disconnect();
                        break;
                    // 11: the number of recording records the device will send as code 12 events;
                    // the message must be a decimal integer.
                    case 11:
                        //录音文件总数
                        fileCount = Integer.parseInt(eventMsg.getMsg());
                        LogUtil.d(TAG, "录音文件总数==" + fileCount);
                        fileCount = Integer.parseInt(eventMsg.getMsg());
                        break;
                    // 12: each record is collected. When the count reaches exactly fileCount (for
                    // example the 3rd record when fileCount is 3), the server list for the device
                    // is fetched and the sync starts at index 0. It is skipped when every listed
                    // record is already known to be missing (unExist size equals list size).
                    case 12:
                        //b1音频文件记录
                        AudioFileBean audioFileBean = new Gson().fromJson(eventMsg.getMsg(), AudioFileBean.class);
                        beanList.add(audioFileBean);
                        LogUtil.d(TAG, "录音文件记录上传总数==" + beanList.size());
                        if (beanList.size() == fileCount && connectDevice != null) {
                            BleNetUtils.getInstance().getSoundList(connectDevice.getAsn(), new RecordListListener() {
                                @Override
                                public void getRecordList(List<RecordsBean> recordsBeans) {
                                    mB1List = recordsBeans;
                                    if (unExist.size() != mB1List.size()) {
                                        getAsyncB1(recordsBeans.get(0), 0, connectDevice);
                                    }
                                }
                            });
                        }
                        break;
                    // 13 and 14: the message is the index of the B1 record that just finished or
                    // failed, and the next index is progress + 1. With 5 records, progress 2
                    // starts record 3. Progress 4 satisfies 4 >= 5 - 1, so the lists are cleared
                    // and a new pass starts from a fresh server list. A list of 0 or 1 records
                    // always takes that branch.
                    case 13:
                    case 14:
                        LogUtil.d(TAG, "文件未完成所有==" + mB1List.size());
                        int progress = Integer.parseInt(eventMsg.getMsg());
                        LogUtil.d(TAG, "文件上传完成或失败继当前位置==" + progress);
                        if (progress >= mB1List.size() - 1 || mB1List.size() <= 1) {
                            LogUtil.d(TAG, "B1文件上传完清除缓存所有==" + mB1List.size());
                            beanList.clear();
                            mB1List.clear();
                            LogUtil.d(TAG, "文件上传完清除缓存所有==" + mB1List.size());
                            if (connectDevice != null) {
                                BleNetUtils.getInstance().getSoundList(connectDevice.getAsn(), new RecordListListener() {
                                    @Override
                                    public void getRecordList(List<RecordsBean> recordsBeans) {
                                        mB1List = recordsBeans;
                                        if (unExist.size() != mB1List.size()) {
                                            getAsyncB1(recordsBeans.get(0), 0, connectDevice);
                                        }
                                    }
                                });
                            }
                        } else {
                            LogUtil.d(TAG, "B1文件上传完成或失败继下一个=" + "" + (progress + 1));
                            LogUtil.d(TAG, "B1文件上传完成或失败继下一个具体数据=" + mB1List.get(progress + 1));
                            getAsyncB1(mB1List.get(progress + 1), progress + 1, connectDevice);
                        }
                        break;
                    // 17: the same index chain for phone-cached files in mList, but reaching the
                    // end only clears the list. The next item is uploaded only if its DB row
                    // exists. A missing fileId is filled from the server record id, and
                    // cacheUnupload from upLoadCacheFile is passed along.
                    case 17:
                        //手机缓存文件上传记录
                        LogUtil.d(TAG, "文件未完成所有==" + mList.size());
                        int gpProgress = Integer.parseInt(eventMsg.getMsg());
                        LogUtil.d(TAG, "文件上传完成或失败继当前位置==" + gpProgress);
                        if (gpProgress >= mList.size() - 1 || mList.size() <= 1) {
                            LogUtil.d(TAG, "文件上传完清除缓存所有==" + mList.size());
                            mList.clear();
                        } else {
                            LogUtil.d(TAG, "文件上传完成或失败继下一个=" + "" + (gpProgress + 1));
                            LogUtil.d(TAG, "文件上传完成或失败继下一个具体数据=" + mList.get(gpProgress + 1));
                            String fileName = mList.get(gpProgress + 1).getSoundCode();
                            AudioFileBean audioFileBeanNow = DBInstance.getInstance().getRecordDao().getByName(fileName);
                            if (audioFileBeanNow != null) {
                                if (TextUtils.isEmpty(audioFileBeanNow.getFileId())) {
                                    audioFileBeanNow.setFileId(String.valueOf(mList.get(gpProgress + 1).getId()));
                                }
                                OssUtils.getInstance().UpLoad(audioFileBeanNow, gpProgress + 1, cacheUnupload, 17, mList.get(gpProgress + 1).getStartTime());
                            }
                        }
                        break;
                    // 22: re-runs the device file sync from the server's last record time;
                    // connectDevice must be non-null.
                    case 22:
                        BleNetUtils.getInstance().lastRecordTime(connectDevice.getAsn(), new LastRecordTimeListener() {
                            @Override
                            public void getLastRecordTime(String lastTime) {
                                getBleFileList(lastTime, connectDevice);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Set when a badge recording stops; compared with startGpRecordTime for the four-hour limit.
     */
    private long endGpRecordTime;

    /**
     * context must be an Activity because of the cast in the log line. The file list opens only
     * after user info is fetched successfully, with file paths initialized first.
     */
    public void toFileList(Context context, String secret, String account) {
        LogUtil.d(TAG, "当前activity3==" + ((Activity) context));
        BleNetUtils.getInstance().getUserInfo(secret, account, new GetUserInfoListener() {
            @Override
            public void success() {
                FileUtils.getInstance().initPath();
                Intent intent = new Intent(context, SoundFileListActivity.class);
                context.startActivity(intent);
            }
        });
    }

    public void toFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * Capture state shared by the badge recording listener and the live-data listener in setBLE;
     * each start notification replaces nowFile and its stream.
     */
    private long startGpRecordTime;
    private File nowFile;
    private FileOutputStream outputStreamNowFile;

    /**
     * 设备断开后上传缓存的音频文件
     */
    private void disconnect() {
        // Does not close the Bluetooth link. It fetches the user's not-yet-uploaded records with
        // the flag false and uploads any of them whose complete audio is stored on the phone.
        BleNetUtils.getInstance().getUserSoundListUn(false, new UserSoundListUnListener() {
            @Override
            public void getUserRecordList(List<RecordsBean> recordsBeans, boolean unupload) {
                upLoadCacheFile(recordsBeans, unupload);
            }
        });
    }

    /**
     * 筛选本地已完整缓存的文件并开始上传
     *
     * @param recordsBeans 服务器返回的所有记录
     * @param unupload     传给上传接口的标记
     */
    private void upLoadCacheFile(List<RecordsBean> recordsBeans, boolean unupload) {
        // An empty server list leaves mList and any running chain untouched. A record is kept when
        // its DB row exists and the local file is at least the recorded size. For example, with
        // fileSize 1000, a length of 999 is skipped and 1000 is kept. File.length() returns 0 for
        // a missing file, so a missing file is skipped whenever fileSize is positive.
        if (recordsBeans.size() > 0) {
            mList.clear();
            cacheUnupload = unupload;
            for (RecordsBean recordsBean : recordsBeans) {
                String fileName = recordsBean.getSoundCode();
                AudioFileBean audioFileBean = DBInstance.getInstance().getRecordDao().getByName(fileName);
                if (audioFileBean != null) {
                    File file = B1Utils.getInstance().getFileName(audioFileBean.getFileName());
                    //判断文件存在不存在
                    if (file != null) {
                        boolean isExit = file.length() < audioFileBean.getFileSize();
                        if (!isExit) {
                            mList.add(recordsBean);
                        }
                    }
                }
            }
            // Starts the chain at index 0; each later item is started by case 17 of setRxBus when
            // the previous upload reports its index.
            if (mList.size() > 0) {
                getAsyncPhone(mList.get(0), unupload);
            }
        }
    }

    /**
     * B1 records from the server, walked by index through codes 13 and 14.
     */
    private List<RecordsBean> mB1List = new ArrayList<>();
    /**
     * Phone-cached records that passed the size check, walked by index through code 17.
     */
    private List<RecordsBean> mList = new ArrayList<>();
    /**
     * The flag passed with every upload in the current phone-cache chain; set each time
     * upLoadCacheFile finds records.
     */
    private boolean cacheUnupload;
    /**
     * Records the device reported as missing, keyed by voiceId so a repeat counts once. When its
     * size equals mB1List's size, a new sync pass is not started.
     */
    private Map<String, RecordsBean> unExist = new HashMap<>();

    /**
     * Uploads the first entry of mList, which upLoadCacheFile has already checked, so its DB row
     * is expected to exist. Index 0 and code 17 go with the upload; case 17 of setRxBus parses its
     * message as the finished index and continues with index + 1.
     */
    private void getAsyncPhone(RecordsBean recordsBean, boolean unupload) {
        String fileName = recordsBean.getSoundCode();
        AudioFileBean audioFileBean = DBInstance.getInstance().getRecordDao().getByName(fileName);
        File file = B1Utils.getInstance().getFileName(audioFileBean.getFileName());
        //判断文件存在不存在
        if (file != null) {
            boolean isExit = file.length() < audioFileBean.getFileSize();
            if (!isExit) {
                if (TextUtils.isEmpty(audioFileBean.getFileId())) {
                    audioFileBean.setFileId(String.valueOf(recordsBean.getId()));
                }
                LogUtil.d(TAG, " 文件大小==" + file.length());
                OssUtils.getInstance().UpLoad(audioFileBean, 0, unupload, 17, recordsBean.getStartTime());
            }
        }
    }


    /**
     * 手机APP登陆成功就获取b1后台的录音文件详情
     */
    private void setNetData() {
        BleNetUtils.getInstance().getUserSoundListUn(true, new UserSoundListUnListener() {
            @Override
            public void getUserRecordList(List<RecordsBean> recordsBeans, boolean unupload) {
                upLoadCacheFile(recordsBeans, unupload);
            }
        });
    }

    /**
     * Records received through code 12, compared with fileCount to know when the device has sent
     * them all.
     */
    private ArrayList<AudioFileBean> beanList = new ArrayList<>();
    /**
     * Time of the last accepted code 1 event; used to drop repeats within 1000 ms.
     */
    private long connectDeviceTime;
    /**
     * Set from code 11; 0 until then.
     */
    private int fileCount;

    /**
     * 根据连接状态显示不同的弹窗
     */
    @SuppressLint("CheckResult")
    public void scan(Context context) {
        // context must be an Activity because of the cast. When not connected, the bound-device
        // list is refreshed from the server first. All dialog work then runs on the UI thread.
        LogUtil.d(TAG, "当前activity2==" + (Activity) context);
        if (!isConnect) {
            BleNetUtils.getInstance().getBindDevices();
        }
        ThreadUtils.getInstance().doOnUIThread(new ThreadUtils.UITask() {
            @Override
            public void doOnUI() {
                getB1StatusDialog();
                statusDialog.setListener(new B1ConnectStatusListener() {
                    @Override
                    public void connect(BleDevicesBean bean) {
                        ScanUtils.getInstance().stopScan();
                        if (!bean.isConfigNet()) {
                            if (TextUtils.isEmpty(bean.getAliasName())) {
                                if (statusDialog != null)
                                    statusDialog.connectIng(bean);
                                B1Utils.getInstance().getBleConnect(bean, 2);
                            } else {
                                UIUtils.showToast("该设备已绑定" + bean.getAliasName().split("_")[0] + "顾问，不可连接。");
                            }
                        } else {
                            if (statusDialog != null)
                                statusDialog.connectIng(bean);
                            B1Utils.getInstance().getBleConnect(bean, 2);
                        }
                    }

                    @Override
                    public void destroy() {
                        // Passes the current connectDevice, possibly null, with 1 to
                        // B1Utils.destroy.
                        B1Utils.getInstance().destroy(connectDevice, 1);
                    }

                    @Override
                    public void startScan() {
                        ScanUtils.getInstance().stopHandScan();
                        ScanUtils.getInstance().getBleDevice(new GetBleDevicesListener() {
                            @Override
                            public void getBleDevices(Map<String, BleDevicesBean> list) {
                                List<BleDevicesBean> showList = getBle(list);
                                if (statusDialog == null) {
                                    ScanUtils.getInstance().stopHandScan();
                                    return;
                                }
                                if (showList.size() != 0) {
                                    statusDialog.setList(showList, BleNetUtils.getInstance().getBindDevicesList());
                                } else {
                                    statusDialog.setShow();
                                }
                            }
                        });

                    }
                });
                // The connected view needs both isConnect and connectDevice. Like every other view
                // here, it is shown only when the dialog was built for the activity now on top.
                if (isConnect && connectDevice != null && statusDialog != null) {
                    statusDialog.setConnect(false, connectDevice);
                    //已连接只弹出连接弹窗
                    if (statusDialogAct == getCurrentContext()) {
                        statusDialog.show();
                    }
                } else {
                    if (B1Utils.getInstance().isBleOpen() && statusDialog != null) {
                        statusDialog.scan(true);
                        if (statusDialogAct == getCurrentContext()) {
                            statusDialog.show();
                        }
                    } else {
                        // Shown when Bluetooth is off. If turning it on succeeds, isOpen is set so
                        // that case 18 of setRxBus reopens the scan dialog; otherwise a toast
                        // reports the failure.
                        DevicesOpenDialog openDialog = new DevicesOpenDialog(getCurrentContext());
                        openDialog.setListener(new DevicesOpenDialog.DevicesOpenListener() {
                            @Override
                            public void open() {
                                if (B1Utils.getInstance().BleOpen()) {
                                    isOpen = true;
                                } else {
                                    UIUtils.showToast("开启蓝牙异常");
                                }
                            }
                        });
                        openDialog.show();
                    }
                }
            }
        });

    }

    private void setDeviceStatus(String sn, String bleName, int dumpEnegy, long diskFree, int deviceType) {
        // isBind is true only when a bound device from the scan list has code sn and an empty
        // device name; that case goes to updateBindDevice. Otherwise a configured device goes
        // straight to connectSuccessUI. An unconfigured one is bound first, and if binding closes,
        // the connection is torn down with code 2. The user from CacheManager must be non-null.
        LoginBaseDataBean user = CacheManager.getInstance().getUser();
        List<BindDeviceBean> list = ScanUtils.getInstance().getuDevices();
        boolean isBind = false;
        if (list != null) {
            if (list.size() > 0) {
                for (BindDeviceBean bean : list) {
                    if (bean.getDeviceCode().equals(sn)) {
                        if (TextUtils.isEmpty(bean.getDeviceName())) {
                            isBind = true;
                            break;
                        }
                    }
                }
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("deviceCode", sn);
        // salesId and loginNo both carry the user's login name.
        map.put("salesId", user.getUserInfo().getLoginName());
        map.put("loginNo", user.getUserInfo().getLoginName());
        map.put("deviceName", bleName);
        if (!isBind) {
            // 绑定设备
            if (connectDevice.isConfigNet()) {
                connectSuccessUI(sn, dumpEnegy, diskFree, deviceType);
            } else {
                BleNetUtils.getInstance().bindInfo(map, new BleConnectSuccessListener() {
                    @Override
                    public void connectSuccess() {
                        connectSuccessUI(sn, dumpEnegy, diskFree, deviceType);
                    }

                    @Override
                    public void close() {
                        B1Utils.getInstance().destroy(connectDevice, 2);
                    }
                });
            }
        } else {
            BleNetUtils.getInstance().updateBindDevice(map, new BleConnectSuccessListener() {
                @Override
                public void connectSuccess() {
                    connectSuccessUI(sn, dumpEnegy, diskFree, deviceType);
                }

                @Override
                public void close() {
                    if (statusDialog != null) {
                        statusDialog.dismiss();
                        statusDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Starts syncing one B1 record at index progress. Records the device lacks are put in unExist,
     * and the next record is started by the code 13 or 14 event that carries this index.
     */
    private void getAsyncB1(RecordsBean recordsBean, int progress, BleDevicesBean connectDevice) {
        GetAsyncBleFileUtils.getInstance().getAsyncBleFile(recordsBean, progress, connectDevice, new GetAsyncBleFileListener() {
            @Override
            public void unExist(RecordsBean recordsBean) {
                unExist.put(recordsBean.getVoiceId(), recordsBean);
            }
        });
    }

    /**
     * Copies every map value, logging each one, into a new list in the order the map's keySet
     * iterates.
     */
    public List<BleDevicesBean> getBle(Map<String, BleDevicesBean> beanMap) {
        List<BleDevicesBean> showList = new ArrayList<>();
        for (String code : beanMap.keySet()) {
            BleDevicesBean bean = beanMap.get(code);
            LogUtil.d(TAG, "蓝牙设备==" + bean);
            showList.add(bean);
        }
        return showList;
    }

    //获取b1录音文件记录
    public void getBleFileList(String lastTime, BleDevicesBean b1) {
        // If the device reports no new files, the B1 sync starts straight from the server list.
        // Otherwise, database rows with file status -1 are added to fileList, which must therefore
        // be mutable. The merged list is deduplicated on a worker thread after a 1 ms delay and
        // then passed to filterSound with false.
        BleFileListUtils.getInstance().getBleFileList(lastTime, b1, new GetBleFileListCallBack() {
            @Override
            public void getList(List<AudioFileBean> fileList) {
                if (fileList.size() <= 0) {
                    BleNetUtils.getInstance().getSoundList(b1.getAsn(), new RecordListListener() {
                        @Override
                        public void getRecordList(List<RecordsBean> recordsBeans) {
                            mB1List = recordsBeans;
                            if (unExist.size() != mB1List.size()) {
                                getAsyncB1(recordsBeans.get(0), 0, b1);
                            }
                        }
                    });
                } else {
                    List<AudioFileBean> upList = DBInstance.getInstance().getRecordDao().getByFileStatus(-1);
                    LogUtil.d(TAG, "未上传的记录数==" + upList.size());
                    if (upList.size() > 0) {
                        fileList.addAll(upList);
                    }
                    ThreadUtils.getInstance().doOnThreadTimer(new ThreadUtils.ThreadTask() {
                        @Override
                        public void doOnThread() {
                            //去重
                            Set<AudioFileBean> set = new HashSet<>();
                            List<AudioFileBean> list = new ArrayList<>();
                            for (AudioFileBean audioFileBean : fileList) {
                                if (set.add(audioFileBean)) {
                                    list.add(audioFileBean);
                                }
                            }
                            FileLoadUtils.getInstance().filterSound(list, false);
                        }
                    }, 1L);
                }
            }
        });
    }

}
