/*
 * Shows one of two dropdown popups below an anchor view and reports the tapped option to a
 * PopupWindowListener. Each popup has three TextView options: the first always reports -1, the
 * second reports 0 and the third reports 1, each with its label. The popup dismisses itself after
 * reporting. Both methods follow the same steps and differ only in layout, option view ids and
 * labels.
 */
package com.xf.ble_library.libs.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xf.ble_library.R;

public class PopDataUtils {

    /**
     * Takes the bound/unbound filter layout. listener is called without a null check, so it must
     * not be null.
     */
    public static void showPopupWindow(Context context, View view, PopupWindowListener listener) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_pop_data, null);
        PopupWindow mMyWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMyWindow.setContentView(inflate);
        mMyWindow.setOutsideTouchable(false);
        // Focusable lets the popup take focus and key events while shown. Outside touches are not
        // delivered to it.
        mMyWindow.setFocusable(true);
        // The x offset is a quarter of the gap between the content's measured width and the anchor
        // width, e.g. (400 - 200) / 4 = 50 px. The anchor's top is used as the y offset.
        mMyWindow.showAsDropDown(view, (mMyWindow.getContentView().getMeasuredWidth() - view.getWidth()) / 4, view.getTop());

        TextView tv_all = inflate.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // -1 stands for no filter. The click parameter shadows the outer anchor view.
                listener.getDataType(-1, "全部");
                mMyWindow.dismiss();
            }
        });
        TextView tv_unbind = inflate.findViewById(R.id.tv_unbind);
        tv_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.getDataType(0, "未绑定");
                mMyWindow.dismiss();
            }
        });
        TextView tv_bind = inflate.findViewById(R.id.tv_bind);
        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.getDataType(1, "已绑定");
                mMyWindow.dismiss();
            }
        });
    }



    /**
     * Same flow as showPopupWindow, but with the upload-state layout and its tv_unupload and
     * tv_upload ids.
     */
    public static void showStatePopupWindow(Context context, View view, PopupWindowListener listener) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_pop_state, null);
        PopupWindow mMyWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMyWindow.setContentView(inflate);
        mMyWindow.setOutsideTouchable(false);
        mMyWindow.setFocusable(true);
        mMyWindow.showAsDropDown(view, (mMyWindow.getContentView().getMeasuredWidth() - view.getWidth()) / 4, view.getTop());

        TextView tv_all = inflate.findViewById(R.id.tv_all);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.getDataType(-1, "全部");
                mMyWindow.dismiss();
            }
        });
        TextView tv_unbind = inflate.findViewById(R.id.tv_unupload);
        tv_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.getDataType(0, "未上传");
                mMyWindow.dismiss();
            }
        });
        TextView tv_bind = inflate.findViewById(R.id.tv_upload);
        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.getDataType(1, "已上传");
                mMyWindow.dismiss();
            }
        });
    }


    /**
     * type is -1, 0 or 1 depending on the option tapped, and data is that option's label.
     */
    public interface PopupWindowListener {
        void getDataType(int type,String data);
    }

}
