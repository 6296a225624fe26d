/*
 * Runs timed Bluetooth device scans from a process-wide singleton and matches what is seen against
 * the devices bound to the logged-in account. autoScan asks the server for bound devices and then,
 * on each timer tick, filters the scanned devices. It connects to the first one that is both
 * stored locally for this user and bound on the server. getBleDevice instead reports the filtered
 * scan map to a listener on each tick. The two timers are separate Disposables, and uDevices, the
 * account's bound-device list, is shared by both and exposed through getuDevices.
 */
package com.xf.ble_library.libs.utils;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.sellelia.sdk.BleHelper;
import com.sdk.utils.BleHelpUtils;
import com.xf.ble_library.libs.bean.BindDeviceBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBDevicesInstance;
import com.xf.ble_library.libs.interfaceView.GetBleDevicesListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ScanUtils {
    private static final String TAG = ScanUtils.class.getSimpleName();
    private Disposable disposable;
    private Disposable disposableGet;
    private List<BindDeviceBean> uDevices = new ArrayList<>();


    /**
     * Keeps only devices that B1Utils.checkDevices accepts and assigns a type from the name
     * prefix, using 1, 2 or 4 for the three known prefixes and 3 for anything else. Results are
     * keyed by address, so one address yields one entry.
     */
    private Map<String, BleDevicesBean> getBleList(Map<String, BluetoothDevice> bleDevices) {
        Map<String, BleDevicesBean> mapBle = new HashMap<>();
        for (Map.Entry<String, BluetoothDevice> entry : bleDevices.entrySet()) {
            BluetoothDevice bleValue = entry.getValue();
            boolean isXfBle = B1Utils.getInstance().checkDevices(entry.getValue());
            if (isXfBle) {
                BleDevicesBean deviceBean = new BleDevicesBean();
                if (bleValue.getName().startsWith("讯飞")) {
                    deviceBean.setBleType(1);
                } else if (bleValue.getName().startsWith("XFTJ")) {
                    deviceBean.setBleType(2);
                } else if (bleValue.getName().startsWith("智慧")) {
                    deviceBean.setBleType(4);
                } else {
                    deviceBean.setBleType(3);
                }
                deviceBean.setAddress(bleValue.getAddress());
                deviceBean.setName(bleValue.getName());
                mapBle.put(deviceBean.getAddress(), deviceBean);
            }
        }
        return mapBle;
    }

    /**
     * Holder class, so the instance is created lazily on the first getInstance call.
     */
    private static class SingInstance {
        private static final ScanUtils instance = new ScanUtils();
    }

    public static ScanUtils getInstance() {
        return SingInstance.instance;
    }

    //获取当前账号的数据
    private List<BindDeviceBean> getUserBindData(List<BindDeviceBean> datas) {
        // Keeps, in order, the bound entries whose salesId equals the current user's login name.
        // It reads the cached user without a null check.
        LoginBaseDataBean userBean = CacheManager.getInstance().getUser();
        List<BindDeviceBean> uData = new ArrayList<>();
        for (BindDeviceBean data : datas) {
            if (data.getSalesId().equals(userBean.getUserInfo().getLoginName())) {
                uData.add(data);
            }
        }
        return uData;
    }

    /**
     * Walks the addresses in set order, stopping at the first one that can be connected.
     * list.get(0) runs before any size check, so callers must pass a non-empty set, as autoScan
     * does.
     */
    private void intentService(Set<String> addresses, List<BindDeviceBean> datas) {
        List<String> list = new ArrayList<>(addresses);
        LoginBaseDataBean userBean = CacheManager.getInstance().getUser();
        if (userBean == null || userBean.getUserInfo() == null || TextUtils.isEmpty(userBean.getUserInfo().getId()))
            return;
        boolean isFlag = true;
        int a = 0;
        while (isFlag) {
            String address = list.get(a);
            // Looks up this address in the local database for the current user id. When no record
            // exists, the walk moves on.
            BleDevicesBean bleDevicesBean = DBDevicesInstance.getInstance().getDevicesDao().getByNameAndId(address, userBean.getUserInfo().getId());
            if (bleDevicesBean != null) {
                BindDeviceBean fdata = null;
                for (BindDeviceBean devicesBean : datas) {
                    // Matches the stored name against the server device names. If several match,
                    // the last one wins.
                    if (bleDevicesBean.getName().equals(devicesBean.getDeviceName())) {
                        fdata = devicesBean;
                    }
                }
                // The stored device is no longer bound on the server, so its record is removed
                // with deleteByName and the walk continues.
                if (fdata == null) {
                    a++;
                    isFlag = a < list.size();
                    DBDevicesInstance.getInstance().getDevicesDao().deleteByName(bleDevicesBean.getAddress());
                } else {
                    // Scanning stops before B1Utils connects to the matched device, and the loop
                    // ends.
                    BleHelper.getInstance().stopScan();
                    B1Utils.getInstance().getBleConnect(bleDevicesBean, 1);
                    isFlag = false;
                }

            } else {
                a++;
                isFlag = a < list.size();
            }
        }

    }


    public void autoScan() {
        // A one-element array lets the scan callback replace the map that the timer reads on later
        // ticks.
        Map<String, BluetoothDevice>[] mapBle = new Map[]{new HashMap<>()};
        // Disposes any earlier automatic timer first, so only one runs at a time.
        stopAutoScan();
        //从服务器获取绑定自己的设备
        BleNetUtils.getInstance().getBindDevices();
        // Ticks start at 0, 3 s after subscribing, then come every 6 s on the main thread. Tick
        // 30, at 3000 + 30 * 6000 = 183,000 ms, stops the scan.
        disposable = Observable.interval(3000, 6000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        boolean isComplete = aLong >= 30;
                        LogUtil.d(TAG, "首页扫描设备次数" + aLong);
                        if (isComplete) {
                            stopAutoScan();
                            return;
                        }
                        // If the server list is still empty at a tick, for example before
                        // getBindDevices has answered, the whole automatic scan stops. It also
                        // stops when none of the bound devices belong to this login.
                        if (BleNetUtils.getInstance().getBindDevicesList().size() != 0) {
                            uDevices = getUserBindData(BleNetUtils.getInstance().getBindDevicesList());
                            if (uDevices.size() > 0) {
                                Map<String, BleDevicesBean> map = getBleList(mapBle[0]);
                                Set<String> addresses = map.keySet();
                                LogUtil.d(TAG, "首页扫描设备列表==" + map.size());
                                // Connecting is only attempted when at least one recognised device
                                // has been scanned.
                                if (addresses.size() > 0) {
                                    intentService(addresses, uDevices);
                                }
                            } else {
                                stopAutoScan();
                            }
                        } else {
                            stopAutoScan();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d(TAG, "异常==" + throwable.getMessage());
                    }
                });
        // Starts the device scan, and each callback swaps in the latest device map for the next
        // tick.
        B1Utils.getInstance().getBleDevice(mapBle[0], new B1Utils.GetBleDeviceListener() {
            @Override
            public void getDeviceList(Map<String, BluetoothDevice> bleDevices) {
                mapBle[0] = bleDevices;
            }
        });
    }


    public void getBleDevice(GetBleDevicesListener get) {

        LogUtil.d(TAG, "手动扫描发送次数==GetBleDevicesListener");
        Map<String, BluetoothDevice>[] mapBle = new Map[]{new HashMap<>()};
        // First tick at 3 s, then every 5 s. Tick 36, at 3000 + 36 * 5000 = 183,000 ms, stops it.
        // As in autoScan, an earlier manual timer is cancelled first.
        if (null != disposableGet) {
            disposableGet.dispose();
        }
        disposableGet = Observable.interval(3000, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d(TAG, "异常1===" + throwable.getMessage());

                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtil.d(TAG, "手动扫描发送次数==" + aLong);
                        if (aLong >= 36) {
                            stopHandScan();
                            return;
                        }
                        // With a null listener the timer still runs its 36 ticks but reports
                        // nothing.
                        if (get != null) {
                            uDevices = getUserBindData(BleNetUtils.getInstance().getBindDevicesList());
                            Map<String, BleDevicesBean> map = getBleList(mapBle[0]);
                            get.getBleDevices(map);
                            // Clears the map held now after reporting, so the next report holds
                            // only devices added to it since this one.
                            mapBle[0].clear();

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d(TAG, "异常2===" + throwable.getMessage());
                        
                    }
                });
        B1Utils.getInstance().getBleDevice(mapBle[0], new B1Utils.GetBleDeviceListener() {
            @Override
            public void getDeviceList(Map<String, BluetoothDevice> bleDevices) {
                mapBle[0] = bleDevices;
            }
        });

    }

    public List<BindDeviceBean> getuDevices() {
        return uDevices;
    }

    /**
     * Also stops the shared BleHelper scan, which the manual timer's scan depends on too.
     */
    public void stopAutoScan() {
        LogUtil.d(TAG, "取消自动业务");
        if (null != disposable) {
            disposable.dispose();
            disposable = null;

        }
        BleHelper.getInstance().stopScan();
    }

    public void stopHandScan() {
        LogUtil.d(TAG, "取消手动业务");
        if (null != disposableGet) {
            disposableGet.dispose();
            disposableGet = null;
        }
        BleHelper.getInstance().stopScan();
    }

    /**
     * Disposes both timers, then stops scanning in both BleHelper and BleHelpUtils.
     */
    public void stopScan() {
        LogUtil.d(TAG, "取消业务");
        if (null != disposable) {
            disposable.dispose();
            disposable = null;

        }
        if (null != disposableGet) {
            disposableGet.dispose();
            disposableGet = null;
        }

        BleHelper.getInstance().stopScan();
        BleHelpUtils.getInstance().stopScan();
    }


}
