/*
 * Stand-in for the GP badge ("智慧工牌" BLE recorder driven by com.sdk): its GATT service, JSON
 * commands and replies, notifications and SBC file and live-audio frames.
 */
package com.evberex.crmdev.stubs;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the GP badge (the "智慧工牌" recorder that com.sdk drives): its service 801120a0-…,
 * JSON commands written as {"opt":…,"optNum":…} and a NUL, replies and notifications as JSON and a
 * NUL on the read characteristic, and the recordings it stores streamed on the audio
 * characteristic as 00 55 FF AA frames, each closed by a CRC-8. The recordings hold SBC audio.
 */
public class GpBadge extends BleDeviceStandIn {
    public static final String NAME = "智慧工牌GP01";
    public static final String ADDRESS = "C0:4A:00:00:47:50";
    private static final String UNBOUND = "0000000000000000";
    private static final int FILE_NOT_FOUND = 0x7D02;
    private static final int BOUND_TO_OTHER = 32012;
    private static final int FILES_PER_REPLY = 4;

    private final BluetoothGattCharacteristic read;
    private final BluetoothGattCharacteristic audio;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    /** The recordings on the badge, by file name (yyyy_MM_dd_HH_mm_ss.sbc), in SBC. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile String userId = UNBOUND;
    public volatile String clock;
    public volatile int powerOffTime;
    public volatile int timeSplit;
    public volatile boolean mute;
    private volatile String recording;

    public GpBadge() {
        super(NAME, ADDRESS);
        BluetoothGattService main = service("801120a0-2233-4455-6677-889912345678");
        characteristic(main, "801120a2-2233-4455-6677-889912345678",
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        read = characteristic(main, "801120a3-2233-4455-6677-889912345678", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        audio = characteristic(main, "801120a4-2233-4455-6677-889912345678", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        files.put("2024_05_20_09_30_00.sbc", recordingData());
    }

    /**
     * The SBC audio the badge records: a 0.35 s 440 Hz tone, 16 kHz mono, made with Debian's
     * sbc-tools (sbcenc -s 8 -B 16 -b 28), so 64-byte frames, 8 to each 512-byte chunk.
     */
    private static byte[] recordingData() {
        try (InputStream in = GpBadge.class.getResourceAsStream("/gp-recording.sbc")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        for (byte b : value) {
            if (b != 0) {
                command.write(b);
                continue;
            }
            String text = new String(command.toByteArray(), StandardCharsets.UTF_8);
            command.reset();
            try {
                answer(new JSONObject(text));
            } catch (JSONException e) {
                // not a command: the badge drops it
            }
        }
    }

    private void answer(JSONObject cmd) throws JSONException {
        if (mute) {
            return;
        }
        int opt = cmd.getInt("opt");
        JSONObject reply = new JSONObject().put("opt", opt).put("optNum", cmd.getInt("optNum")).put("errCode", 0);
        switch (opt) {
            case 82001:
                clock = cmd.getInt("year") + "-" + cmd.getInt("mon") + "-" + cmd.getInt("day") + " "
                        + cmd.getInt("hour") + ":" + cmd.getInt("min") + ":" + cmd.getInt("sec");
                break;
            case 82002:
                reply.put("batLevel", 80).put("bleName", NAME).put("blueAddr", ADDRESS).put("chargingSta", 0)
                        .put("diskSta", 1).put("diskTotal", 8L << 30).put("diskFree", (8L << 30) - usedBytes())
                        .put("diskRecTime", 360000).put("fwVersion", "1.0.3").put("otaVersion", "1.0.3")
                        .put("recSta", recording != null ? 1 : 0).put("recFileName", recording == null ? "" : recording)
                        .put("rttSta", 0).put("powerOffTime", powerOffTime).put("sn", "GP2024000001");
                break;
            case 82004:
                sendFileList(reply);
                return;
            case 82005:
                JSONArray names = cmd.getJSONArray("list");
                for (int i = 0; i < names.length(); i++) {
                    if (files.remove(names.getString(i)) == null) {
                        reply.put("errCode", FILE_NOT_FOUND);
                    }
                }
                break;
            case 82006:
                byte[] data = files.remove(cmd.getString("oldName"));
                if (data == null) {
                    reply.put("errCode", FILE_NOT_FOUND);
                } else {
                    files.put(cmd.getString("newName"), data);
                }
                break;
            case 82007:
                byte[] file = files.get(cmd.getString("fileName"));
                if (file == null) {
                    reply.put("errCode", FILE_NOT_FOUND);
                    break;
                }
                send(reply);
                stream(file, cmd.getInt("optNum"), cmd.getInt("uploadChunkSize"), cmd.getInt("startChunk"), cmd.optInt("endChunk"));
                return;
            case 82008:
                byte[] info = files.get(cmd.getString("fileName"));
                if (info == null) {
                    reply.put("errCode", FILE_NOT_FOUND);
                } else {
                    reply.put("fileName", cmd.getString("fileName")).put("size", info.length);
                }
                break;
            case 82010:
                String id = cmd.getString("userId");
                if (cmd.optInt("unbind") == 1) {
                    if (id.equals(userId)) {
                        userId = UNBOUND;
                    }
                } else if (!UNBOUND.equals(userId) && !id.equals(userId)) {
                    reply.put("errCode", BOUND_TO_OTHER);
                } else {
                    userId = id;
                }
                break;
            case 82016:
                powerOffTime = cmd.getInt("powerOffTime");
                break;
            case 82018:
                timeSplit = cmd.getInt("timeSplit");
                break;
            default:
                // a command this badge does not know gets no answer
                return;
        }
        send(reply);
    }

    private long usedBytes() {
        long used = 0;
        for (byte[] f : files.values()) {
            used += f.length;
        }
        return used;
    }

    /** The list goes out FILES_PER_REPLY names to a reply, the last one marked isLast. */
    private void sendFileList(JSONObject head) throws JSONException {
        List<String> names = new ArrayList<>(files.keySet());
        int chunk = 0;
        int i = 0;
        do {
            JSONArray list = new JSONArray();
            for (int end = Math.min(names.size(), i + FILES_PER_REPLY); i < end; i++) {
                String name = names.get(i);
                list.put(new JSONObject().put("fileName", name).put("size", files.get(name).length).put("time", startTime(name)));
            }
            JSONObject reply = new JSONObject(head.toString()).put("curChunk", chunk++).put("totalNum", names.size())
                    .put("isLast", i >= names.size() ? 1 : 0).put("list", list)
                    .put("recFileName", recording == null ? "" : recording);
            send(reply);
        } while (i < names.size());
    }

    private static long startTime(String name) {
        try {
            return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").parse(name).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void send(Object json) {
        notify(read, (json + "\0").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Chunks are counted from 1 and each is chunkSize bytes of the file; chunks startChunk to
     * endChunk (to the last when endChunk is 0) go out back to back, cut into notifications.
     */
    private void stream(byte[] file, int optNum, int chunkSize, int startChunk, int endChunk) {
        int total = (file.length + chunkSize - 1) / chunkSize;
        int last = endChunk > 0 ? Math.min(endChunk, total) : total;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int chunk = Math.max(1, startChunk); chunk <= last; chunk++) {
            int from = (chunk - 1) * chunkSize;
            int length = Math.min(chunkSize, file.length - from);
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            payload.write(0x00);
            payload.write(0x02);
            writeInt(payload, optNum);
            writeInt(payload, total);
            writeInt(payload, chunk);
            payload.write(chunk == total ? 1 : 0);
            payload.write(0);
            payload.write(file, from, length);
            byte[] frame = frame(payload.toByteArray());
            out.write(frame, 0, frame.length);
        }
        notify(audio, out.toByteArray());
    }

    /** 00 55 FF AA, six zero bytes, the payload length (payload plus CRC byte), payload, CRC-8. */
    public static byte[] frame(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x55);
        out.write(0xFF);
        out.write(0xAA);
        out.write(new byte[6], 0, 6);
        writeInt(out, payload.length + 1);
        out.write(payload, 0, payload.length);
        byte[] body = out.toByteArray();
        out.write(crc8(body));
        return out.toByteArray();
    }

    /** CRC-8, polynomial x^8 + x^2 + x + 1 (0x07), initial value 0. */
    static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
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
