/*
 * Callback receiving a List of RecordsBean items through getRecordList.
 */
package com.xf.ble_library.libs.interfaceView;

import com.xf.ble_library.libs.bean.RecordsBean;

import java.util.List;

public interface RecordListListener {
    void getRecordList(List<RecordsBean> recordsBeans);
}
