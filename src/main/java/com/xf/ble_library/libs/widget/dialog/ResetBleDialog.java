package com.xf.ble_library.libs.widget.dialog;

import android.content.Context;

import com.xf.ble_library.R;

/**
 * Shown when the device answers that it is bound to another user: it tells the user to unbind or
 * reset the device first. Its one button closes it.
 */
public class ResetBleDialog extends AbsAlertDialog {

    public ResetBleDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_ble_tip;
    }

    @Override
    protected void initView() {
        TipViews.bind(this, "设备已被绑定", "该设备已绑定其他账号，请先在原账号解绑，或将设备恢复出厂设置后再连接。",
                null, null, "知道了", null);
    }
}
