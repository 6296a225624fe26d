/*
 * Checks four behaviours later jobs rest on, each in its own test under Robolectric. BaseObserver
 * sends a decoded answer either to the subclass's onSuccess or to the view's showLoginDialog,
 * depending on its code. Both file-list handlers pass on an empty list for an answer that holds
 * none. BackgroundService gives its foreground notification a small icon, and CacheManager hands
 * back the user and config saved into it. Only the last test touches shared state, through the
 * CacheManager singleton.
 */
package com.xf.ble_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import com.google.gson.Gson;
import com.sdk.bean.BaseResponseBean;
import com.sellelia.sdk.common.entity.ResponseBean;
import com.xf.ble_library.libs.base.mvp.BaseObserver;
import com.xf.ble_library.libs.base.mvp.BaseResponse;
import com.xf.ble_library.libs.base.mvp.IView;
import com.xf.ble_library.libs.bean.B1ListBean;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.CtyunOSSInfo;
import com.xf.ble_library.libs.bean.GpResponseResultImpl;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.ResponseResultImpl;
import com.xf.ble_library.libs.bgservice.BackgroundService;
import com.xf.ble_library.libs.utils.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the login job rests on (which answers BaseObserver passes on, the cache later jobs read), the device file
 * lists the sync starts from, and the recording service that the login starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLibraryRulesTest {

    @Test
    public void baseObserverSendsLoginExpiredCodesToTheLoginDialog() {
        // Records the route each answer took, in order, so that one string comparison checks them
        // all.
        List<String> seen = new ArrayList<>();
        IView view = new IView() {
            public void showLoading() { }
            public void hideLoading() { }
            public void showLoginDialog() { seen.add("login"); }
        };
        BaseObserver<BaseResponse<String>> observer = new BaseObserver<BaseResponse<String>>(view) {
            protected void onSuccess(BaseResponse<String> response) { seen.add("success " + response.getCode()); }
        };
        // Codes 0 and 1600 reach onSuccess, and codes 1001 and 1005 reach showLoginDialog; a code
        // that reached both, or neither, would change the list's length.
        for (int code : new int[]{0, 1001, 1005, 1600}) {
            // Gson fills a raw BaseResponse with nothing but the code, so the routing can depend
            // on nothing else.
            observer.onNext(new Gson().fromJson("{\"code\":" + code + "}", BaseResponse.class));
        }
        assertEquals("[success 0, login, login, success 1600]", seen.toString());
    }

    @Test
    public void aRecorderWithNoFilesHandsOnAnEmptyList() {
        List<Integer> got = new ArrayList<>();
        // One body, with errCode 0, isLast 1, totalNum 0 and an empty list, is given to both
        // handler kinds.
        String empty = "{\"errCode\":0,\"isLast\":1,\"totalNum\":0,\"list\":[]}";
        new ResponseResultImpl() {
            protected void onResult(List<B1ListBean> list) { got.add(list.size()); }
        }.onResult(new ResponseBean("000", empty, null));
        new GpResponseResultImpl() {
            protected void onResult(List<B1ListBean> list) { got.add(list.size()); }
        }.onResult(new BaseResponseBean("000", empty, null));
        assertEquals("[0, 0]", got.toString());
    }

    @Test
    public void recordingServiceNotificationHasAnIcon() {
        // create and then startCommand run the service's start path; Robolectric's shadow keeps
        // the notification last passed to startForeground, so a service that never went to the
        // foreground fails with a null.
        Service service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
    }

    @Test
    public void cacheGivesBackWhatWasSaved() {
        // The login name sits in a nested userInfo object, so it comes from JSON; crmRole is set
        // afterwards to check that a setter's value is kept as well.
        LoginBaseDataBean user = new Gson().fromJson("{\"userInfo\":{\"loginName\":\"u1\"}}", LoginBaseDataBean.class);
        user.setCrmRole("p1");
        ConfigBean config = new ConfigBean();
        config.setShortSoundTime(5);
        config.setCtyunOSSInfo(new CtyunOSSInfo());
        config.getCtyunOSSInfo().setBucket("b");
        CacheManager.getInstance().saveUser(user);
        CacheManager.getInstance().saveSystemConfig(config);
        // The reads go back through getInstance and check that nested objects such as userInfo and
        // CtyunOSSInfo come back with their fields.
        assertEquals("u1", CacheManager.getInstance().getUser().getUserInfo().getLoginName());
        assertEquals("p1", CacheManager.getInstance().getUser().getCrmRole());
        assertEquals(5, CacheManager.getInstance().getConfigBean().getShortSoundTime());
        assertEquals("b", CacheManager.getInstance().getConfigBean().getCtyunOSSInfo().getBucket());
    }
}
