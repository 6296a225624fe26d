/*
 * Exercises IdCardIntegrationModule through Host, with the scan helpers of ScanStandIns started
 * and AsyncTasks run in place before each test. The two card scans open their scan screen, which
 * finishes with an error that forwardResult turns into a promise. The invoice job first asks for
 * permissions, then takes a photo through a camera activity built from the captured intent. The
 * remaining tests check the appkey checks directly, and the JSON the module builds from scan
 * results delivered straight to the context.
 */
package com.pelrofen.idcardscancaller.integration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.evberex.crmdev.Host;
import com.evberex.crmdev.stubs.ScanStandIns;
import com.pelrofen.dlcardscansdk.AppkeySDK;
import com.pelrofen.dlcardscansdk.DLCardScanSDK;
import com.pelrofen.dlcardscansdk.ResultData;
import com.pelrofen.vehicleinvoice.VehicleInvoiceSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The four scan jobs through the module as CrmPackage registers it. Both licence servers point at
 * a port of this machine where nothing listens, so every appkey check is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardIntegrationModuleTest {

    @Before
    public void setUp() {
        ScanStandIns.start();
        // Licence checks run in AsyncTasks; run them in place so each step ends with its check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startDLCardScan() throws Exception {
        // Each card type has its own scan screen class with the same simple name in a different
        // package.
        assertRefusedScan("startDLCardScan", com.pelrofen.dlcardscansdk.ISCardScanActivity.class);
    }

    @Test
    public void startIdCardScan() throws Exception {
        assertRefusedScan("startIdCardScan", com.pelrofen.idcardscan.sdk.ISCardScanActivity.class);
    }

    /** The scan screen's appkey check is refused: it returns the error code, the promise "{}". */
    private static void assertRefusedScan(String job, Class<?> screen) throws Exception {
        Host h = Host.start();
        h.call("IdCardIntegrationModule." + job);
        // No wait is needed here, because with the executor running in place the screen's licence
        // check has already ended when the screen is built.
        Activity scan = h.openStarted();
        assertEquals(screen, scan.getClass());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        // The default of 0 makes a missing extra fail the comparison.
        assertEquals(AppkeySDK.INTERNET_ERROR,
            shadowOf(scan).getResultIntent().getIntExtra("EXTRA_KEY_RESULT_ERROR_CODE", 0));
        // Routes the cancelled result back with the request code that the start used.
        h.forwardResult(scan);
        // Exactly one promise call is made.
        assertEquals(Arrays.asList("resolve: {}"), h.promises);
    }

    @Test
    public void startInoviceScan() throws Exception {
        Host h = Host.start();
        // After the refused scan the photo file is gone, and the promise holds only the licence
        // error.
        File photo = refusedInvoiceScan(h);
        assertEquals(Arrays.asList("resolve: {\"errorMsg\":\"扫描授权失败， 请联系开发团队更换\"}"), h.promises);
        assertFalse(photo.exists());
    }

    @Test
    public void startInoviceRecogonize() throws Exception {
        Host h = Host.start();
        refusedInvoiceScan(h);
        // A second job is called after the refused scan, so its promise is the second entry.
        h.call("IdCardIntegrationModule.startInoviceRecogonize");
        // With no completed capture there is no thumbnail to report: the promise gets the unknown
        // error and the failure goes to the scan log.
        assertEquals("resolve: {\"errorMsg\":\"出现未知错误，请重新尝试\",\"InvoiceImageURL\":\"\"}", h.promises.get(1));
        // The log file lies in the directory named by the module's INOVICE_PATH_THUMBNAIL field
        // and is read as UTF-8.
        String log = new String(Files.readAllBytes(new File(modulePath("INOVICE_PATH_THUMBNAIL") + "ScanLog.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("distFileThumbnail"));
    }

    /** Asks for the permissions, then takes a photo while the recognizer's licence is refused. */
    private static File refusedInvoiceScan(Host h) throws Exception {
        h.call("IdCardIntegrationModule.startInoviceScan");
        // The first call asks for storage and camera, in this order, and settles no promise.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
            h.requested());
        assertTrue(h.promises.isEmpty());
        h.grantRequested();
        h.call("IdCardIntegrationModule.startInoviceScan");
        // The capture intent is taken straight from the activity's start-for-result list instead
        // of through openStarted.
        Intent capture = shadowOf(h.activity).getNextStartedActivityForResult().intent;
        // Building the camera activity with that intent writes the photo, which must not be empty.
        Activity camera = Robolectric.buildActivity(ScanStandIns.CameraApp.class, capture).setup().get();
        File photo = new File(modulePath("INOVICE_PATH") + "card.jpg");
        assertTrue(photo.length() > 0);
        // The camera's result is delivered with request code 100 directly, so Host's request-code
        // record is not used.
        h.context.onActivityResult(h.activity, 100, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return photo;
    }

    private static String modulePath(String name) throws Exception {
        // A private static field of the module, read by reflection with a null target.
        Field path = IdCardIntegrationModule.class.getDeclaredField(name);
        path.setAccessible(true);
        return (String) path.get(null);
    }

    @Test
    public void appkeyChecksRefuseAMissingKey() {
        // A null appkey is refused with ERROR_APP_KEY by both SDKs.
        assertEquals(AppkeySDK.ERROR_APP_KEY, new DLCardScanSDK().initCardScan(RuntimeEnvironment.getApplication(), null));
        assertEquals(AppkeySDK.ERROR_APP_KEY, new VehicleInvoiceSDK().initRecognizer(RuntimeEnvironment.getApplication(),
            R.raw.vi_classifier, null));
    }

    @Test
    public void scanResultsAreMappedToJson() throws Exception {
        Host h = Host.start();
        ResultData licence = new ResultData();
        licence.setName("张三");
        licence.setId("110101199001011234");
        licence.setDrivetype("C1");
        licence.setValidity("6年");
        h.call("IdCardIntegrationModule.startDLCardScan");
        // The result goes straight to the context with request code 3865, and no scan screen is
        // opened.
        h.context.onActivityResult(h.activity, 3865, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", licence));
        com.pelrofen.idcardscan.sdk.ResultData card = new com.pelrofen.idcardscan.sdk.ResultData();
        card.setName("李四");
        card.setNational("汉");
        card.setAddress("北京市");
        h.call("IdCardIntegrationModule.startIdCardScan");
        h.context.onActivityResult(h.activity, 3865, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_RESULT", card));
        // Unset fields show as the string "null", and the card result has fewer keys than the
        // licence result.
        assertEquals(Arrays.asList(
            "resolve: {\"name\":\"张三\",\"sex\":\"null\",\"national\":\"null\",\"birthday\":\"null\",\"address\":\"null\","
                + "\"id\":\"110101199001011234\",\"issuedate\":\"null\",\"drivetype\":\"C1\",\"validfrom\":\"null\","
                + "\"validfor\":\"null\",\"validity\":\"6年\"}",
            "resolve: {\"name\":\"李四\",\"sex\":\"null\",\"national\":\"汉\",\"birthday\":\"null\",\"address\":\"北京市\","
                + "\"id\":\"null\"}"), h.promises);
        // a later result of another screen settles nothing again
        h.context.onActivityResult(h.activity, 100, Activity.RESULT_CANCELED, null);
        // The count stays at two.
        assertEquals(2, h.promises.size());
    }
}
