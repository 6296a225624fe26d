package com.xf.ble_library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evberex.crmdev.Host;
import com.evberex.crmdev.stubs.B1Pen;
import com.evberex.crmdev.stubs.GpBadge;
import com.evberex.crmdev.stubs.RecorderStandIn;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sdk.utils.BleHelpUtils;
import com.sellelia.sdk.BleHelper;
import com.tencent.mmkv.MMKV;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.net.RetrofitClient;
import com.xf.ble_library.libs.services.ApiService;
import com.xf.ble_library.libs.utils.B1Utils;
import com.xf.ble_library.libs.utils.BleUtils;
import com.xf.ble_library.libs.utils.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The sync after a bind (RxBus 22 onwards): a B1 pen's and a GP badge's recordings end up in the object store. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSyncTest {

    private RecorderBackend backend;

    @After
    public void stop() throws ReflectiveOperationException {
        backend.stop();
        freshStart();
    }

    /**
     * Leaves the library as a fresh start finds it for the next test: no device connected; both SDKs keep the app's
     * connect callback, which would bind and sync the device that test connects (the badge's SDK keeps every one);
     * and the first login's set-up (RxBus handler, receiver, device listeners) is made once a process.
     */
    static void freshStart() throws ReflectiveOperationException {
        BleHelper.getInstance().disconnect();
        BleHelpUtils.getInstance().disconnect();
        BleHelper.getInstance().removeBleConnectResultCallback();
        ((List<?>) field(BleHelpUtils.class, "connectResultCallbacks").get(BleHelpUtils.getInstance())).clear();
        field(BleUtils.class, "isFrist").set(BleUtils.getInstance(), true);
        field(RxBus.class, "bus").set(RxBus.getInstance(), PublishSubject.create().toSerialized());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void boundDevicesUploadTheirRecordingsAndDeleteThem() throws Exception {
        backend = RecorderBackend.startLocal();
        B1Pen pen = new B1Pen();
        pen.start();
        GpBadge badge = new GpBadge();
        badge.start();
        byte[] tone = pen.files.get("2024_05_20_09_30_00.sbc");
        Map<String, byte[]> kept = new LinkedHashMap<>();
        kept.put("B1_2024_06_01_10_00_00.wav", put(pen, "2024_06_01_10_00_00.sbc", tone, 20));
        kept.put("B1_2024_06_01_11_00_00.wav", put(pen, "2024_06_01_11_00_00.sbc", tone, 480));
        kept.put("GP_2024_06_02_10_00_00.wav", put(badge, "2024_06_02_10_00_00.sbc", tone, 20));
        kept.put("GP_2024_06_02_11_00_00.wav", put(badge, "2024_06_02_11_00_00.sbc", tone, 30));
        Host h = login();
        bind(h, pen, B1Pen.NAME, B1Pen.ADDRESS, 1);
        bind(h, badge, GpBadge.NAME, GpBadge.ADDRESS, 4);

        SbcEncoder.init(28);
        assertEquals(4, backend.store.keys().size());
        for (Map.Entry<String, byte[]> wav : kept.entrySet()) {
            String key = backend.store.keys().stream().filter(k -> k.endsWith("/store-1/" + wav.getKey())).findFirst().get();
            byte[] object = backend.store.get(key);
            byte[] pcm = decode(wav.getValue());
            ByteBuffer header = ByteBuffer.wrap(object, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(object, 0, 4));
            assertEquals(pcm.length - 8, header.getInt(4));
            assertEquals("WAVEfmt ", new String(object, 8, 8));
            assertEquals(1, header.getShort(22));
            assertEquals(16000, header.getInt(24));
            assertEquals(16, header.getShort(34));
            assertEquals(pcm.length - 44, header.getInt(40));
            // the header takes the place of the first 44 bytes; the decoder carries its filter state from one file to
            // the next, so only the first frames depend on what it decoded before
            assertArrayEquals(key, Arrays.copyOfRange(pcm, 1024, pcm.length), Arrays.copyOfRange(object, 1024, object.length));
        }
        // the backend's list shows them uploaded
        assertEquals(4, backend.records.size());
        assertEquals(4, RetrofitClient.getInstance().getRetrofit().create(ApiService.class)
                .getSoundList(1, 20, "u1", "", "", "1", "", "").blockingFirst().getData().getRecords().size());
        for (Map<String, Object> r : backend.records) {
            assertTrue(r.toString(), r.containsKey("uploadStartTime"));
            // more than 5 MB goes up in parts: a multipart etag ends in the part count
            assertEquals(r.toString(), r.get("soundCode").equals("B1_2024_06_01_11_00_00.wav"), r.get("etag").toString().endsWith("-1\""));
        }
        assertEquals(0, DBInstance.getInstance().getRecordDao().getAll().size());
    }

    /** Logs in as "u1" and waits until what the login caches is there (none left over from another test). */
    static Host login() throws InterruptedException {
        MMKV.defaultMMKV().clearAll();
        Host h = Host.start();
        h.call("Kdxf.login", "u1", "p1", "PROD");
        assertTrue(h.settle(10000, () -> CacheManager.getInstance().getConfigBean() != null
                && CacheManager.getInstance().getUserSituation() != null));
        return h;
    }

    /** Connects and binds a device the way the scan dialog does, then lets the sync run until the device holds only left. */
    static void bind(Host h, RecorderStandIn device, String name, String address, int type, String... left)
            throws InterruptedException {
        BleDevicesBean bean = new BleDevicesBean();
        bean.setName(name);
        bean.setAddress(address);
        bean.setBleType(type);
        B1Utils.getInstance().getBleConnect(bean, 2);
        String want = Arrays.asList(left).toString();
        assertTrue(device.files.keySet().toString(), h.settle(60000, () -> device.files.keySet().toString().equals(want)));
    }

    static byte[] put(RecorderStandIn device, String name, byte[] tone, int times) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < times; i++) {
            out.write(tone, 0, tone.length);
        }
        device.files.put(name, out.toByteArray());
        return out.toByteArray();
    }

    /** What the app makes of a file: each 512-byte chunk it fetches, decoded. */
    private static byte[] decode(byte[] sbc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pcm = new byte[2048];
        for (int from = 0; from < sbc.length; from += 512) {
            int n = SbcEncoder.decode(Arrays.copyOfRange(sbc, from, from + 512), 512, 2, pcm);
            out.write(pcm, 0, n);
        }
        return out.toByteArray();
    }
}
