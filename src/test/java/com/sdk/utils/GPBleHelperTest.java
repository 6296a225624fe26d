package com.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.evberex.crmdev.stubs.GpBadge;
import com.sdk.bean.BaseResponseBean;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.ConnectResultCallback;
import com.sdk.interfaceview.ScanResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GPBleHelperTest {
    private GpBadge badge;
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final BleResultCallback reply = new BleResultCallback() {
        @Override
        public void onResult(BaseResponseBean responseBean) {
            results.add(responseBean.getErrCode() + " " + responseBean.getData());
        }

        @Override
        public void onError(int errorCode) {
            results.add("error " + errorCode);
        }
    };

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void connect() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        badge = new GpBadge();
        badge.start();
        GPBleHelper.getInstance().init(app);
        List<BluetoothDevice> found = new CopyOnWriteArrayList<>();
        GPBleHelper.getInstance().startScan(new ScanResultListener() {
            @Override
            public void onResult(BluetoothDevice device) {
                found.add(device);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        await(() -> !found.isEmpty());
        assertEquals(GpBadge.NAME, found.get(0).getName());
        List<String> link = new CopyOnWriteArrayList<>();
        GPBleHelper.getInstance().connect(found.get(0).getAddress(), new ConnectResultCallback() {
            @Override
            public void connect() {
                link.add("up");
            }

            @Override
            public void onError(int errorCode) {
                link.add("error " + errorCode);
            }
        });
        await(() -> !link.isEmpty());
        assertEquals("up", link.get(0));
    }

    @After
    public void disconnect() {
        GPBleHelper.getInstance().disonnect();
    }

    @Test
    public void commandsGetTheirReplies() throws InterruptedException {
        GPBleHelper.getInstance().setDeviceBind("1001", true, reply);
        await(() -> results.size() == 1);
        assertTrue(results.get(0), results.get(0).startsWith("000 {\"opt\":82010,"));
        assertEquals("1001", badge.userId);
        GPBleHelper.getInstance().getDeviceInfo(reply);
        await(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).contains("\"sn\":\"GP2024000001\""));
    }
}
