/*
 * Checks that BleResponseDispatcher joins reply text up to its \0 terminator and sends replies to
 * pending callbacks by optNum. Used keys are removed except 0xffff, and the 61001 notice goes to
 * the record listener.
 */
package com.sellelia.sdk.ble.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.common.entity.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BleResponseDispatcherTest {
    private final List<String> got = new CopyOnWriteArrayList<>();

    private IResponseResultCallback callback(String name) {
        return new IResponseResultCallback() {
            @Override
            public void onResult(ResponseBean data) {
                got.add(name + " " + data.getErrCode());
            }

            @Override
            public void onError(int error) {
                got.add(name + " error " + error);
            }
        };
    }

    @Test
    public void repliesGoByOptNumAndNotificationsByOpt() {
        BleResponseDispatcher dispatcher = new BleResponseDispatcher(new Handler(Looper.getMainLooper()));
        ConcurrentHashMap<Integer, IResponseResultCallback> requests = new ConcurrentHashMap<>();
        requests.put(7, callback("info"));
        requests.put(0xffff, callback("list"));
        dispatcher.setRequestParamMap(requests);
        dispatcher.addRecordNotifyListener(result -> got.add("record " + result.getStatus()));
        // The reply is split after a comma; the \0 in the next notification ends it.
        dispatcher.onNotify("{\"opt\":62002,\"optNum\":7,", null);
        dispatcher.onNotify("\"errCode\":0}\0", null);
        dispatcher.onNotify("{\"opt\":62004,\"optNum\":65535,\"isLast\":0}\0", null);
        // This notice carries optNum 0, which has no pending entry, and the record listener gets
        // it by its opt.
        dispatcher.onNotify("{\"opt\":61001,\"optNum\":0,\"status\":2}\0", null);
        shadowOf(Looper.getMainLooper()).idle();
        // "record 2" comes first though its notice arrived last. So the listener is called at
        // once, while reply callbacks wait on the main looper until the idle.
        assertEquals(Arrays.asList("record 2", "info 000", "list 000"), got);
        assertFalse(requests.containsKey(7));
        // Key 7 is removed by its reply, while 0xffff stays after a page with isLast 0.
        assertTrue(requests.containsKey(0xffff));
    }
}
