package com.xf.ble_library.libs.widget.dialog;

import android.content.Context;

import com.xf.ble_library.R;

/**
 * Shown when the account has been logged in elsewhere. It can't be cancelled: the user either
 * closes or logs in again, and the listener is told which.
 */
public class RepeatLoginDialog extends AbsAlertDialog {

    private DeleteListener listener;

    public RepeatLoginDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_ble_tip;
    }

    @Override
    protected void initView() {
        TipViews.bind(this, "登录失效", "您的账号已在其他设备登录，请重新登录。", "关闭", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.close();
                }
            }
        }, "重新登录", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.repeat();
                }
            }
        });
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        void close();

        void repeat();
    }
}
