package com.evberex.crmdev;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The program's start for one module method, from the command line:
 * {@code mvn -q test -Dtest=BridgeExample -Dcall=Module.method -Dargs='[...]'}, or several calls in a row separated
 * by ';' in both. It starts the stand-ins that module needs, calls each method as JavaScript would, grants what it asks
 * for and calls again, opens the screen it starts, hands that screen's result back, lets the app work for -Dwait
 * milliseconds (5000), names the dialog and the toast it shows, and prints each event and promise result sent to
 * JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        String[] calls = System.getProperty("call", "").split(";");
        String[] args = System.getProperty("args", "[]").split(";");
        startStandIns(calls[0].split("\\.")[0]);
        Host host = Host.start();
        for (int i = 0; i < calls.length; i++) {
            String call = calls[i].trim();
            String callArgs = i < args.length ? args[i] : "[]";
            System.out.println("call " + call + " " + callArgs);
            Object toastBefore = ShadowToast.getLatestToast();
            host.call(call, callArgs);
            if (host.requested() != null) {
                System.out.println("asked for " + Arrays.toString(host.requested()) + ": granted; calling again");
                host.grantRequested();
                host.call(call, callArgs);
            }
            Activity started = host.openStarted(Long.getLong("wait", 5000));
            if (started != null) {
                System.out.println("opened " + started.getClass().getName());
                host.settle(5000, started::isFinishing);
                if (started.isFinishing()) {
                    host.forwardResult(started);
                }
            }
            host.settle(Long.getLong("wait", 5000), () -> false);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("showing " + ShadowDialog.getLatestDialog().getClass().getName());
            }
            if (ShadowToast.getLatestToast() != toastBefore) {
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
        }
        host.events.forEach(e -> System.out.println("event " + e));
        host.promises.forEach(p -> System.out.println("promise " + p));
    }

    /** Starts the stand-in servers and devices (stubs/host) that a module's jobs reach. */
    static void startStandIns(String module) throws Exception {
        switch (module) {
            case "IdCardIntegrationModule":
                com.evberex.crmdev.stubs.ScanStandIns.start();
                break;
            case "TiPhoneCrm":
                com.sytenix.callplatform.CallPlatform.startExample();
                break;
            case "Kdxf":
                com.xf.ble_library.RecorderBackend.startLocal().addRecordings("u1", java.time.LocalDate.now().toString(), 30);
                new com.evberex.crmdev.stubs.B1Pen().start();
                new com.evberex.crmdev.stubs.GpBadge().start();
                break;
            default:
                break;
        }
    }
}
