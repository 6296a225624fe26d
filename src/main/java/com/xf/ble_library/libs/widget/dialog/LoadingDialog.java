package com.xf.ble_library.libs.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.xf.ble_library.R;

/**
 * A spinner with a message, shown while a screen waits (zipping, uploading, loading).
 */
public class LoadingDialog extends AbsDialog {

    private TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initView() {
        tvMessage = getViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String msg) {
        tvMessage.setText(msg);
    }
}
