/*
 * Checks the rules the recorder sync follows, against a local backend that holds upload records
 * and an object store. The first test seeds backend records and pen files, logs in and binds the
 * pen, then checks which files the pen keeps and which one is uploaded. The second test calls
 * OssUtils.UpLoad directly on rows made by wav and listens on RxBus for events written as "code
 * msg". Those events show how a success, an unknown recording, a repeated upload and a refused
 * store each end.
 */
package com.xf.ble_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evberex.crmdev.Host;
import com.evberex.crmdev.stubs.B1Pen;
import com.google.gson.Gson;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.net.RetrofitClient;
import com.xf.ble_library.libs.oss.OssUtils;
import com.xf.ble_library.libs.utils.AESUtils;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/** The rules the sync rests on: which device files are kept, deleted or uploaded, and how each upload ends. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSyncRulesTest {

    private RecorderBackend backend;
    /**
     * The RxBus subscription of the second test; it is disposed after the test so later events do
     * not land in this test's list.
     */
    private Disposable listening;

    @After
    public void stop() throws ReflectiveOperationException {
        backend.stop();
        if (listening != null) {
            listening.dispose();
        }
        // Resets the connections, the SDK callbacks, the first-login flag and the RxBus subject so
        // the next test starts like a new process.
        RecorderSyncTest.freshStart();
    }

    @Test
    public void olderFilesStayShortAndKnownOnesAreDeletedNewOnesGoUp() throws Exception {
        backend = RecorderBackend.startLocal();
        // Same serial as the pen's sn; its startTime makes 08:00 the pen's last upload.
        record(1, "B1_2024_06_01_08_00_00.wav", "B12024000001", "2024-06-01 08:00:00", 1);
        // Has an earlier startTime and another serial, but its soundCode matches the pen's 09:00
        // file, which makes that file known to the backend.
        record(2, "B1_2024_06_01_09_00_00.wav", "B12024000002", "2024-06-01 07:00:00", 1);
        B1Pen pen = new B1Pen();
        pen.start();
        byte[] tone = pen.files.get("2024_05_20_09_30_00.sbc");
        // Older than the 08:00 upload, so it stays.
        RecorderSyncTest.put(pen, "2024_06_01_07_30_00.sbc", tone, 20);
        RecorderSyncTest.put(pen, "2024_06_01_09_00_00.sbc", tone, 20);
        // 16 copies of the tone fall under the 3 s limit, while 20 copies do not, so this file is
        // deleted without upload.
        RecorderSyncTest.put(pen, "2024_06_01_10_00_00.sbc", tone, 16);
        RecorderSyncTest.put(pen, "2024_06_01_11_00_00.sbc", tone, 20);
        // Login comes after seeding so the records and files are already there when the sync asks
        // for them.
        Host h = RecorderSyncTest.login();

        // the last upload of this pen was at 08:00: what is older stays; under 3 s or known to the backend goes
        RecorderSyncTest.bind(h, pen, B1Pen.NAME, B1Pen.ADDRESS, 1, "2024_05_20_09_30_00.sbc", "2024_06_01_07_30_00.sbc");
        // Three records means the two seeded ones plus the 11:00 file, and status 1 on the new one
        // means its upload was reported.
        assertTrue(h.settle(10000, () -> backend.records.size() == 3 && backend.records.get(2).get("fileUploadStatus").equals(1)));
        assertEquals("B1_2024_06_01_11_00_00.wav", backend.records.get(2).get("soundCode"));
        // The store holds exactly one object, under orgCode store-1, so neither deleted file was
        // uploaded.
        assertEquals("[2024/06/01/store-1/B1_2024_06_01_11_00_00.wav]", backend.store.keys().toString());
    }

    @Test
    public void eachUploadEndsInItsEvent() throws Exception {
        backend = RecorderBackend.startLocal();
        record(7, "B1_2024_06_01_10_00_00.wav", "B12024000001", "2024-06-01 10:00:00", 0);
        // Caches a user with orgCode store-1 directly instead of logging in, so no login set-up
        // runs here.
        CacheManager.getInstance().saveUser(new Gson().fromJson("{\"userInfo\":{\"id\":\"1000\",\"loginName\":\"u1\",\"orgCode\":\"store-1\"}}", LoginBaseDataBean.class));
        // A Gson round trip gives a ConfigBean that can later take a different secret and be saved
        // again.
        ConfigBean config = new Gson().fromJson(new Gson().toJson(backend.config), ConfigBean.class);
        CacheManager.getInstance().saveSystemConfig(config);
        RetrofitClient.getInstance().getRetrofit();
        List<String> events = new CopyOnWriteArrayList<>();
        // Each event is recorded as code and msg; here UpLoad's fourth argument (17) comes back as
        // the code and its second argument as the msg.
        listening = RxBus.getInstance().toObservable(EventMsg.class).subscribe(e -> events.add(e.getCode() + " " + e.getMsg()));

        // reported: the object stays in the store, the local file and its row go
        AudioFileBean reported = wav("B1_2024_06_01_10_00_00.wav", "7");
        OssUtils.getInstance().UpLoad(reported, 0, false, 17, "2024-06-01 10:00:00");
        await(events, "17 0");
        // Row 7, seeded with status 0, now shows status 1 because wav gave the file fileId "7".
        assertEquals(1, backend.records.get(0).get("fileUploadStatus"));
        assertNull(DBInstance.getInstance().getRecordDao().getByName(reported.getFileName()));
        assertFalse(new File(reported.getFilePath()).exists());

        // the backend does not know the recording: the chain goes on, the file stays and its row is marked failed (3)
        AudioFileBean unknown = wav("B1_2024_06_01_11_00_00.wav", "99");
        OssUtils.getInstance().UpLoad(unknown, 1, false, 17, "2024-06-01 11:00:00");
        await(events, "17 1");
        assertEquals(3, DBInstance.getInstance().getRecordDao().getByName(unknown.getFileName()).getB1FileStatus());
        assertTrue(new File(unknown.getFilePath()).exists());
        // Two objects are in the store: the unknown recording was still stored, and only its
        // report failed.
        assertEquals(2, backend.store.keys().size());

        // uploading already and not a retry: only the event
        unknown.setB1FileStatus(2);
        // Snapshot of the backend calls, to show that the next upload makes no request.
        int calls = backend.calls.size();
        OssUtils.getInstance().UpLoad(unknown, 2, false, 17, "2024-06-01 11:00:00");
        // Checked without waiting: the event is already there when UpLoad returns.
        assertEquals("17 2", events.get(events.size() - 1));
        assertEquals(calls, backend.calls.size());

        // the store refuses (wrong secret): the row is marked failed (3) and the chain goes on with 14
        config.getCtyunOSSInfo().setSecretAccessKey(AESUtils.encrypt(AESUtils.KEY_AES, "wrong"));
        CacheManager.getInstance().saveSystemConfig(config);
        // The third argument true marks a retry, so status 2 no longer stops the upload as it did
        // above.
        OssUtils.getInstance().UpLoad(unknown, 3, true, 17, "2024-06-01 11:00:00");
        await(events, "14 3");
        assertEquals(3, DBInstance.getInstance().getRecordDao().getByName(unknown.getFileName()).getB1FileStatus());
        // a second failure within 8 s is not logged again, but still ends in its event
        AudioFileBean second = wav("B1_2024_06_01_12_00_00.wav", "98");
        OssUtils.getInstance().UpLoad(second, 4, false, 17, "2024-06-01 12:00:00");
        await(events, "14 4");
        // Passed code 17, yet the event came back as 14, and the row is still marked 3.
        assertEquals(3, DBInstance.getInstance().getRecordDao().getByName(second.getFileName()).getB1FileStatus());
    }

    /**
     * Builds a backend row for user u1 in insertion order; status 0 means not yet uploaded and 1
     * means uploaded.
     */
    private void record(long id, String soundCode, String deviceId, String startTime, int status) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("soundCode", soundCode);
        r.put("deviceId", deviceId);
        r.put("loginNo", "u1");
        r.put("startTime", startTime);
        r.put("fileUploadStatus", status);
        backend.records.add(r);
    }

    /** A recording fetched and decoded, in t_record, waiting for its upload. */
    private static AudioFileBean wav(String name, String fileId) throws Exception {
        File file = new File(FileUtils.getInstance().initPath() + name);
        // 4096 zero bytes in the library's path are enough to stand in for a decoded recording.
        Files.write(file.toPath(), new byte[4096]);
        AudioFileBean bean = new AudioFileBean();
        bean.setFileName(name);
        bean.setFilePath(file.getPath());
        bean.setFileId(fileId);
        DBInstance.getInstance().getRecordDao().insertAll(bean);
        // Returns the row as the dao reads it back, not the bean built above.
        return DBInstance.getInstance().getRecordDao().getByName(name);
    }

    private static void await(List<String> events, String event) throws InterruptedException {
        // Same 400 × 25 ms polling as KdxfLoginTest, but this one idles the main looper; on
        // failure the message lists the events seen.
        for (int i = 0; i < 400 && !events.contains(event); i++) {
            Thread.sleep(25);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }
}
