/*
 * Base dialog whose constructor inflates the subclass layout and calls initView at once, so both
 * run before any subclass constructor body or field initializer.
 */
package com.xf.ble_library.libs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.xf.ble_library.R;

/**
 * 这是个抽象的dialog
 * 其他的dialog可以继承自该类
 */
public abstract class AbsDialog extends Dialog {
    public AbsDialog(Context context) {
        super(context, R.style.updateDialog);
        setContentView(getLayoutResId());
        initView();
    }


    protected abstract void initView();

    protected abstract int getLayoutResId();

    protected <T extends View> T getViewById(int viewId) {
        return (T) super.findViewById(viewId);
    }
}
