/*
 * Drives the feedback screen that Kdxf.toFeedback opens through a Host, against a local object
 * store and a RecorderBackend given that store's endpoint, keys and bucket. It also checks what
 * the log upload leaves behind. login starts both servers, points the library at the backend
 * through a system property and waits for the config to be cached; openFeedback then writes one
 * log file and opens the screen. The tests check that submit needs the tick box, what a right and
 * a wrong secret lead to, how ZipFolder names its entries, and that a large file reaches the store
 * whole.
 */
package com.xf.ble_library;

import static com.xf.ble_library.KdxfLoginTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evberex.crmdev.Host;
import com.evberex.crmdev.stubs.ObjectStore;
import com.tencent.mmkv.MMKV;
import com.xf.ble_library.libs.activity.FeedbackActivity;
import com.xf.ble_library.libs.interfaceView.UpLoadLogListener;
import com.xf.ble_library.libs.interfaceView.ZipFolderListener;
import com.xf.ble_library.libs.oss.OssUtils;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.FileUtils;
import com.xf.ble_library.libs.utils.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Kdxf.toFeedback through the module as CrmPackage registers it, against the backend and object-store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private ObjectStore store;
    private RecorderBackend backend;
    private Host h;

    @After
    public void stop() throws Exception {
        // Only tests that called login started the servers, so a null store means there is nothing
        // to stop; the zip test starts none.
        if (store != null) {
            backend.stop();
            store.stop();
        }
    }

    private void login(boolean rightSecret) throws Exception {
        store = ObjectStore.startLocal();
        // With a wrong secret the backend hands out keys the store refuses, which is how the
        // failed-upload test gets its failure while login still succeeds.
        backend = new RecorderBackend(store.endpoint(), store.accessKey(), rightSecret ? store.secretKey() : "wrong", store.bucket());
        backend.addUser("u1", "Alice");
        // Set before Host.start and login so that the library's requests go to this test's
        // backend.
        System.setProperty("ble_library.baseUrl", backend.url());
        h = Host.start();
        // Cleared so that values kept by an earlier test in this JVM are not read back.
        MMKV.defaultMMKV().clearAll();
        h.call("Kdxf.login", "u1", "p1", "PROD");
        // Kdxf.login returns before its requests finish; a cached config is the sign that login is
        // done.
        await(h, () -> CacheManager.getInstance().getConfigBean() != null);
    }

    private Activity openFeedback(boolean rightSecret) throws Exception {
        login(rightSecret);
        // The log goes into LogUtil.dirPath, the folder that gets zipped, and reappears inside the
        // zip as log/ followed by this name.
        File log = new File(LogUtil.dirPath, "2020-01-01 00:00:00.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        h.call("Kdxf.toFeedback");
        Activity a = h.openStarted();
        assertTrue(a instanceof FeedbackActivity);
        return a;
    }

    @Test
    public void tickedSubmitUploadsTheZippedLogsAndCloses() throws Exception {
        Activity a = openFeedback(true);
        // With the box unticked, submit does nothing: no progress dialog appears and nothing is
        // uploaded.
        a.findViewById(R.id.bt_upload).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(store.keys().isEmpty());

        // Ticking the box first lets submit zip the logs, upload them and close the screen.
        a.findViewById(R.id.tv_checkbox).performClick();
        a.findViewById(R.id.bt_upload).performClick();
        // Both the stored object and isFinishing are awaited, since the upload runs off the test
        // thread and the screen closes after it.
        await(h, () -> !store.keys().isEmpty() && a.isFinishing());
        String key = store.keys().get(0);
        // The key is logs/, then the org code, the login name, android, and the zip's time-stamped
        // name.
        assertTrue(key, key.matches("logs/store-1/u1/android/\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.zip"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(store.get(key)))) {
            ZipEntry e;
            // Skips earlier entries until the log file is reached; if it is missing, getNextEntry
            // returns null and getName throws, failing the test.
            while (!(e = zip.getNextEntry()).getName().equals("log/2020-01-01 00:00:00.log")) { }
            assertEquals("log line", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        // the zip is deleted just after the screen is told to finish
        await(h, () -> !new File(LogUtil.appLogPath, key.substring(key.lastIndexOf('/') + 1)).exists());
    }

    @Test
    public void failedUploadEndsInTheCodesMessageAndKeepsTheZip() throws Exception {
        // A wrong secret still lets login finish but makes the store refuse the upload.
        Activity a = openFeedback(false);
        a.findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.bt_upload).performClick();
        await(h, () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast starts with a fixed prefix, followed by what the upload reported.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("提交日志异常:"));
        // After the failure the progress dialog is closed and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertTrue(store.keys().isEmpty());
        // One zip left in appLogPath shows that the zip is built before the upload and kept when
        // the upload fails.
        assertEquals(1, new File(LogUtil.appLogPath).list((dir, name) -> name.endsWith(".zip")).length);
    }

    @Test
    public void zipHoldsEachFileByNameAndEmptyFoldersWithASlash() throws Exception {
        // Needs no login or host: ZipFolder only reads a source folder and writes to an output
        // folder.
        File dir = Files.createTempDirectory("zip").toFile();
        new File(dir, "in/empty").mkdirs();
        Files.write(new File(dir, "in/x.log").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        File[] out = new File[1];
        // out[0] is read straight after the call, so this relies on success being called before
        // ZipFolder returns.
        FileUtils.getInstance().ZipFolder(dir + "/in", dir.getPath(), new ZipFolderListener() {
            public void success(File file) { out[0] = file; }
            public void err(String message) { throw new AssertionError(message); }
        });
        // The zip is named from the time: a four-digit year, then five two-digit fields, each
        // after an underscore.
        assertTrue(out[0].getName().matches("\\d{4}(_\\d\\d){5}\\.zip"));
        // A TreeMap sorts the names, so the check does not depend on the order in which entries
        // were written.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(out[0]))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Entry names start at the packed folder's own name; the file keeps its bytes, and the
        // empty folder is a single entry ending in a slash with no content.
        assertEquals("{in/empty/=, in/x.log=x}", entries.toString());
    }

    @Test
    public void logOfFiveMbOrMoreGoesUpInParts() throws Exception {
        login(true);
        File big = new File(Files.createTempDirectory("log").toFile(), "big.zip");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 6 << 20 bytes is 6 MiB, over the five megabytes the test's name sets for uploading
            // in parts; the file pointer is still at 0, so the single byte written changes the
            // first byte.
            f.setLength(6 << 20);
            f.write(7);
        }
        String[] result = new String[1];
        OssUtils.getInstance().uploadLogFile(big, new UpLoadLogListener() {
            public void success() { result[0] = "success"; }
            public void err(String message) { result[0] = message; }
        });
        // The result is awaited because the listener may be called after uploadLogFile returns.
        await(h, () -> result[0] != null);
        assertEquals("success", result[0]);
        // The object keeps the file's name under the user's logs prefix, and its bytes equal the
        // whole 6 MiB file, so every part arrived and in order.
        assertArrayEquals(Files.readAllBytes(big.toPath()), store.get("logs/store-1/u1/android/big.zip"));
    }
}
