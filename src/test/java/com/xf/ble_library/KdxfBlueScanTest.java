/*
 * Drives Kdxf.blueScan through a Host after a real Kdxf.login against a local RecorderBackend,
 * with BLE devices played by B1Pen, GpBadge and BleDeviceStandIn, and checks what the status
 * dialog and file list show at each step. Each test starts from freshProcess, which ends links and
 * resets the library's singletons by reflection, then logs in and records the code of every
 * EventMsg posted on RxBus. blueScan and connect drive the dialog as a user would. names, row and
 * shown read the dialog's list and panel back. await moves the host's clock until a condition
 * holds, failing after twenty seconds.
 */
package com.xf.ble_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evberex.crmdev.Host;
import com.evberex.crmdev.stubs.B1Pen;
import com.evberex.crmdev.stubs.BleDeviceStandIn;
import com.evberex.crmdev.stubs.GpBadge;
import com.sellelia.sdk.BleHelper;
import com.xf.ble_library.libs.db.DBDevicesInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.utils.BleNetUtils;
import com.xf.ble_library.libs.utils.BleUtils;
import com.xf.ble_library.libs.utils.CacheManager;
import com.xf.ble_library.libs.utils.ScanUtils;
import com.xf.ble_library.libs.widget.BatteryView;
import com.xf.ble_library.libs.widget.dialog.B1ConnectStatusDialog;
import com.xf.ble_library.libs.widget.dialog.DevicesOpenDialog;
import com.xf.ble_library.libs.widget.dialog.ResetBleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.subjects.PublishSubject;

/**
 * Kdxf.blueScan through the module as CrmPackage registers it, after Kdxf.login, against the
 * backend and the BLE device stand-ins: scan, pick, connect, bind, shown; then the branches the
 * job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class KdxfBlueScanTest {
    /**
     * The id that binding writes to the pen and to the device table for the logged-in user u1.
     */
    private static final String USER_ID = "1000";

    private RecorderBackend backend;
    private Host h;
    /**
     * A copy-on-write list lets bus posts from other threads and reads on the test thread go on
     * without locking.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Before
    public void login() throws Exception {
        // The reset also runs before login, so singletons left in use by a test class run earlier
        // in this JVM do not leak into this one.
        freshProcess();
        // the dialog's spinners run for ever: frames only come as the test moves the clock
        ShadowChoreographer.setPaused(true);
        backend = RecorderBackend.startLocal();
        h = Host.start();
        h.call("Kdxf.login", "u1", "p1", "PROD");
        // A cached user situation is the sign that login has finished.
        await(() -> CacheManager.getInstance().getUserSituation() != null);
        // Subscribed after login, on the new subject freshProcess gave RxBus, so codes holds only
        // events from this test's own steps.
        RxBus.getInstance().toObservable(EventMsg.class).subscribe(e -> codes.add(e.getCode()));
    }

    @After
    public void stop() throws Exception {
        ShadowChoreographer.setPaused(false);
        // Ends the pen link and any scan, so the next test starts with nothing connected.
        freshProcess();
        backend.stop();
    }

    @Test
    public void scanListsAcceptedDevicesAndTheTappedOneIsBoundAndShown() throws Exception {
        B1Pen pen = new B1Pen().start();
        pen.files.clear();
        new GpBadge().start();
        // A device with an unrelated service, which the scan leaves out; the list then holds only
        // the badge and the pen, the badge first.
        plainDevice("Mi Band 7", "C0:4A:00:00:00:07");
        blueScan();
        await(() -> names().size() == 2);
        assertEquals("[智慧工牌GP01, 讯飞录音笔B1]", names().toString());

        row(B1Pen.NAME).performClick();
        // Binding writes a power-off time and the clock to the pen; both being set shows that the
        // connect sequence reached the device.
        await(() -> pen.powerOffTime == 540 && pen.clock != null);
        assertEquals(USER_ID, pen.userId);
        assertEquals(USER_ID, DBDevicesInstance.getInstance().getDevicesDao().getByName(B1Pen.ADDRESS).getLoginId());
        // The backend got one binding, carrying the login name as both salesId and loginNo and the
        // pen's serial as deviceCode.
        assertEquals("[{salesId=u1, deviceCode=B12024000001, loginNo=u1, deviceName=讯飞录音笔B1}]", backend.devices.toString());
        // shown() joins tip, battery and serial with spaces: the tip starts with the user's name,
        // the battery is the pen's 80 percent.
        assertEquals("Alice_0001已连接 80% SN：B12024000001", shown());
        assertTrue(codes.contains(22));
    }

    @Test
    public void connectedDeviceShowsItsDetailsReportsItsStateAndCloseUnbindsIt() throws Exception {
        B1Pen pen = new B1Pen().start();
        pen.files.clear();
        connect(B1Pen.NAME);
        // Runs the clock for 2.5 s with a condition that never holds, so timers started by the
        // connect finish before the dialog is opened again.
        h.settle(2500, () -> false);

        blueScan();
        await(() -> shown().endsWith("SN：B12024000001"));
        assertEquals("Alice_0001已连接 80% SN：B12024000001", shown());
        // While connected, blueScan opens the panel for the bound pen and hides the scan list.
        assertFalse(dialog().findViewById(R.id.rv_scan).isShown());

        pen.recording(true);
        // Once the pen reports recording, the library's B1 status moves to 3 and the tip changes.
        await(() -> BleUtils.getInstance().getB1Status() == 3);
        assertEquals("Alice_0001录音中", ((TextView) dialog().findViewById(R.id.tv_devices_tip)).getText().toString());
        pen.lowBattery();
        await(() -> codes.contains(21));

        // Closing from the panel unbinds the pen: the link drops, the pen's user id becomes
        // sixteen zeros, the device row goes, status returns to 2 and the dialog closes.
        dialog().findViewById(R.id.bt_close).performClick();
        await(() -> !BleHelper.getInstance().isBleConnected());
        assertEquals("0000000000000000", pen.userId);
        assertNull(DBDevicesInstance.getInstance().getDevicesDao().getByName(B1Pen.ADDRESS));
        await(() -> BleUtils.getInstance().getB1Status() == 2);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void fileListHeaderShowsTheConnectedPenItsBatteryAndRecordState() throws Exception {
        B1Pen pen = new B1Pen().start();
        pen.files.clear();
        connect(B1Pen.NAME);
        dialog().dismiss();
        h.call("Kdxf.toFileList", "u1", "p1");
        // The first call may only ask for permissions; when it did, they are granted and the call
        // repeated, as a user would.
        if (h.requested() != null) {
            h.grantRequested();
            h.call("Kdxf.toFileList", "u1", "p1");
        }
        Activity list = h.openStarted(5000);
        TextView state = list.findViewById(R.id.tv_device_name);
        await(() -> level(list.findViewById(R.id.battery_view)) == 80);
        assertEquals(list.getString(R.string.device_connect_complete), state.getText().toString());
        assertTrue(list.findViewById(R.id.ll_battery_view).isShown());
        assertFalse(list.findViewById(R.id.ll_battery_tip).isShown());

        pen.recording(true);
        await(() -> state.getText().toString().equals(list.getString(R.string.device_record_ing)));
        pen.recording(false);
        await(() -> state.getText().toString().equals(list.getString(R.string.device_connect_complete)));
        pen.powerOff();
        // After power-off the header shows the disconnected text and hides the battery row.
        await(() -> state.getText().toString().equals(list.getString(R.string.device_connect)));
        assertFalse(list.findViewById(R.id.ll_battery_view).isShown());
    }

    @Test
    public void powerOffNoticeEndsTheConnection() throws Exception {
        B1Pen pen = new B1Pen().start();
        pen.files.clear();
        connect(B1Pen.NAME);
        pen.powerOff();
        await(() -> BleUtils.getInstance().getB1Status() == 2);
        assertEquals("当前设备已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceBoundToAnotherUserEndsInTheResetDialogAndFailedConnectScansAgain() throws Exception {
        B1Pen pen = new B1Pen();
        // The pen starts bound to another user, so binding it to 1000 is refused.
        pen.userId = "2000";
        pen.start();
        // This plain device is listed by the scan, unlike the one in the first test, but a connect
        // to it fails.
        plainDevice("讯飞录音笔C0", "C0:4A:00:00:00:C0");
        blueScan();
        await(() -> names().size() == 2);

        row(B1Pen.NAME).performClick();
        // The refused bind ends in ResetBleDialog and leaves the pen, the backend and the device
        // table unchanged.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ResetBleDialog && d.isShowing()));
        assertEquals("2000", pen.userId);
        assertTrue(backend.devices.isEmpty());
        assertNull(DBDevicesInstance.getInstance().getDevicesDao().getByName(B1Pen.ADDRESS));

        h.settle(3500, () -> false);
        blueScan();
        await(() -> names().size() == 2);
        // Counts binding-list fetches before the tap, so that a fetch after the failed connect can
        // be told apart from earlier ones.
        long fetches = backend.calls.stream().filter("quality/device/getBindingDeviceList"::equals).count();
        row("讯飞录音笔C0").performClick();
        await(() -> "设备连接失败".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> backend.calls.stream().filter("quality/device/getBindingDeviceList"::equals).count() > fetches);
        assertFalse(BleHelper.getInstance().isBleConnected());
    }

    @Test
    public void bluetoothOffOpensTheTurnOnPrompt() {
        // With the adapter off, blueScan opens the turn-on prompt instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        blueScan();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DevicesOpenDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Calls blueScan, grants what it asks for, as the user would, and calls it again. */
    private void blueScan() {
        h.call("Kdxf.blueScan");
        h.grantRequested();
        h.call("Kdxf.blueScan");
    }

    private void connect(String name) throws Exception {
        blueScan();
        // Waits for the named row, taps it, then waits for the panel, whose tip starts with the
        // user's name and an underscore.
        await(() -> names().contains(name));
        row(name).performClick();
        await(() -> shown().startsWith("Alice_"));
    }

    /** A device that advertises a name and a service that is no recorder's. */
    private static void plainDevice(String name, String address) {
        new BleDeviceStandIn(name, address) {
            {
                service("0000180f-0000-1000-8000-00805f9b34fb");
            }

            @Override
            protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
            }
        }.start();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // settle runs the host until done holds or 20000 ms pass, and returns false on a timeout.
        assertTrue("timed out", h.settle(20000, done));
    }

    private static B1ConnectStatusDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is some other kind, such as the reset or turn-on dialog, so
        // that shown() returns an empty string and names() an empty list.
        return d instanceof B1ConnectStatusDialog ? (B1ConnectStatusDialog) d : null;
    }

    /** The connected panel: name, battery and serial. */
    private static String shown() {
        B1ConnectStatusDialog d = dialog();
        return d == null ? "" : ((TextView) d.findViewById(R.id.tv_devices_tip)).getText() + " "
                + ((TextView) d.findViewById(R.id.tv_battery)).getText() + " " + ((TextView) d.findViewById(R.id.tv_devices_sn)).getText();
    }

    /** The names the dialog's device list shows. */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        B1ConnectStatusDialog d = dialog();
        RecyclerView list = d == null ? null : d.findViewById(R.id.rv_scan);
        // Reads only attached children, and only while the list is shown, since the connected
        // panel hides it.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString());
        }
        return names;
    }

    private static View row(String name) {
        RecyclerView list = dialog().findViewById(R.id.rv_scan);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString().equals(name)) {
                // The row's ll_connect view is the one that takes the tap that picks a device.
                return list.getChildAt(i).findViewById(R.id.ll_connect);
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /**
     * Robolectric keeps the app's singletons from test to test in one JVM: ends their links, scans
     * and timers and gives them a new process's state, so that login sets them up again.
     */
    static void freshProcess() throws Exception {
        // Scans, callbacks, the link and BleUtils' own work end first, so none of them fires into
        // the state reset below.
        ScanUtils.getInstance().stopScan();
        BleHelper.getInstance().removeBleConnectResultCallback();
        BleHelper.getInstance().disconnect();
        BleUtils.getInstance().destroy();
        set(RxBus.getInstance(), "bus", PublishSubject.create().toSerialized());
        set(BleNetUtils.getInstance(), "bindDevicesList", new ArrayList<>());
        // Boolean fields get true only for isFrist, int fields get 0, and any other type gets
        // null; for example b1Status becomes 0 and isConnect false.
        for (String name : new String[]{"isFrist", "isConnect", "connectDevice", "statusDialog", "b1Status"}) {
            Field field = BleUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(BleUtils.getInstance(), field.getType() == boolean.class ? name.equals("isFrist") : field.getType() == int.class ? 0 : null);
        }
    }

    private static float level(BatteryView battery) {
        try {
            Field field = BatteryView.class.getDeclaredField("powerLevel");
            field.setAccessible(true);
            return field.getFloat(battery);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
