package com.evberex.crmdev;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The program's start for one module method, from the command line:
 * {@code mvn -q test -Dtest=BridgeExample -Dcall=Module.method -Dargs='[...]'}. It starts the stand-ins that module
 * needs, calls the method as JavaScript would, grants what it asks for and calls again, opens the screen it starts,
 * hands that screen's result back, and prints each event and promise result sent to JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        String call = System.getProperty("call", "");
        String args = System.getProperty("args", "[]");
        startStandIns(call.split("\\.")[0]);
        Host host = Host.start();
        host.call(call, args);
        if (host.requested() != null) {
            System.out.println("asked for " + Arrays.toString(host.requested()) + ": granted; calling again");
            host.grantRequested();
            host.call(call, args);
        }
        Activity started = host.openStarted();
        if (started != null) {
            System.out.println("opened " + started.getClass().getName());
            if (started.isFinishing()) {
                host.forwardResult(started);
            }
        }
        host.idleFor(5000);
        host.events.forEach(e -> System.out.println("event " + e));
        host.promises.forEach(p -> System.out.println("promise " + p));
    }

    /** Starts the stand-in servers and devices (stubs/host) that a module's jobs reach. */
    static void startStandIns(String module) throws Exception {
        switch (module) {
            case "IdCardIntegrationModule":
                com.evberex.crmdev.stubs.ScanStandIns.start();
                org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
                break;
            default:
                break;
        }
    }
}
