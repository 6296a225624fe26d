/*
 * Base dialog for the connection dialog. The constructor inflates the subclass layout and runs
 * initView before the subclass constructor body. show() styles the window as a full-width bottom
 * panel with a dimmed background before displaying it.
 */
package com.xf.ble_library.libs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xf.ble_library.R;

public abstract class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, R.style.updateDialog);
        setContentView(getLayoutResId());
        initView();
    }


    protected abstract void initView();

    @Override
    public void show() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.PopupAnimation);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attrs);
        // Unlike AbsAlertDialog, this variant stays cancelable and configures the window before
        // super.show() rather than after.
        setCancelable(true);
        super.show();
    }

    protected abstract int getLayoutResId();


    protected <T extends View> T getViewById(int viewId) {
        return (T) super.findViewById(viewId);
    }

}
