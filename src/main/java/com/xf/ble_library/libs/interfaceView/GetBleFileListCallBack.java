/*
 * Callback receiving a List of AudioFileBean items through getList.
 */
package com.xf.ble_library.libs.interfaceView;

import com.xf.ble_library.libs.db.AudioFileBean;

import java.util.List;

public interface GetBleFileListCallBack {
    void getList(List<AudioFileBean> fileList);
}
