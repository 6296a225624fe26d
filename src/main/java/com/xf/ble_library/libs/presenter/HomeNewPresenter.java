/*
 * Presenter for the home screen that loads a page of sound records, renames a record and relays
 * RxBus events to the view. Each request is built with create(ApiService.class) and registered
 * through addSubscribe. Every callback checks isViewAttached before touching the view, so view
 * updates are skipped once the view is gone, while logging still runs. A non-zero response code
 * sends the server message to err; code 0 passes the data or the row position to the view.
 */
package com.xf.ble_library.libs.presenter;

import com.xf.ble_library.libs.base.mvp.BaseObserver;
import com.xf.ble_library.libs.base.mvp.BasePresenter;
import com.xf.ble_library.libs.base.mvp.BaseResponse;
import com.xf.ble_library.libs.bean.RecordListBean;
import com.xf.ble_library.libs.contract.HomeNewContract;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.services.ApiService;
import com.xf.ble_library.libs.utils.LogUtil;

import java.util.Map;

public class HomeNewPresenter extends BasePresenter<HomeNewContract.View> implements HomeNewContract.Presenter {

    private static final String TAG = HomeNewPresenter.class.getSimpleName();

    @Override
    public void getSoundList(int currentPage, int pageSize, String loginNo, String endTime, String startTime, String fileUploadStatus, String isBoundFollow) {

        // The trailing "0" fills the recordSource query parameter, so callers of this method
        // cannot choose another source.
        addSubscribe(create(ApiService.class).getSoundList(currentPage, pageSize, loginNo, endTime, startTime, fileUploadStatus, isBoundFollow, "0"), new BaseObserver<BaseResponse<RecordListBean>>(getView()) {
            @Override
            protected void onSuccess(BaseResponse<RecordListBean> response) {

                LogUtil.e(TAG, "获取录音记录==" + response.toString());
                if (isViewAttached()) {
                    if (response.getCode() != 0) {
                        getView().err(response.getMsg());
                    } else {
                        getView().getRecordListData(response.getData());
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // Lets BaseObserver run its own onError before this presenter reports the message
                // to the view.
                super.onError(e);
                LogUtil.e(TAG, "获取录音记录 异常" + e.getMessage());
                if (isViewAttached()) {
                    getView().err(e.getMessage());
                }
            }
        });
    }

    @Override
    public void modifyRecord(Map<String, String> map, int position) {
        // position is not sent to the server; the callback captures it so modifySuccess can tell
        // the view which list row changed.
        addSubscribe(create(ApiService.class).modifyRecord(map), new BaseObserver<BaseResponse>(getView()) {
            @Override
            protected void onSuccess(BaseResponse response) {
                if (isViewAttached()) {
                    if (response.getCode() != 0) {
                        getView().err(response.getMsg());
                    } else {
                        getView().modifySuccess(position);
                    }
                }
                LogUtil.e(TAG, "修改成功" + response.toString());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (isViewAttached()) {
                    getView().err(e.getMessage());
                }
                LogUtil.e(TAG, "修改失败" + e.getMessage());

            }
        });

    }

    @Override
    public void rxBus() {
        // Unlike the request observers, this one is built without a view; it stays subscribed and
        // forwards each EventMsg only while a view is attached.
        addSubscribe(RxBus.getInstance().toObservable(EventMsg.class), new BaseObserver<EventMsg>() {
            @Override
            protected void onSuccess(EventMsg msg) {
                if (isViewAttached()) {
                    getView().getRxBusData(msg);
                }

            }
        });
    }
}
