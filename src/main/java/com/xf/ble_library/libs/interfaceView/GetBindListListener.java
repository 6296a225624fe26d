/*
 * Callback receiving a List of BindDeviceBean items through getList.
 */
package com.xf.ble_library.libs.interfaceView;

import com.xf.ble_library.libs.bean.BindDeviceBean;

import java.util.List;

public interface GetBindListListener {
    void getList(List<BindDeviceBean> list);
}
