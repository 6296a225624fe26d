/*
 * Runs BleHelper and FileHelper end to end against a B1Pen peripheral. Before each test the SBC
 * and denoise engines are set up, the pen is started, and the shared helper scans and connects.
 * After each test the connect callback is removed and the link dropped. Here await advances the
 * looper clock by 20 ms per round, so delayed work such as a request's wait before sending comes
 * due.
 */
package com.sellelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.evberex.crmdev.stubs.B1Pen;
import com.iflyrec.tjapp.ble.denoise.DenoiseEngine;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sellelia.sdk.ble.api.IBleConnectResultCallback;
import com.sellelia.sdk.ble.api.IFileGetCallback;
import com.sellelia.sdk.ble.api.IScanResultListener;
import com.sellelia.sdk.common.entity.ResponseBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {
    private static final String FILE = "2024_05_20_09_30_00.sbc";
    private B1Pen pen;
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final IFileGetCallback reply = new IFileGetCallback() {
        @Override
        public void onOptNumCallback(int opId) {
        }

        @Override
        public void onResult(ResponseBean data) {
            results.add(data.getErrCode() + " " + data.getData());
        }

        @Override
        public void onError(int error) {
            results.add("error " + error);
        }
    };

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            // The looper gets 20 ms per round, so the 800 ms wait a request needs passes in 40
            // rounds, and 2000 rounds cover 40 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The n-th result (from 0) once it has come. */
    private String result(int n) throws InterruptedException {
        await(() -> results.size() > n);
        return results.get(n);
    }

    @Before
    public void connect() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SbcEncoder.init(29);
        DenoiseEngine.init(app);
        pen = new B1Pen().start();
        BleHelper.getInstance().init(app);
        List<BluetoothDevice> found = new CopyOnWriteArrayList<>();
        BleHelper.getInstance().startScan(new IScanResultListener() {
            @Override
            public void onResult(BluetoothDevice device, int rssi, String record) {
                found.add(device);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        await(() -> !found.isEmpty());
        assertEquals(B1Pen.NAME, found.get(0).getName());
        List<String> link = new CopyOnWriteArrayList<>();
        BleHelper.getInstance().connect(found.get(0).getAddress(), new IBleConnectResultCallback() {
            @Override
            public void connected() {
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
        BleHelper.getInstance().removeBleConnectResultCallback();
        BleHelper.getInstance().disconnect();
    }

    /** A request waits 800 ms before it is sent; a disconnect meanwhile ends the link without an error. */
    @Test
    public void disconnectWhileARequestWaitsItsTurn() {
        // There is no assertion: the test passes as long as neither call throws.
        BleHelper.getInstance().getDeviceInfo(reply);
        BleHelper.getInstance().disconnect();
    }

    @Test
    public void commandsGetTheirReplies() throws Exception {
        BleHelper helper = BleHelper.getInstance();
        helper.setDeviceBind("1001", true, reply);
        // Each command waits for its own result before the next is sent, so result(n) matches call
        // order.
        assertTrue(result(0).startsWith("000 {\"opt\":62012,"));
        assertEquals("1001", pen.userId);
        helper.setDeviceTime(reply);
        assertTrue(result(1).startsWith("000 {\"opt\":62001,"));
        helper.getDeviceInfo(reply);
        // substring(4) strips the "000 " prefix so the data parses as JSON.
        assertEquals("B12024000001", new JSONObject(result(2).substring(4)).getString("sn"));
        helper.getFileList(reply);
        JSONObject list = new JSONObject(result(3).substring(4));
        assertEquals(1, list.getInt("isLast"));
        assertEquals(FILE, list.getJSONArray("list").getJSONObject(0).getString("fileName"));
        helper.getOneFileInfo(FILE, reply);
        assertEquals(2816, new JSONObject(result(4).substring(4)).getInt("size"));
        helper.setShutdownTime(540, reply);
        assertTrue(result(5).startsWith("000 {\"opt\":62022,"));
        assertEquals(540, pen.powerOffTime);
        helper.reNameFile(FILE, "2024_05_21_10_00_00.sbc", reply);
        assertTrue(result(6).startsWith("000 {\"opt\":62006,"));
        helper.deleteFiles(Collections.singletonList("2024_05_21_10_00_00.sbc"), reply);
        assertTrue(result(7).startsWith("000 {\"opt\":62005,"));
        // After the rename and delete the pen holds no files, so FILE was its only file.
        assertTrue(pen.files.isEmpty());
    }

    @Test
    public void requestedFileArrivesWholeAsPcm() throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        List<Integer> chunks = new CopyOnWriteArrayList<>();
        // Each callback writes length bytes of decoded PCM and logs the chunk number.
        BleHelper.getInstance().setFileDataNotifyCallback((data, length, total, chunk, last, optNum) -> {
            pcm.write(data, 0, length);
            chunks.add(chunk);
        });
        FileHelper.getInstance().getFile(FILE, 512, 1, -1, reply);
        assertTrue(result(0).startsWith("000 {\"opt\":62007,"));
        await(() -> chunks.size() == 6);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), chunks);
        byte[] all = pcm.toByteArray();
        // Every chunk arrives as 2048 PCM bytes, the half chunk included, so the total is 6 × 2048
        // = 12288.
        assertEquals(6 * 2048, all.length);
        // 2816 bytes of SBC: five whole chunks, then half a chunk that decodes to 1024 bytes.
        for (int chunk = 0; chunk < 6; chunk++) {
            // The first 1024 bytes of every chunk hold sound. The second half of the last chunk is
            // silent, since its source half chunk decodes to only 1024 bytes.
            assertTrue(energy(all, chunk * 2048, 1024) > 0);
        }
        assertEquals(0, energy(all, 5 * 2048 + 1024, 1024));
    }

    /**
     * Sums the absolute values of 16-bit little-endian samples over length bytes starting at from.
     * For example, bytes 0x00, 0xFF form short 0xFF00 = -256, which adds 256. The short cast drops
     * the sign bits that pcm[i + 1] << 8 spreads above bit 15.
     */
    private static long energy(byte[] pcm, int from, int length) {
        long sum = 0;
        for (int i = from; i < from + length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
        }
        return sum;
    }

    @Test
    public void notificationsReachTheirListeners() throws InterruptedException {
        BleHelper.getInstance().setRecordNotifyListener(result -> results.add("record " + result.getStatus()));
        BleHelper.getInstance().setLowBatteryListener(result -> results.add("low battery"));
        BleHelper.getInstance().setDevicePowerOffListener(result -> results.add("power off"));
        pen.recording(true);
        // Each listener is checked before the next event is sent, so results fills in event order.
        assertEquals("record 1", result(0));
        pen.lowBattery();
        assertEquals("low battery", result(1));
        pen.powerOff();
        assertEquals("power off", result(2));
    }

    @Test
    public void unansweredCommandTimesOutAndFailedWriteSays504() throws InterruptedException {
        pen.mute = true;
        BleHelper.getInstance().getDeviceInfo(reply);
        // Real time sleeps 1.5 s, then the looper clock jumps 30 s. The timeout shows as errCode
        // 103 with empty data through onResult.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("103 ", result(0));
        pen.failWrites(true);
        BleHelper.getInstance().getDeviceInfo(reply);
        // pen.mute is still set here. A failed write is reported through onResult as errCode 504,
        // with data carrying opt 62002.
        assertTrue(result(1).startsWith("504 {\"opt\":62002,"));
    }
}
