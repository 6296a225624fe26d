package com.evberex.crmdev.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;

/**
 * Stands in for the B1 recording pen (the "讯飞录音笔B1" that com.sellelia.sdk drives): service
 * 001120a0-…, commands 62001… (RecorderStandIn has the protocol it shares with the GP badge),
 * notifications 61001 record state, 61005 low battery, 61010 power off. It advertises to the
 * legacy LE scan (BluetoothAdapter.startLeScan) that the pen's SDK runs.
 */
public class B1Pen extends RecorderStandIn {
    public static final String NAME = "讯飞录音笔B1";
    public static final String ADDRESS = "C0:4A:00:00:42:31";
    private static final int ADVERTISEMENTS = 600;

    public B1Pen() {
        super(NAME, ADDRESS, "0011", 62000);
    }

    /** Powers on and advertises every 100 ms (a minute at most) to each legacy LE scan running. */
    @Override
    public B1Pen start() {
        super.start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        Handler main = new Handler(Looper.getMainLooper());
        byte[] record = advertisement();
        main.post(new Runnable() {
            int count;

            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, -50, record);
                }
                if (++count < ADVERTISEMENTS) {
                    main.postDelayed(this, 100);
                }
            }
        });
        return this;
    }

    @Override
    protected void deviceInfo(JSONObject reply) throws JSONException {
        reply.put("bleName", NAME).put("blueAddr", ADDRESS).put("fwVersion", "2.1.0").put("otaVersion", "2.1.0")
                .put("sn", "B12024000001");
    }

    @Override
    protected boolean answerOwn(int number, JSONObject cmd, JSONObject reply) throws JSONException {
        switch (number) {
            case 12:
                bind(cmd, reply);
                return true;
            case 22:
                powerOffTime = cmd.getInt("powerOffTime");
                return true;
            default:
                return false;
        }
    }

    @Override
    protected int framePadding() {
        return 0;
    }

    /** The user presses record (true) or stop (false): the pen says so. */
    public void recording(boolean on) {
        send("{\"opt\":61001,\"optNum\":0,\"status\":" + (on ? 1 : 2) + "}");
    }

    public void lowBattery() {
        send("{\"opt\":61005,\"optNum\":0}");
    }

    public void powerOff() {
        send("{\"opt\":61010,\"optNum\":0}");
    }
}
