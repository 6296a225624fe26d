/*
 * Stand-in for the GP badge ("智慧工牌" BLE recorder driven by com.sdk): its GATT service, JSON
 * commands and replies, notifications and SBC file and live-audio frames.
 */
package com.evberex.crmdev.stubs;

import java.io.ByteArrayOutputStream;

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

    /**
     * The wearer presses record: the badge starts a file, says so, and streams what it records
     * live on the audio characteristic, 256 bytes of SBC (four frames) to a numbered record frame.
     */
    public void startRecording(String fileName) {
        recording = fileName;
        send("{\"opt\":81001,\"status\":1,\"fileName\":\"" + fileName + "\"}");
        byte[] sound = recordingData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int from = 0, index = 0; from < sound.length; from += 256, index++) {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(0x00);
            payload.write(0x01);
            writeInt(payload, index);
            payload.write(0);
            payload.write(sound, from, Math.min(256, sound.length - from));
            byte[] frame = frame(payload.toByteArray());
            out.write(frame, 0, frame.length);
        }
        notify(audio, out.toByteArray());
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
