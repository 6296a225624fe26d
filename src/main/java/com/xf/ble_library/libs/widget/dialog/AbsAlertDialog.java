/*
 * Base for bottom-panel alert dialogs: subclasses supply a layout id and bind their views in
 * initView, which onCreate runs right after setting the content view. show() styles the window
 * only after super.show(). It docks the window full width at the bottom over a dimmed background
 * with a transparent window drawable. It also makes the dialog non-cancelable, so back presses and
 * outside taps do not close it.
 */
package com.xf.ble_library.libs.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xf.ble_library.R;

public abstract class AbsAlertDialog extends AlertDialog {

    public AbsAlertDialog(Context context) {
        super(context, R.style.updateDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopupAnimation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Assigning flags outright leaves FLAG_DIM_BEHIND as the only window flag.
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attrs);
        setCancelable(false);
    }

    protected abstract void initView();

    protected abstract int getLayoutResId();


    protected <T extends View> T getViewById(int viewId) {
        return findViewById(viewId);
    }

}
