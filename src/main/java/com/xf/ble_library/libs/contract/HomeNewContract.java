/*
 * Pairs a presenter that loads pages of records by state, time range and user fields, listens on
 * an event bus, and modifies a record with a view that receives the record list, bus events, the
 * modified position or an error.
 */
package com.xf.ble_library.libs.contract;

import com.xf.ble_library.libs.base.mvp.IView;
import com.xf.ble_library.libs.bean.RecordListBean;
import com.xf.ble_library.libs.event.EventMsg;

import java.util.Map;

public interface HomeNewContract
{
    interface Presenter
    {
        void getSoundList(int state, int page, String startTime, String endTime, String userName, String phone, String name);

        void rxBus();

        void modifyRecord(Map<String, String> map, int positon);
    }

    interface View extends IView
    {
        void getRecordListData(RecordListBean recordListBean);

        void getRxBusData(EventMsg msgEvent);

        void modifySuccess(int pos);
        void err(String err);
    }
}
