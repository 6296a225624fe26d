package com.xf.ble_library.libs.widget.dialog;

import android.content.Context;

import com.xf.ble_library.R;

/**
 * Shown when a scan is asked for while Bluetooth is off: "open" hands the choice to the listener.
 */
public class DevicesOpenDialog extends CommonDialog {

    private DevicesOpenListener listener;

    public DevicesOpenDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_ble_tip;
    }

    @Override
    protected void initView() {
        TipViews.bind(this, "蓝牙未开启", "连接录音设备需要开启蓝牙，是否开启？", "取消", null, "开启", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.open();
                }
            }
        });
    }

    public void setListener(DevicesOpenListener listener) {
        this.listener = listener;
    }

    public interface DevicesOpenListener {
        void open();
    }
}
