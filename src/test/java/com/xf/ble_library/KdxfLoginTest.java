/*
 * Drives Kdxf.login through the Host against a local RecorderBackend and checks what a login
 * leaves behind: the cached user and system config, the base URL picked by the third argument, and
 * set-up that runs only on the first login. A second test checks that an unknown login name ends
 * in a toast naming it and caches no user. Both tests wait with await, which idles the host
 * between checks, because the login's results arrive asynchronously.
 */
package com.xf.ble_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.evberex.crmdev.Host;
import com.tencent.mmkv.MMKV;
import com.xf.ble_library.libs.base.Const;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.receiver.BleBroadcastReceiver;
import com.xf.ble_library.libs.utils.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Kdxf.login through the module as CrmPackage registers it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KdxfLoginTest {

    private RecorderBackend backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void loginCachesUserAndConfigAndSetsUpOnce() throws Exception {
        backend = RecorderBackend.startLocal();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Host h = Host.start();
        // Baseline count of BleBroadcastReceiver registrations before any login, used later to
        // show that two logins add exactly one.
        long receivers = bleReceivers(h);

        h.call("Kdxf.login", "u1", "p1", "PROD");
        // Waits for both the cached config and the device-list request, so the first login's
        // set-up has run before the second login starts.
        await(h, () -> CacheManager.getInstance().getConfigBean() != null && backend.calls.contains("quality/device/getBindingDeviceList"));
        LoginBaseDataBean user = CacheManager.getInstance().getUser();
        assertEquals("u1", user.getUserInfo().getLoginName());
        assertEquals("p1", user.getCrmRole());
        assertEquals("recordings", CacheManager.getInstance().getConfigBean().getCtyunOSSInfo().getBucket());
        assertEquals(1, Const.BASE_URL_TYPE);
        assertEquals(backend.url(), Const.mBaseUrl);

        // Renames the backend's user so the second login shows the cached user is refreshed rather
        // than kept.
        backend.users.get("u1").put("name", "Alice B");
        h.call("Kdxf.login", "u1", "p2", "TEST");
        // The second login counts as done once the system config has been fetched a second time.
        await(h, () -> backend.calls.stream().filter("quality/config/getSystemConfig"::equals).count() == 2);
        assertEquals(0, Const.BASE_URL_TYPE);
        assertEquals("Alice B", CacheManager.getInstance().getUser().getUserInfo().getName());
        // The device list is still requested only once and, below, only one receiver is added, so
        // the set-up ran on the first login alone.
        assertEquals(1, backend.calls.stream().filter("quality/device/getBindingDeviceList"::equals).count());
        assertEquals(receivers + 1, bleReceivers(h));
    }

    private static long bleReceivers(Host h) {
        return shadowOf(h.app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof BleBroadcastReceiver).count();
    }

    @Test
    public void unknownUserEndsInTheErrorToast() throws Exception {
        backend = RecorderBackend.startLocal();
        Host h = Host.start();
        // Clears MMKV so a user cached by an earlier test cannot satisfy or break the assertion
        // that nothing is cached.
        MMKV.defaultMMKV().clearAll();
        h.call("Kdxf.login", "nobody", "p1", "PROD");
        await(h, () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("nobody"));
        assertNull(CacheManager.getInstance().getUser());
    }

    static void await(Host h, BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times with a 25 ms sleep, about 10 s plus idle time, running the
        // host's pending work each round; the assert after the loop fails with "timed out".
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            h.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
