/*
 * Bottom dialog that walks through finding and connecting a Bluetooth device by switching between
 * five panels: scan spinner, not-found, device list, connecting, and device status. Each state
 * method shows one panel and hides the others. Callers drive it through B1ConnectStatusListener: a
 * list tap calls connect, the close button calls destroy, and show() asks for a scan when scanning
 * is allowed. setConnect records the device and requests its details from B1Utils, whose result
 * fills storage, SN, recording state and battery. Two self-restarting rotation animators drive the
 * spinners and are stopped on dismiss.
 */
package com.xf.ble_library.libs.widget.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.common.consts.ErrorCode;
import com.xf.ble_library.R;
import com.xf.ble_library.libs.adapter.DeviceAdapter;
import com.xf.ble_library.libs.bean.B1DeviceDetailsBean;
import com.xf.ble_library.libs.bean.BindDeviceBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.interfaceView.B1ConnectStatusListener;
import com.xf.ble_library.libs.utils.B1Utils;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备/修改设备状态弹窗
 */
public class B1ConnectStatusDialog extends CommonDialog {
    private static final String TAG = B1ConnectStatusDialog.class.getSimpleName();
    private LinearLayout ll_scan, ll_connect, ll_show;
    private TextView tv_scan_tip, tv_devices_tip, tv_devices_nc, tv_devices_sn, tv_devices_name, tv_tittle;
    private TextView tv_battery;
    private ImageView iv_scan, iv_connect, iv_connect_new, iv_battery;
    private B1ConnectStatusListener listener;
    private Button bt_close;
    private LinearInterpolator lin;
    /**
     * When true the scan spinner is not restarted after it ends; setShow sets it before
     * cancelling, and scan clears it.
     */
    private boolean isStop;
    /**
     * Whether show() should ask the listener to start a scan; only setCanScan writes it.
     */
    private boolean isScan;
    /**
     * Layout tip text kept so scan() can restore it after setShow replaced it.
     */
    private CharSequence scanTip;
    private RecyclerView rv_scan;
    /**
     * Backing list shared with the adapter; setList refills this same instance so the adapter
     * keeps seeing it.
     */
    private List<BleDevicesBean> list;
    private DeviceAdapter adapter;
    /**
     * Set only by setConnect; setShowStatus reads its alias or name and does nothing while it is
     * null.
     */
    private BleDevicesBean connectDevice;
    //连接中动画
    private ObjectAnimator animator;
    //扫描动画
    private ObjectAnimator scanAnimator;
    /**
     * Static, so the debounce window is shared by every instance of this dialog.
     */
    private static long lastClickTime;

    // 500ms内的重复点击视为快速点击，此时不更新上次点击时间
    private static synchronized boolean isFastClick() {
        boolean flag = true;
        long current = System.currentTimeMillis();
        // With a last click stored at 1000 ms, a click at 1300 counts as fast and leaves 1000
        // stored, and one at 1600 passes and stores 1600; the first click passes because the field
        // starts at 0.
        if (current - lastClickTime >= 500) {
            flag = false;
            lastClickTime = current;
        }
        return flag;
    }

    public B1ConnectStatusDialog(Context context) {
        super(context);
        // This runs after the superclass constructor has already called initView, so initView must
        // not start any animation that uses it.
        lin = new LinearInterpolator();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_devices_connect_status;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        tv_scan_tip = (TextView) findViewById(R.id.tv_scan_tip);
        scanTip = tv_scan_tip.getText();
        tv_tittle = (TextView) findViewById(R.id.tv_tittle);
        rv_scan = (RecyclerView) findViewById(R.id.rv_scan);
        rv_scan.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        adapter = new DeviceAdapter(getContext(), list);
        rv_scan.setAdapter(adapter);
        // Row taps are forwarded to listener.connect; with no listener set the tap is dropped.
        adapter.setListener(new DeviceAdapter.BleConnectListener() {
            @Override
            public void getAddress(BleDevicesBean bean) {
                if (listener != null) {
                    listener.connect(bean);
                }
            }
        });
        ll_connect = (LinearLayout) findViewById(R.id.ll_connect);
        tv_devices_name = (TextView) findViewById(R.id.tv_devices_name);
        iv_connect = (ImageView) findViewById(R.id.iv_connect);
        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        iv_connect_new = (ImageView) findViewById(R.id.iv_connect_new);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_devices_tip = (TextView) findViewById(R.id.tv_devices_tip);
        tv_devices_nc = (TextView) findViewById(R.id.tv_devices_nc);
        tv_devices_sn = (TextView) findViewById(R.id.tv_devices_sn);
        bt_close = (Button) findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close action is debounced, so a double tap calls destroy() once.
                if (isFastClick()) {
                    return;
                }
                if (listener != null) {
                    listener.destroy();
                }
            }
        });
    }


    public void setListener(B1ConnectStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 搜索中
     *
     * @param isScan
     */
    public void scan(boolean isScan) {
        setCanScan(isScan);
        tv_tittle.setVisibility(View.GONE);
        ll_scan.setVisibility(View.VISIBLE);
        rv_scan.setVisibility(View.GONE);
        ll_connect.setVisibility(View.GONE);
        ll_show.setVisibility(View.GONE);
        iv_scan.setImageResource(R.mipmap.icon_scan);
        tv_scan_tip.setText(scanTip);
        // Cleared before the new animator starts, so its end callback keeps restarting the spin.
        isStop = false;
        if (scanAnimator != null) {
            // Listeners are removed before cancelling so the old animator's end callback cannot
            // start a second spinner beside the new one.
            scanAnimator.removeAllListeners();
            scanAnimator.cancel();
            scanAnimator = null;
        }
        setScanAnimator(iv_scan);
    }

    public void setShow() {
        tv_tittle.setVisibility(View.GONE);
        ll_scan.setVisibility(View.VISIBLE);
        rv_scan.setVisibility(View.GONE);
        ll_connect.setVisibility(View.GONE);
        ll_show.setVisibility(View.GONE);
        // The flag must be set before cancel: a cancel also reaches onAnimationEnd, which restarts
        // the spin unless isStop is true, since the listener is still attached here.
        isStop = true;
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        iv_scan.setImageResource(R.mipmap.icon_scan_un);
        tv_scan_tip.setText("未检测到设备");
    }

    public void setList(List<BleDevicesBean> list, List<BindDeviceBean> list1) {
        tv_tittle.setVisibility(View.VISIBLE);
        ll_scan.setVisibility(View.GONE);
        rv_scan.setVisibility(View.VISIBLE);
        ll_connect.setVisibility(View.GONE);
        ll_show.setVisibility(View.GONE);
        LoginBaseDataBean userBean = CacheManager.getInstance().getUser();
        for (BleDevicesBean b : list) {
            LogUtil.d(TAG, "设备列表==" + b);
        }
        // Devices are matched to bound devices by exact name. A match copies the alias into the
        // caller's bean and marks it configurable only when the bound sales id equals the current
        // login name. If several bound entries match, the last one wins.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list1.size(); j++) {
                if (list.get(i).getName().equals(list1.get(j).getDeviceName())) {
                    list.get(i).setAliasName(list1.get(j).getDeviceAliasName());
                    boolean b = list1.get(j).getSalesId().equals(userBean.getUserInfo().getLoginName());
                    list.get(i).setConfigNet(b);
                }
            }
        }
        // Clear plus addAll keeps the adapter's list instance, and notifyDataSetChanged then
        // rebinds every row.
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 连接中
     *
     * @param connectDevice
     */
    public void connectIng(BleDevicesBean connectDevice) {
        tv_tittle.setVisibility(View.GONE);
        ll_scan.setVisibility(View.GONE);
        rv_scan.setVisibility(View.GONE);
        ll_connect.setVisibility(View.VISIBLE);
        String bleName = "";
        // A null or empty alias falls back to the device name, the same choice setShowStatus
        // makes.
        if (!TextUtils.isEmpty(connectDevice.getAliasName())) {
            bleName = connectDevice.getAliasName();
        } else {
            bleName = connectDevice.getName();
        }
        // Besides setting the text, setConnectName restarts the connecting spinner on iv_connect.
        setConnectName(bleName);
        ll_show.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // Scanning is requested only once the dialog is on screen, and only when a listener exists
        // and the last state call allowed scanning.
        super.show();
        if (listener != null && isScan) {
            listener.startScan();
        }
    }

    /**
     * 获取设备详情
     *
     * @param typeId
     */
    public void setStatus(int typeId) {
        // The catch only covers failures thrown while starting the request; request errors arrive
        // through onError.
        try {
            B1Utils.getInstance().getBleDeviceDetails(new B1Utils.DevicesDetailsCallback() {
                @Override
                public void onResult(B1DeviceDetailsBean bean) {
                    showStatus(bean);
                }

                @Override
                public void onError(int errorCode) {
                    // Types 1 and 4 each get their own toast text; any other type shows no toast.
                    if (typeId == 1) {
                        UIUtils.showToast("获取B1设备信息异常" + errorCode);
                    } else if (typeId == 4) {
                        UIUtils.showToast("获取工牌设备信息异常" + errorCode);
                    }
                    // A disconnect is also broadcast on RxBus as an EventMsg of type 5, after any
                    // toast.
                    if (errorCode == ErrorCode.ERROR_BLE_DISCONNECTED) {
                        RxBus.getInstance().post(new EventMsg("", 5));
                    }
                }
            }, typeId);

        } catch (Exception e) {
            LogUtil.d(TAG, "弹窗获取数据异常");
        }
    }

    private void showStatus(B1DeviceDetailsBean bean) {
        ll_show.setVisibility(View.VISIBLE);
        iv_connect_new.setVisibility(View.GONE);
        tv_devices_nc.setText("存储空间：" + UIUtils.byteToUnit(bean.getDiskFree()));
        tv_devices_sn.setText("SN：" + bean.getSn());
        closeAnimator();
        // recSta 1 maps to status 1 (the recording tip), and any other value maps to status 2 (the
        // connected tip).
        if (bean.getRecSta() != 1) {
            setShowStatus(2);
        } else {
            setShowStatus(1);
        }
        setBettry(bean.getBatLevel());
    }

    /**
     * 连接成功
     *
     * @param canScan
     * @param bleName
     */
    public void setSuccessName(boolean canScan, String bleName, long freespace, String sn) {
        // Unlike setConnect, this fills the status panel straight from the arguments and hides the
        // close button, without touching the animators or connectDevice.
        setCanScan(canScan);
        tv_tittle.setVisibility(View.GONE);
        ll_scan.setVisibility(View.GONE);
        rv_scan.setVisibility(View.GONE);
        ll_connect.setVisibility(View.GONE);
        ll_show.setVisibility(View.VISIBLE);
        bt_close.setVisibility(View.GONE);
        tv_devices_tip.setText(bleName + "已连接");
        tv_devices_nc.setText("存储空间：" + UIUtils.byteToUnit(freespace));
        tv_devices_sn.setText("SN：" + sn);
    }

    /**
     * 当前状态
     *
     * @param status
     */
    public void setShowStatus(int status) {
        if (connectDevice != null) {
            String bleName = "";
            if (!TextUtils.isEmpty(connectDevice.getAliasName())) {
                bleName = connectDevice.getAliasName();
            } else {
                bleName = connectDevice.getName();
            }
            // Only status 1 shows the recording tip; every other value, including 2 from
            // showStatus, shows the connected tip.
            if (status != 1) {
                tv_devices_tip.setText(bleName + "已连接");
            } else {
                tv_devices_tip.setText(bleName + "录音中");
            }
        }
    }

    /**
     * 更新电量
     *
     * @param text
     */
    public void setBettry(int text) {
        // The nested checks pick one icon per band of ten. Values of 10 or below, negatives
        // included, use the 10 icon; 11 to 20 use the 20 icon, and so on, so 45 shows the 50 icon.
        // 81 to 99 share the 90 icon, 100 uses the 100 icon, and values above 100 leave the icon
        // unchanged while the text still shows the raw number.
        tv_battery.setText(text + "%");
        if (text > 10) {
            if (text > 20) {
                if (text > 30) {
                    if (text > 40) {
                        if (text > 50) {
                            if (text > 60) {
                                if (text > 70) {
                                    if (text > 80) {
                                        if (text > 90) {
                                            if (text >= 100) {
                                                if (text == 100) {
                                                    iv_battery.setImageResource(R.mipmap.icon_dianchi100);
                                                }
                                            } else {
                                                iv_battery.setImageResource(R.mipmap.icon_dianchi90);
                                            }

                                        } else {
                                            iv_battery.setImageResource(R.mipmap.icon_dianchi90);
                                        }

                                    } else {
                                        iv_battery.setImageResource(R.mipmap.icon_dianchi80);
                                    }
                                } else {
                                    iv_battery.setImageResource(R.mipmap.icon_dianchi70);
                                }
                            } else {
                                iv_battery.setImageResource(R.mipmap.icon_dianchi60);
                            }
                        } else {
                            iv_battery.setImageResource(R.mipmap.icon_dianchi50);
                        }
                    } else {
                        iv_battery.setImageResource(R.mipmap.icon_dianchi40);
                    }
                } else {
                    iv_battery.setImageResource(R.mipmap.icon_dianchi30);
                }
            } else {
                iv_battery.setImageResource(R.mipmap.icon_dianchi20);
            }
        } else {
            iv_battery.setImageResource(R.mipmap.icon_dianchi10);
        }
    }

    /**
     * 开始连接
     */
    public void setConnect(boolean canScan, BleDevicesBean connectDevice) {
        // Stored before setStatus runs, so the tip built from the detail result can name this
        // device.
        this.connectDevice = connectDevice;
        setCanScan(canScan);
        tv_tittle.setVisibility(View.GONE);
        ll_scan.setVisibility(View.GONE);
        rv_scan.setVisibility(View.GONE);
        ll_connect.setVisibility(View.GONE);
        ll_show.setVisibility(View.GONE);
        bt_close.setVisibility(View.GONE);
        iv_connect_new.setVisibility(View.VISIBLE);
        bt_close.setVisibility(View.VISIBLE);
        // The previous connecting spinner is stopped before a new one starts on iv_connect_new, so
        // the field holds one animator at a time.
        closeAnimator();
        setAnimator(iv_connect_new);
        // The BLE type is passed on as the typeId that selects the detail request and its error
        // toast.
        setStatus(connectDevice.getBleType());
    }

    public void setConnectName(String bleName) {
        if (tv_devices_name != null) {
            tv_devices_name.setText(bleName + "连接中…");
        }
        closeAnimator();
        setAnimator(iv_connect);
    }

    /**
     * 释放
     */
    private void closeAnimator() {
        if (animator != null) {
            // Listeners go first: with them attached, end() would fire onAnimationEnd and
            // setAnimator would start a fresh spinner.
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
            animator = null;
        }
    }

    private void setCanScan(boolean canScan) {
        this.isScan = canScan;
    }

    @Override
    public void dismiss() {
        // Both spinners are stopped with their listeners removed so neither restarts after the
        // dialog is gone; a later scan or setConnect builds new ones.
        super.dismiss();
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (scanAnimator != null) {
            scanAnimator.removeAllListeners();
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    /**
     * 设置旋转动画
     */
    private void setAnimator(ImageView imageView) {
        // One linear 3000 ms run of two full turns. onAnimationEnd builds the next animator, so
        // the spin continues until closeAnimator or dismiss removes the listener.
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 00.0f, 720.0f);
        animator.setInterpolator(lin);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimator(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.end();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (animator != null) {
            animator.setDuration(3000);
            animator.start();
        }
    }

    private void setScanAnimator(ImageView imageView) {
        // Built the same way as setAnimator, but kept in scanAnimator and restarted only while
        // isStop is false.
        scanAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 00.0f, 720.0f);
        scanAnimator.setInterpolator(lin);
        scanAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isStop) {
                    setScanAnimator(imageView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.end();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (scanAnimator != null) {
            scanAnimator.setDuration(3000);
            scanAnimator.start();
        }
    }
}
