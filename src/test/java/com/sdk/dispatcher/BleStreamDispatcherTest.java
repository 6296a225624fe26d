/*
 * Checks that BleStreamDispatcher joins reply text that is split over notifications up to its \0
 * terminator. Replies go to pending callbacks found by optNum, and other messages go to listeners
 * by their opt. Every callback and listener appends to got, which each test compares as one
 * string.
 */
package com.sdk.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sdk.bean.BaseResponseBean;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.RecordStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class BleStreamDispatcherTest {
    private final List<String> got = new ArrayList<>();

    private BleResultCallback callback(String name) {
        return new BleResultCallback() {
            @Override
            public void onResult(BaseResponseBean responseBean) {
                got.add(name + " " + responseBean.getErrCode() + " " + responseBean.getData());
            }

            @Override
            public void onError(int errorCode) {
                got.add(name + " error " + errorCode);
            }
        };
    }

    @Test
    public void repliesGoByOptNumAndNotificationsByOpt() {
        BleStreamDispatcher dispatcher = new BleStreamDispatcher(new Handler(Looper.getMainLooper()));
        ConcurrentHashMap<Integer, BleResultCallback> pending = new ConcurrentHashMap<>();
        pending.put(7, callback("info"));
        pending.put(65535, callback("list"));
        dispatcher.setRequestParamMap(pending);
        dispatcher.setLowBatteryListener(r -> got.add("battery " + r.getBatLevel()));

        // The reply is cut inside its key, "optN" then "um". Only the \0 in the next notification
        // ends it, so the partial text must be kept between calls.
        dispatcher.onNotify("{\"opt\":82002,\"optN", null);
        dispatcher.onNotify("um\":7,\"errCode\":0}\0", null);
        dispatcher.onNotify("{\"opt\":82004,\"optNum\":65535,\"isLast\":0}\0", null);
        dispatcher.onNotify("{\"opt\":81004,\"batLevel\":9}\0", null);
        // A second reply for optNum 7 finds no callback, because the first reply removed key 7, so
        // "info" shows only once.
        dispatcher.onNotify("{\"opt\":82002,\"optNum\":7,\"errCode\":1}\0", null);
        dispatcher.onNotify("{\"opt\":82004,\"optNum\":65535,\"isLast\":1}\0", null);
        shadowOf(Looper.getMainLooper()).idle();

        // "battery 9" leads although its notice came after the info reply. So the listener is
        // called at once, while reply callbacks wait on the main looper until it idles. errCode 0
        // shows as 000, and getData is the whole joined text.
        assertEquals("[battery 9, info 000 {\"opt\":82002,\"optNum\":7,\"errCode\":0}, "
                + "list 000 {\"opt\":82004,\"optNum\":65535,\"isLast\":0}, "
                + "list 000 {\"opt\":82004,\"optNum\":65535,\"isLast\":1}]", got.toString());
        // Key 7 goes with its one reply, while 65535 stays for both list pages, isLast 0 and 1.
        assertTrue(pending.containsKey(65535) && !pending.containsKey(7));
    }

    @Test
    public void listenersMayStillBeRemovedOrAddedAfterDestroy() {
        BleStreamDispatcher dispatcher = new BleStreamDispatcher(new Handler(Looper.getMainLooper()));
        dispatcher.setRequestParamMap(new ConcurrentHashMap<>());
        RecordStateListener listener = r -> got.add("record");
        dispatcher.addRecordNotifyListener(listener);
        dispatcher.destroy();
        // After destroy, removing and re-adding a listener must not throw, and the re-added
        // listener must hear nothing of the record notice.
        dispatcher.removeRecordNotifyListener(listener);
        dispatcher.addRecordNotifyListener(listener);
        dispatcher.onNotify("{\"opt\":81001,\"status\":1}\0", null);
        assertEquals("[]", got.toString());
    }
}
