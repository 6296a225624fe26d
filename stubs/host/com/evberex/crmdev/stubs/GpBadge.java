package com.evberex.crmdev.stubs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the GP badge (the "智慧工牌" recorder that com.sdk drives): service 801120a0-…,
 * commands 82001… (RecorderStandIn has the protocol it shares with the B1 pen), notifications
 * 81001 record state, 81004 low battery, 81008 power off.
 */
public class GpBadge extends RecorderStandIn {
    public static final String NAME = "智慧工牌GP01";
    public static final String ADDRESS = "C0:4A:00:00:47:50";
    public volatile int timeSplit;

    public GpBadge() {
        super(NAME, ADDRESS, "8011", 82000);
    }

    @Override
    protected void deviceInfo(JSONObject reply) throws JSONException {
        reply.put("bleName", NAME).put("blueAddr", ADDRESS).put("fwVersion", "1.0.3").put("otaVersion", "1.0.3")
                .put("sn", "GP2024000001");
    }

    @Override
    protected boolean answerOwn(int number, JSONObject cmd, JSONObject reply) throws JSONException {
        switch (number) {
            case 10:
                bind(cmd, reply);
                return true;
            case 16:
                powerOffTime = cmd.getInt("powerOffTime");
                return true;
            case 18:
                timeSplit = cmd.getInt("timeSplit");
                return true;
            default:
                // a command this badge does not know gets no answer
                return false;
        }
    }

    @Override
    protected int framePadding() {
        return 1;
    }

    /** The wearer presses record: the badge starts a file named for its clock and says so. */
    public void startRecording(String fileName) {
        recording = fileName;
        send("{\"opt\":81001,\"status\":1,\"fileName\":\"" + fileName + "\"}");
    }

    /** The wearer stops: the recording is stored and the badge says so. */
    public void stopRecording() {
        String name = recording;
        recording = null;
        files.put(name, recordingData());
        send("{\"opt\":81001,\"status\":2,\"fileName\":\"" + name + "\"}");
    }

    public void lowBattery(int level) {
        send("{\"opt\":81004,\"batLevel\":" + level + "}");
    }

    public void powerOff() {
        send("{\"opt\":81008}");
    }
}
