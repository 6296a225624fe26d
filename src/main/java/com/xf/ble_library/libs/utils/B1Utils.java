/*
 * Wraps two Bluetooth device SDKs behind one singleton: type 1 goes through BleHelper, and type 4
 * goes through GPBleHelper or BleHelpUtils, chosen by the device's bleType or an int type
 * argument. Scanning keeps the caller's map and listener in fields, and one shared scan listener
 * fills that map. Connecting keeps the device, cached user and user status in fields; the connect
 * callback then asks the device to bind, and the bind callback reads those same fields to save the
 * device or undo the bind through destroy. Outcomes reach callers mostly as RxBus EventMsg codes
 * rather than return values.
 */
package com.xf.ble_library.libs.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellelia.sdk.BleHelper;
import com.sellelia.sdk.ble.api.IBleConnectResultCallback;
import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.ble.api.IScanResultListener;
import com.sellelia.sdk.common.entity.ResponseBean;
import com.sdk.bean.BaseResponseBean;
import com.sdk.common.consts.ErrorCode;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.ConnectResultCallback;
import com.sdk.utils.BleHelpUtils;
import com.sdk.utils.GPBleHelper;
import com.xf.ble_library.libs.bean.B1DeviceDetailsBean;
import com.xf.ble_library.libs.bean.B1FileDetailsBean;
import com.xf.ble_library.libs.bean.BaseHardwareData;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.UserStatusBean;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBDevicesInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * b1工具类
 */
public class B1Utils {

    private static final String TAG = B1Utils.class.getSimpleName();

    /**
     * Holder class for the singleton: the JVM builds the instance once, when getInstance first
     * loads this holder, so no locking is written here.
     */
    private static class SingInstance {
        private static final B1Utils instance = new B1Utils();
    }

    public static B1Utils getInstance() {
        return SingInstance.instance;
    }


    /**
     * Gives three outcomes for one file query in getBleFileDetails: onResult for a parsed reply,
     * next when the device answered but reported failure, and err when the SDK call itself failed.
     */
    public interface FileDetailsCallback {
        void onResult(B1FileDetailsBean data);

//        需要下一个任务
        void next();

        void err();
    }

    /**
     * Receives the result of getBleDeviceDetails; onError gets either the SDK error code or the
     * reply's error string parsed as an int.
     */
    public interface DevicesDetailsCallback {

        void onResult(B1DeviceDetailsBean data);

        void onError(int errCode);
    }

    /**
     * 校验设备
     */
    public boolean checkDevices(BluetoothDevice device) {
        // TextUtils.isEmpty is true for both null and "", so a device that reports no name is
        // rejected before startsWith could throw on null.
        if (TextUtils.isEmpty(device.getName())) {
            return false;
        }

        // Match is by name prefix only, case-sensitive, against three fixed prefixes; the address
        // and scan record are not checked.
        return device.getName().startsWith("讯飞") || device.getName().startsWith("XFTJ")|| device.getName().startsWith("智慧");
    }

    public boolean isBleOpen() {
        // getDefaultAdapter returns null on hardware with no Bluetooth, so that case reads as "not
        // open" rather than throwing.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            return adapter.isEnabled();
        }
    }

    public boolean BleOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            // Returns true once enable() has been requested; the boolean that enable() returns is
            // not checked, so true does not mean the radio is on yet.
            adapter.enable();
            return true;
        }
    }

    public File getFileName(String fileName) {
        // String.replace swaps every "sbc" in the name, not only the extension; for example
        // "B1_a.sbc" becomes "<initPath>B1_a.wav".
        String savePath = FileUtils.getInstance().initPath() + fileName.replace("sbc", "wav");
        File file = new File(savePath);
        if (!file.exists()) {
            try {
                // Creates an empty file when none exists, so callers get a real file to write
                // into; on an exception it returns null, but a false return from createNewFile
                // still returns the File.
                file.createNewFile();
            } catch (Exception e) {
                LogUtil.d(TAG, "创建文件异常==" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    public File getGPFileName(String fileName) {
        // Same path rule as getFileName, but the file is neither checked nor created, so the
        // returned File may not exist on disk.
        String savePath = FileUtils.getInstance().initPath() + fileName.replace("sbc", "wav");
        return new File(savePath);
    }

    private final IScanResultListener resultListener = new IScanResultListener() {
        @Override
        public void onError(int errCode) {
            LogUtil.d(TAG, "扫描异常==" + errCode);
        }

        @Override
        public void onResult(BluetoothDevice device, int rssi, String scanRecord) {
            // Results arrive only while a listener is set; devices are keyed by address, so a
            // device seen again overwrites its entry, and the whole map is passed back on every
            // hit.
            if (listener != null) {
                map.put(device.getAddress(), device);
                listener.getDeviceList(map);
            }
        }
    };

    /**
     * 扫描B1设备
     */
    public void getBleDevice(Map<String, BluetoothDevice> map, GetBleDeviceListener listener) {
        // The caller's map is kept and filled in place, not copied; a later call replaces both the
        // map and the listener used by resultListener.
        this.map = map;
        this.listener = listener;
        // The scan starts on ThreadUtils' timer after a delay of 2000 as passed to
        // doOnThreadTimer; if startScan throws, the scan is stopped so it does not stay half
        // started.
        ThreadUtils.getInstance().doOnThreadTimer(new ThreadUtils.ThreadTask() {
            @Override
            public void doOnThread() {
                try {
                    BleHelper.getInstance().startScan(resultListener);
                } catch (Exception e) {
                    BleHelper.getInstance().stopScan();
                    LogUtil.d(TAG, "扫们偶现异常===" + e.getMessage());
                }
            }
        }, 2000);
    }

    public interface GetBleDeviceListener {
        void getDeviceList(Map<String, BluetoothDevice> map);
    }

    /**
     * These fields are shared across calls: map and listener are set by getBleDevice, while
     * connBle, userBean, statusBean and type are set by getBleConnect and read later by the
     * connect and bind callbacks.
     */
    private Map<String, BluetoothDevice> map;
    private GetBleDeviceListener listener;//扫描接口

    private BleDevicesBean connBle;
    private LoginBaseDataBean userBean;
    private UserStatusBean statusBean;

    private int type;

    /**
     * 连接成功 设置设备
     */

    private final BleResultCallback bindGPCallback = new BleResultCallback() {
        @Override
        public void onResult(BaseResponseBean response) {
            LogUtil.d(TAG, "绑定设备===" + response.toString());
            LogUtil.d(TAG, "绑定设备2===" + connBle.toString());
            // Type 4 bind reply: "000" means the device answered; the bind result itself is in the
            // JSON data's errCode, where 0 is success.
            if (response.getErrCode().equals("000")) {
                BaseHardwareData data = new Gson().fromJson(response.getData(), BaseHardwareData.class);
                // Gson returns null for null or empty JSON, and in that case no event is posted at
                // all.
                if (data != null) {
                    if (data.getErrCode() == 0) {
                        LogUtil.d(TAG, "绑定设备成功===");
                        // A bind without a usable user id cannot be stored per user, so event code
                        // 4 is posted and nothing is written.
                        if (userBean.getUserInfo() == null || TextUtils.isEmpty(userBean.getUserInfo().getId())) {
                            RxBus.getInstance().post(new EventMsg("", 4));
                            LogUtil.d(TAG, "绑定设备成功同步===用户数据异常");
                        } else {
                            // Inserts only when no row exists for this address and user id, so
                            // binding the same device again keeps a single row; event code 1 with
                            // the device text is posted either way.
                            if (DBDevicesInstance.getInstance().getDevicesDao().getByNameAndId(connBle.getAddress(), userBean.getUserInfo().getId()) == null) {
                                connBle.setLoginId(userBean.getUserInfo().getId());
                                DBDevicesInstance.getInstance().getDevicesDao().insertAll(connBle);
                                LogUtil.d(TAG, "绑定新设备成功===" + String.valueOf(connBle));
                            }
                            RxBus.getInstance().post(new EventMsg(connBle.toString(), 1));
                            LogUtil.d(TAG, "绑定设备成功同步===");
                        }
                    } else {
                        // ErrorCode.PROTO_OPT_ERR_USER_FAIL posts code 0, any other nonzero code
                        // posts -1; both then call destroy with type 2 to undo the bind and
                        // disconnect.
                        if (data.getErrCode() == ErrorCode.PROTO_OPT_ERR_USER_FAIL) {
                            RxBus.getInstance().post(new EventMsg(connBle.toString(), 0));
                            destroy(connBle, 2);
                        } else {
                            RxBus.getInstance().post(new EventMsg(connBle.toString(), -1));
                            destroy(connBle, 2);
                        }
                    }
                }
            } else {
                LogUtil.d(TAG, "绑定设备异常===" + response.getErrCode());
                RxBus.getInstance().post(new EventMsg("", 4));
            }
        }

        @Override
        public void onError(int errorCode) {
            RxBus.getInstance().post(new EventMsg("", 4));
        }
    };
    private final ConnectResultCallback connectGPCallback = new ConnectResultCallback() {
        @Override
        public void connect() {
            LogUtil.d(TAG, "延迟1stype==" + type);
            // The bind request waits for the ThreadUtils timer with 800 after the link comes up;
            // it reads statusBean's user id, which getBleConnect filled before connecting.
            ThreadUtils.getInstance().doOnThreadTimer(new ThreadUtils.ThreadTask() {
                @Override
                public void doOnThread() {
                    LogUtil.d(TAG, "连接设备1==" + connBle.toString());
                    GPBleHelper.getInstance().setDeviceBind(String.valueOf(statusBean.getUserId()), true, bindGPCallback);
                }
            }, 800);
        }

        @Override
        public void onError(int errorCode) {
            LogUtil.d(TAG, "连接失败==" + errorCode);

            // Any connect failure, for either device kind, posts event code 5, the same code
            // getBleConnect posts when no user is cached.
            RxBus.getInstance().post(new EventMsg("", 5));
        }
    };


    /**
     * 连接成功 设置设备
     */

    private final IResponseResultCallback bindB1Callback = new IResponseResultCallback() {
        @Override
        public void onResult(ResponseBean response) {
            LogUtil.d(TAG, "绑定设备===" + response.toString());
            LogUtil.d(TAG, "绑定设备2===" + connBle.toString());
            // Type 1 bind reply, handled like bindGPCallback: "000" means a reply, then the JSON
            // errCode 0 means bound.
            if (response.getErrCode().equals("000")) {
                BaseHardwareData data = new Gson().fromJson(response.getData(), BaseHardwareData.class);
                if (data != null) {
                    if (data.getErrCode() == 0) {
                        LogUtil.d(TAG, "绑定设备成功===");
                        if (userBean.getUserInfo() == null || TextUtils.isEmpty(userBean.getUserInfo().getId())) {
                            RxBus.getInstance().post(new EventMsg("", 4));
                            LogUtil.d(TAG, "绑定设备成功同步===用户数据异常");
                        } else {
                            if (DBDevicesInstance.getInstance().getDevicesDao().getByNameAndId(connBle.getAddress(), userBean.getUserInfo().getId()) == null) {
                                connBle.setLoginId(userBean.getUserInfo().getId());
                                DBDevicesInstance.getInstance().getDevicesDao().insertAll(connBle);
                                LogUtil.d(TAG, "绑定新设备成功===" + String.valueOf(connBle));
                            }
                            RxBus.getInstance().post(new EventMsg(connBle.toString(), 1));
                            LogUtil.d(TAG, "绑定设备成功同步===");
                        }
                    } else {
                        // Here the literal 32012 selects event code 0, in the place where the type
                        // 4 path uses ErrorCode.PROTO_OPT_ERR_USER_FAIL; other codes post -1, and
                        // both cases unbind through destroy.
                        if (data.getErrCode() == 32012) {
                            RxBus.getInstance().post(new EventMsg(connBle.toString(), 0));
                            destroy(connBle, 2);
                        } else {
                            RxBus.getInstance().post(new EventMsg(connBle.toString(), -1));
                            destroy(connBle, 2);
                        }
                    }
                }
            } else {
                LogUtil.d(TAG, "绑定设备异常===" + response.getErrCode());
                RxBus.getInstance().post(new EventMsg("", 4));
            }
        }

        @Override
        public void onError(int i) {
            RxBus.getInstance().post(new EventMsg("", 4));
            LogUtil.d(TAG, "绑定设备异常" + i);
        }
    };

    private final IBleConnectResultCallback connectB1Callback = new IBleConnectResultCallback() {
        @Override
        public void connected() {
            LogUtil.d(TAG, "延迟1stype==" + type);
            // After the B1 link is up, the bind request is delayed by the same 800 timer value,
            // and its reply goes to bindB1Callback.
            ThreadUtils.getInstance().doOnThreadTimer(new ThreadUtils.ThreadTask() {
                @Override
                public void doOnThread() {
                    LogUtil.d(TAG, "连接设备1==" + connBle.toString());
                    BleHelper.getInstance().setDeviceBind(String.valueOf(statusBean.getUserId()), true, bindB1Callback);
                }
            }, 800);
        }

        @Override
        public void onError(int errCode) {
            LogUtil.d(TAG, "连接失败==" + errCode);

            RxBus.getInstance().post(new EventMsg("", 5));
        }
    };


    /**
     * 连接设备
     */

    public void getBleConnect(BleDevicesBean bleDevicesBean, int type) {
        // These fields must be set before connect is called, because the callbacks read connBle
        // and statusBean when the device answers.
        this.connBle = bleDevicesBean;
        this.type = type;
        LogUtil.d(TAG, "连接设备==" + bleDevicesBean.toString());
        // statusBean is read from the cache but not null-checked; only userBean is checked below.
        statusBean = CacheManager.getInstance().getUserSituation();
        userBean = CacheManager.getInstance().getUser();
        if (userBean != null) {
            // bleType 1 connects through BleHelper and bleType 4 through BleHelpUtils; any other
            // bleType makes no call and posts no event.
            if (bleDevicesBean.getBleType() == 1) {
                BleHelper.getInstance().removeBleConnectResultCallback();
                BleHelper.getInstance().connect(bleDevicesBean.getAddress(), connectB1Callback);
            } else if (bleDevicesBean.getBleType() == 4) {
                // Before a type 4 connect, BleHelper's connect callback is removed, so a late B1
                // connection result cannot fire connectB1Callback.
                BleHelper.getInstance().removeBleConnectResultCallback();
                BleHelpUtils.getInstance().connect(bleDevicesBean.getAddress(), connectGPCallback);
            }
        } else {
            RxBus.getInstance().post(new EventMsg("", 5));
        }
    }

    /**
     * 设置设备时间
     */
    public void setB1Time(int type) {
        if (type == 1) {
            BleHelper.getInstance().setDeviceTime(new IResponseResultCallback() {
                @Override
                public void onResult(ResponseBean response) {
                    LogUtil.d(TAG, "设置B1系统时间==" + response.toString());
                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "设置B1系统时间异常==" + errorCode);
                }
            });
        } else if (type == 4) {
            // For type 4 the time and the file split of 240 are sent one after the other without
            // waiting for the first reply; both results are only logged.
            GPBleHelper.getInstance().setDeviceTime(new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "设置工牌系统时间==" + response.toString());
                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "设置工牌系统时间异常==" + errorCode);
                }
            });
            GPBleHelper.getInstance().setFileSplit(240, new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "设置设备关分割结果===" + response.toString());
                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "设置设备关分割===onError" + errorCode);
                }
            });
        }
    }

    /**
     * 获取设备信息
     */
    public void getBleDeviceDetails(DevicesDetailsCallback callback, int type) {
        // Type 1 and type 4 replies both go through getDeviceInfo, so their handling cannot drift
        // apart; any other type does nothing and no callback fires.
        if (type == 1) {
            BleHelper.getInstance().getDeviceInfo(new IResponseResultCallback() {
                @Override
                public void onResult(ResponseBean bean) {
                    LogUtil.d(TAG, "获取B1设备信息=" + bean.toString());
                    getDeviceInfo(callback, bean.isSucc(), bean.getData(), bean.getErrCode());
                }

                @Override
                public void onError(int errCode) {
                    if (callback != null) {
                        callback.onError(errCode);
                    }
                }
            });
        } else if (type == 4) {
            GPBleHelper.getInstance().getDeviceInfo(new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "获取工牌设备信息=" + response.toString());
                    getDeviceInfo(callback, response.isSucc(), response.getData(), response.getErrCode());
                }

                @Override
                public void onError(int errCode) {
                    if (callback != null) {
                        callback.onError(errCode);
                    }
                }
            });
        }
    }

    private void getDeviceInfo(DevicesDetailsCallback callback, boolean succ, String data, String errCode) {
        // An unsuccessful reply posts event code 7 and passes errCode through Integer.parseInt,
        // which throws NumberFormatException if the string is not numeric.
        if (!succ) {
            RxBus.getInstance().post(new EventMsg("", 7));
            if (callback != null) {
                callback.onError(Integer.parseInt(errCode));
            }
        } else {
            B1DeviceDetailsBean bean = new Gson().fromJson(data, B1DeviceDetailsBean.class);
            // A recSta of 1 in the device details also posts event code 9; the callback still gets
            // the bean.
            if (bean.getRecSta() == 1) {
                RxBus.getInstance().post(new EventMsg("", 9));
            }
            if (callback != null) {
                callback.onResult(bean);
            }
        }
    }

    public String getAddressNew(String addressA) {
        //每两位之间插入冒号
        String colonSeparated = addressA.replaceAll("(.{2})", ":$1").substring(1);


        LogUtil.d(TAG, "添加：==" + colonSeparated);

        //按冒号拆分
        List<String> list = Arrays.asList(colonSeparated.split(":"));
        //然后倒叙显示
        Collections.reverse(list);
        //转String
        StringBuilder stringBuilder = new StringBuilder();
        for (String string : list) {
            stringBuilder.append(string);
        }
        //再添加冒号加强可读性
        String str = stringBuilder.toString().replaceAll("(.{2})", ":$1").substring(1);
        LogUtil.d(TAG, "str2=" + str);
        return str;
    }

    public String getB1FileName(String fileName) {
        // Maps a local name back to the device name, for example "B1_rec.wav" to "rec.sbc"; like
        // all String.replace calls, every match in the name is replaced.
        return fileName.replace("wav", "sbc").replace("B1_", "");
    }

    public String getGPFileNameNew(String fileName) {
        // Same mapping for the "GP_" prefix, for example "GP_rec.wav" to "rec.sbc".
        return fileName.replace("wav", "sbc").replace("GP_", "");
    }

    /**
     * 获取音频文件详情
     */
    public void getBleFileDetails(String name, FileDetailsCallback callback, int type) {
        LogUtil.d(TAG, "文件名==" + name);
        // Only type 1 uses BleHelper; every other type, not only 4, falls to GPBleHelper below.
        if (type == 1) {
            BleHelper.getInstance().getOneFileInfo(name, new IResponseResultCallback() {
                @Override
                public void onResult(ResponseBean response) {
                    LogUtil.d(TAG, "获取B1 单个音频文件详情" + response.toString());
                    if (response.isSucc()) {
                        B1FileDetailsBean bean = new Gson().fromJson(response.getData(), B1FileDetailsBean.class);
                        // If the data parses to null, no callback fires, so a caller waiting on
                        // next or err gets no signal.
                        if (bean != null) {
                            if (callback != null) {
                                callback.onResult(bean);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.next();
                        }
                        LogUtil.d(TAG, "获取B1单个音频文件详情异常" + response.getErrCode());
                    }
                }

                @Override
                public void onError(int i) {
                    if (callback != null) {
                        callback.err();
                    }
                    LogUtil.d(TAG, "获取B1单个音频文件详情异常" + i);
                }
            });
        } else {
            GPBleHelper.getInstance().getOneFileInfo(name, new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "获取工牌 单个音频文件详情" + response.toString());
                    if (response.isSucc()) {
                        B1FileDetailsBean bean = new Gson().fromJson(response.getData(), B1FileDetailsBean.class);
                        if (bean != null) {
                            if (callback != null) {
                                callback.onResult(bean);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.next();
                        }
                        LogUtil.d(TAG, "获取工牌单个音频文件详情异常" + response.getErrCode());
                    }
                }

                @Override
                public void onError(int i) {
                    if (callback != null) {
                        callback.err();
                    }
                    LogUtil.d(TAG, "获取工牌单个音频文件详情异常" + i);
                }
            });
        }
    }

    /**
     * 设置设备关机时间
     */
    public void setB1ShutdownTime(int type) {
        if (type == 4) {
            // Both device kinds are sent the same shutdown value of 540; the type 1 call runs
            // through ThreadUtils.doOnThread, while the type 4 call is made on the caller's
            // thread.
            GPBleHelper.getInstance().setShutdownTime(540, new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "设置工牌设备关机时间===" + response.toString());
                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "设置工牌设备关机时间异常===" + errorCode);
                }
            });
        } else if (type == 1) {
            ThreadUtils.getInstance().doOnThread(new ThreadUtils.ThreadTask() {
                @Override
                public void doOnThread() {
                    BleHelper.getInstance().setShutdownTime(540, new IResponseResultCallback() {
                        @Override
                        public void onResult(ResponseBean response) {
                            LogUtil.d(TAG, "设置B1设备关机时间===" + response.toString());
                        }

                        @Override
                        public void onError(int i) {
                            LogUtil.d(TAG, "设置B1设备关机时间异常===" + i);
                        }
                    });
                }
            });
        }
    }

    /**
     * 删除
     */
    public void deleteFile(long fileId, int type) {
        // Posts event code 22 and nothing else; no device or database call is made.
        RxBus.getInstance().post(new EventMsg("", 22));
    }

    /**
     * 录音笔删除
     */
    public void deleteRecord(String fileName, int type) {
        LogUtil.d(TAG, "删除短音频文件文件名==" + fileName);
        LogUtil.d(TAG, "删除短音频文件类型==" + type);
        // Empty or null names end the call here; deleteDeviceFile relies on this when a name has
        // neither prefix.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // Both SDKs take a list of names, so the single name is wrapped in a one-element list.
        List<String> list = new ArrayList<>();
        list.add(fileName);
        if (type == 1) {
            BleHelper.getInstance().deleteFiles(list, new IResponseResultCallback() {
                @Override
                public void onResult(ResponseBean response) {
                    LogUtil.d(TAG, "删除B1音频文件详情成功===" + response);

                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "删除B1音频文件详情异常" + errorCode);


                }
            });
        } else if (type == 4) {
            GPBleHelper.getInstance().deleteFiles(list, new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "删除工牌短音频文件详情成功===" + response);

                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "删除工牌音频文件详情异常" + errorCode);


                }
            });
        }
    }

    /**
     * 音频文件删除
     */

    public void deleteDeviceFile(AudioFileBean bean){
        int deviceType= 0;
        String fileNameStr= null;
        // The local name prefix decides the device kind: "B1_" means type 1, "GP_" means type 4;
        // anything else leaves type 0 and a null name, so deleteRecord does nothing.
        if (bean.getFileName().startsWith("B1_")){
            deviceType = 1;
            fileNameStr= B1Utils.getInstance().getB1FileName(bean.getFileName());
        }else if (bean.getFileName().startsWith("GP_")){
            deviceType = 4;
            fileNameStr= B1Utils.getInstance().getGPFileNameNew(bean.getFileName());
        }
        B1Utils.getInstance().deleteRecord(fileNameStr,deviceType);
    }

    /**
     * 解绑并断开设备
     */
    public void destroy(BleDevicesBean mDevicesBean, int type1) {
        // A null device returns at once; the bind callbacks pass connBle here, and that field is
        // set before every connect.
        if (mDevicesBean == null) {
            return;
        }
        // Reads its own statusBean from the cache, separate from the field, so unbinding works
        // without a prior getBleConnect.
        UserStatusBean statusBean = CacheManager.getInstance().getUserSituation();
        if (mDevicesBean.getBleType() == 4) {
            GPBleHelper.getInstance().setDeviceBind(String.valueOf(statusBean.getUserId()), false, new BleResultCallback() {
                @Override
                public void onResult(BaseResponseBean response) {
                    LogUtil.d(TAG, "解绑设备===" + response.toString());
                    // On "000" the database row for this address is removed, and both helpers are
                    // disconnected, which ends the link whichever SDK opened it; event code 2
                    // carries type1 as its text.
                    if (response.getErrCode().equals("000")) {
                        LogUtil.d(TAG, "解绑设备设备成功===");
                        DBDevicesInstance.getInstance().getDevicesDao().deleteByName(mDevicesBean.getAddress());
                        BleHelper.getInstance().disconnect();
                        BleHelpUtils.getInstance().disconnect();
                        RxBus.getInstance().post(new EventMsg(type1 + "", 2));
                    } else {
                        LogUtil.d(TAG, "工牌解绑设备设备异常===");
                        UIUtils.showToast("解绑智慧工牌异常:" + response.getErrCode());
                    }

                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "工牌绑定设备异常" + errorCode);
                    UIUtils.showToast("解绑智慧工牌异常" + errorCode);
                }
            });
        } else if (mDevicesBean.getBleType() == 1) {
            BleHelper.getInstance().setDeviceBind(String.valueOf(statusBean.getUserId()), false, new IResponseResultCallback() {
                @Override
                public void onResult(ResponseBean response) {
                    // The B1 path disconnects only BleHelper; a failed reply shows a toast with
                    // the error code and leaves the database row in place.
                    if (response.getErrCode().equals("000")) {
                        LogUtil.d(TAG, "B1解绑设备设备成功===");
                        DBDevicesInstance.getInstance().getDevicesDao().deleteByName(mDevicesBean.getAddress());
                        BleHelper.getInstance().disconnect();
                        RxBus.getInstance().post(new EventMsg(type1 + "", 2));
                    } else {
                        LogUtil.d(TAG, "B1解绑设备设备异常===");
                        UIUtils.showToast("解绑B1录音笔异常:" + response.getErrCode());
                    }
                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "B1绑定设备异常" + errorCode);
                    UIUtils.showToast("解绑录音设备异常" + errorCode);
                }
            });
        }

    }
}
