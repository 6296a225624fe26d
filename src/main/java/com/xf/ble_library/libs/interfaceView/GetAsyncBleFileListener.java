/*
 * Callback receiving one RecordsBean through unExist; callers decide when it fires.
 */
package com.xf.ble_library.libs.interfaceView;

import com.xf.ble_library.libs.bean.RecordsBean;

public interface GetAsyncBleFileListener {
    void unExist(RecordsBean recordsBean);
}
