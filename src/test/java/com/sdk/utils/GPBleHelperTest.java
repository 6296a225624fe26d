package com.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.evberex.crmdev.stubs.GpBadge;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sdk.bean.AudioPackageBean;
import com.sdk.bean.BaseResponseBean;
import com.sdk.run.AudioDataExecutor;
import com.sdk.interfaceview.BleAudioDataCallback;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.ConnectResultCallback;
import com.sdk.interfaceview.FileDataCallback;
import com.sdk.interfaceview.FileGetCallback;
import com.sdk.interfaceview.ScanResultListener;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

    /**
     * Polls at most 2000 rounds. Each round idles the main looper so posted callbacks run, then
     * sleeps 5 ms, giving a condition at least 10 s of real time. If the condition is still false,
     * the test fails.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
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
        // The badge must be the first device reported, and the connection is made with its
        // address.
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

    @Test
    public void commandsGetTheirReplies() throws InterruptedException {
        // name is a file the badge already holds; info about it reports size 2816, and the rename
        // below moves it.
        String name = "2024_05_20_09_30_00.sbc";
        for (int i = 1; i <= 4; i++) {
            // Four more files, dated 21 to 24, of 64, 128, 192 and 256 bytes.
            badge.files.put("2024_05_2" + i + "_10_00_00.sbc", new byte[64 * i]);
        }
        GPBleHelper helper = GPBleHelper.getInstance();
        helper.setDeviceBind("1001", true, reply);
        helper.setDeviceTime(reply);
        helper.setFileSplit(240, reply);
        helper.setShutdownTime(540, reply);
        helper.getDeviceInfo(reply);
        helper.getOneFileInfo(name, reply);
        helper.getFileList(reply);
        helper.reNameFile(name, "2024_05_19_09_30_00.sbc", reply);
        helper.deleteFiles(Arrays.asList("2024_05_21_10_00_00.sbc"), reply);
        helper.setDeviceBind("1001", false, reply);
        // Ten commands give eleven results because the file list answers in two pages. results
        // keeps command order: index 4 is device info, 5 is one-file info, and 6 and 7 are the
        // list pages.
        await(() -> results.size() == 11);
        for (String result : results) {
            // Every reply comes through onResult with errCode 000 and JSON data whose errCode is
            // 0.
            assertTrue(result, result.startsWith("000 {") && result.contains("\"errCode\":0"));
        }
        assertTrue(results.get(4), results.get(4).contains("\"sn\":\"GP2024000001\""));
        assertTrue(results.get(5), results.get(5).contains("\"size\":2816"));
        assertTrue(results.get(6), results.get(6).contains("\"isLast\":0") && results.get(7).contains("\"isLast\":1"));
        assertEquals(540, badge.powerOffTime);
        assertEquals(240, badge.timeSplit);
        assertTrue(badge.clock != null);
        // File 21 is gone, and the renamed file sits last in the badge's key order.
        assertEquals("[2024_05_22_10_00_00.sbc, 2024_05_23_10_00_00.sbc, 2024_05_24_10_00_00.sbc, 2024_05_19_09_30_00.sbc]",
                badge.files.keySet().toString());
        // Unbinding leaves the badge userId as sixteen zeros.
        assertEquals("0000000000000000", badge.userId);
    }

    @Test
    public void requestedFileArrivesWhole() throws InterruptedException {
        List<AudioPackageBean> chunks = new CopyOnWriteArrayList<>();
        GPBleHelper.getInstance().setFileDataNotifyCallback(new FileDataCallback() {
            @Override
            public void onFileDataNotify(byte[] data, int outputState, int len, int sumLen, boolean isEnd, int fileType) {
            }

            @Override
            public void onFileDataBean(AudioPackageBean audioPackageBean) {
                chunks.add(audioPackageBean);
            }
        });
        String name = "2024_05_20_09_30_00.sbc";
        GPFileHelper.getInstance().getFile(name, 512, 1, 0, new FileGetCallback() {
            @Override
            public void onOptNumCallback(int optNum) {
                results.add("optNum " + optNum);
            }

            @Override
            public void onResult(BaseResponseBean responseBean) {
                reply.onResult(responseBean);
            }

            @Override
            public void onError(int errorCode) {
                reply.onError(errorCode);
            }
        });
        // results holds the optNum line first and the 82007 reply second. The wait also needs the
        // chunk flagged last to have come.
        await(() -> results.size() > 1 && !chunks.isEmpty() && chunks.get(chunks.size() - 1).isLastChunk());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        SbcEncoder.init(28);
        int pcmBytes = 0;
        for (AudioPackageBean chunk : chunks) {
            file.write(chunk.getAudioData(), 0, chunk.getAudioData().length);
            // Each chunk is decoded into a 2048-byte buffer and the returned byte counts are
            // summed. 2816 file bytes over 44 frames makes 64 SBC bytes per frame, which gives 44
            // × 256 = 11264 PCM bytes.
            pcmBytes += SbcEncoder.decode(chunk.getAudioData(), chunk.getAudioData().length, 2, new byte[2048]);
        }
        // 44 SBC frames of 128 mono 16-bit samples
        assertEquals(44 * 256, pcmBytes);
        // The joined chunk audio must equal the badge's stored bytes exactly.
        assertArrayEquals(badge.files.get(name), file.toByteArray());
        // Chunk numbers start at 1, so the sixth chunk reports 6.
        assertEquals(6, chunks.get(5).getCurChunkNum());
        assertTrue(results.get(1), results.get(1).startsWith("000 {\"opt\":82007,"));
    }

    @Test
    public void notificationsReachTheirListeners() throws InterruptedException {
        List<String> events = new CopyOnWriteArrayList<>();
        GPBleHelper helper = GPBleHelper.getInstance();
        helper.setRecordNotifyListener(r -> events.add("record " + r.getStatus() + " " + r.getFileName()));
        helper.setLowBatteryListener(r -> events.add("battery " + r.getBatLevel()));
        helper.setDevicePowerOffListener(r -> events.add("off"));
        ByteArrayOutputStream live = new ByteArrayOutputStream();
        helper.setAudioDataCallback(new BleAudioDataCallback() {
            @Override
            public void onAudioData(byte[] data, int length, List<Integer> flag, int type) {
            }

            @Override
            public void onAudioDataBean(AudioDataExecutor.AudioData audioData) {
                synchronized (live) {
                    live.write(audioData.data, 0, audioData.data.length);
                }
            }
        });
        badge.startRecording("2024_06_01_08_00_00.sbc");
        // live audio comes in 512-byte buffers, each sent on once the next data arrives
        await(() -> live.size() == 5 * 512);
        badge.stopRecording();
        badge.lowBattery(5);
        badge.powerOff();
        // Recording start and stop both report the file name, with status 1 then 2. Low battery
        // and power off follow in the order they were sent.
        await(() -> events.size() == 4);
        assertEquals("[record 1 2024_06_01_08_00_00.sbc, record 2 2024_06_01_08_00_00.sbc, battery 5, off]", events.toString());
        // The live audio equals the first 2560 bytes of the file the recording made.
        assertArrayEquals(Arrays.copyOf(badge.files.get("2024_06_01_08_00_00.sbc"), 5 * 512), live.toByteArray());
    }

    @Test
    public void unansweredCommandReportsTimeout() throws InterruptedException {
        // A muted badge answers nothing.
        badge.mute = true;
        GPBleHelper.getInstance().getDeviceInfo(reply);
        long written = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > written);
        // After 1.5 s of real time the looper clock jumps 30 s ahead, so any timeout posted there
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> !results.isEmpty());
        // The timeout arrives through onResult as errCode 103 with empty data, not through
        // onError.
        assertEquals("[103 ]", results.toString());
    }

    @Test
    public void remoteDisconnectClosesTheGattClient() throws InterruptedException {
        android.bluetooth.BluetoothGatt gatt = BleHelpUtils.getInstance().getmBluetoothGatt();
        shadowOf(gatt).notifyDisconnection(GpBadge.ADDRESS);
        // A remote disconnection on the GATT shadow must make the helper report the link down and
        // close that GATT client.
        await(() -> !BleHelpUtils.getInstance().isBleConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** Runs last (name order): the request loop of a closed link lingers for one request. */
    @Test
    public void whenLinkIsDownCommandsReportNotConnected() {
        GPBleHelper.getInstance().disconnect();
        GPBleHelper.getInstance().getDeviceInfo(reply);
        GPFileHelper.getInstance().getFile("2024_05_20_09_30_00.sbc", 512, 1, 0, new FileGetCallback() {
            @Override
            public void onOptNumCallback(int optNum) {
            }

            @Override
            public void onResult(BaseResponseBean responseBean) {
            }

            @Override
            public void onError(int errorCode) {
                reply.onError(errorCode);
            }
        });
        // Both errors are in results without any await, so with the link down each call reports
        // 100020 through onError before it returns.
        assertEquals("[error 100020, error 100020]", results.toString());
    }
}
