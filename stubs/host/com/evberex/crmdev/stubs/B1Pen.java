package com.evberex.crmdev.stubs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the B1 recording pen (the "讯飞录音笔B1" that com.sellelia.sdk drives): service
 * 001120a0-…, commands 62001… (RecorderStandIn has the protocol it shares with the GP badge),
 * notifications 61001 record state, 61005 low battery, 61010 power off.
 */
public class B1Pen extends RecorderStandIn {
    public static final String NAME = "讯飞录音笔B1";
    public static final String ADDRESS = "C0:4A:00:00:42:31";

    public B1Pen() {
        super(NAME, ADDRESS, "0011", 62000);
    }

    @Override
    public B1Pen start() {
        super.start();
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
