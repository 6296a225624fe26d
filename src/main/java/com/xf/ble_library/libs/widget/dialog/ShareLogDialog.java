package com.xf.ble_library.libs.widget.dialog;

import android.content.Context;

import com.xf.ble_library.R;

/**
 * Asks whether to share the app's logs; "share" hands on to the listener, which zips and sends
 * them.
 */
public class ShareLogDialog extends CommonDialog {

    private DeleteListener listener;

    public ShareLogDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_ble_tip;
    }

    @Override
    protected void initView() {
        TipViews.bind(this, "分享日志", "将应用日志打包后分享给其他应用？", "取消", null, "分享", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.share();
                }
            }
        });
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        void share();
    }
}
