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
 * Stands in for the recorder side that the B1 pen and the GP badge share: service xx1120a0-… with
 * write (…a2), read (…a3) and audio (…a4) characteristics; JSON commands written as
 * {"opt":…,"optNum":…} and a NUL; replies and notifications as JSON and a NUL on the read
 * characteristic; stored recordings (SBC audio) streamed on the audio characteristic as
 * 00 55 FF AA frames, each closed by a CRC-8. Each device numbers its commands from its own base
 * (base + 1 set time, + 2 device info, + 4 file list, + 5 delete, + 6 rename, + 7 get file,
 * + 8 file info); the rest of its commands it answers itself.
 */
public abstract class RecorderStandIn extends BleDeviceStandIn {
    static final String UNBOUND = "0000000000000000";
    static final int FILE_NOT_FOUND = 0x7D02;
    static final int BOUND_TO_OTHER = 32012;
    private static final int FILES_PER_REPLY = 4;

    private final int base;
    private final BluetoothGattCharacteristic read;
    protected final BluetoothGattCharacteristic audio;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    /** The recordings on the device, by file name (yyyy_MM_dd_HH_mm_ss.sbc), in SBC. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile String userId = UNBOUND;
    public volatile String clock;
    public volatile int powerOffTime;
    /** While true the device takes commands and answers none. */
    public volatile boolean mute;
    protected volatile String recording;

    /** uuidPrefix: the first four hex digits of the service's and characteristics' UUIDs. */
    protected RecorderStandIn(String name, String address, String uuidPrefix, int base) {
        super(name, address);
        this.base = base;
        String tail = "-2233-4455-6677-889912345678";
        BluetoothGattService main = service(uuidPrefix + "20a0" + tail);
        characteristic(main, uuidPrefix + "20a2" + tail,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        read = characteristic(main, uuidPrefix + "20a3" + tail, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        audio = characteristic(main, uuidPrefix + "20a4" + tail, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        files.put("2024_05_20_09_30_00.sbc", recordingData());
    }

    /** The SBC audio the device records: a short tone, 64-byte frames, 8 to each 512-byte chunk. */
    static byte[] recordingData() {
        try (InputStream in = RecorderStandIn.class.getResourceAsStream("/gp-recording.sbc")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's own fields of its device info reply. */
    protected abstract void deviceInfo(JSONObject reply) throws JSONException;

    /** A command outside the shared ones (number less base): fills the reply, false when it has none. */
    protected abstract boolean answerOwn(int number, JSONObject cmd, JSONObject reply) throws JSONException;

    /** Bytes between a file frame's last flag and its data (the badge has one, the pen none). */
    protected abstract int framePadding();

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
                // not a command: the device drops it
            }
        }
    }

    private void answer(JSONObject cmd) throws JSONException {
        if (mute) {
            return;
        }
        int opt = cmd.getInt("opt");
        JSONObject reply = new JSONObject().put("opt", opt).put("optNum", cmd.getInt("optNum")).put("errCode", 0);
        switch (opt - base) {
            case 1:
                clock = cmd.getInt("year") + "-" + cmd.getInt("mon") + "-" + cmd.getInt("day") + " "
                        + cmd.getInt("hour") + ":" + cmd.getInt("min") + ":" + cmd.getInt("sec");
                break;
            case 2:
                reply.put("batLevel", 80).put("chargingSta", 0).put("diskSta", 1).put("diskTotal", 8L << 30)
                        .put("diskFree", (8L << 30) - usedBytes()).put("diskRecTime", 360000)
                        .put("recSta", recording != null ? 1 : 0).put("recFileName", recording == null ? "" : recording)
                        .put("rttSta", 0).put("powerOffTime", powerOffTime);
                deviceInfo(reply);
                break;
            case 4:
                sendFileList(reply);
                return;
            case 5:
                JSONArray names = cmd.getJSONArray("list");
                for (int i = 0; i < names.length(); i++) {
                    if (files.remove(names.getString(i)) == null) {
                        reply.put("errCode", FILE_NOT_FOUND);
                    }
                }
                break;
            case 6:
                byte[] data = files.remove(cmd.getString("oldName"));
                if (data == null) {
                    reply.put("errCode", FILE_NOT_FOUND);
                } else {
                    files.put(cmd.getString("newName"), data);
                }
                break;
            case 7:
                byte[] file = files.get(cmd.getString("fileName"));
                if (file == null) {
                    reply.put("errCode", FILE_NOT_FOUND);
                    break;
                }
                send(reply);
                stream(file, cmd.getInt("optNum"), cmd.getInt("uploadChunkSize"), cmd.getInt("startChunk"), cmd.optInt("endChunk"));
                return;
            case 8:
                byte[] info = files.get(cmd.getString("fileName"));
                if (info == null) {
                    reply.put("errCode", FILE_NOT_FOUND);
                } else {
                    reply.put("fileName", cmd.getString("fileName")).put("size", info.length);
                }
                break;
            default:
                if (!answerOwn(opt - base, cmd, reply)) {
                    return;
                }
        }
        send(reply);
    }

    /** Binds the device to the command's userId, or unbinds it; bound to another user it refuses. */
    protected void bind(JSONObject cmd, JSONObject reply) throws JSONException {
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
    }

    private long usedBytes() {
        long used = 0;
        for (byte[] f : files.values()) {
            used += f.length;
        }
        return used;
    }

    /** The list goes out FILES_PER_REPLY names to a reply, each under optNum 0xffff, the last marked isLast. */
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
            JSONObject reply = new JSONObject(head.toString()).put("optNum", 0xffff).put("curChunk", chunk++)
                    .put("totalNum", names.size()).put("isLast", i >= names.size() ? 1 : 0).put("list", list)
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

    protected void send(Object json) {
        notify(read, (json + "\0").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Chunks are counted from 1 and each is chunkSize bytes of the file; chunks startChunk to
     * endChunk (to the last when endChunk is 0) go out back to back, cut into notifications. A
     * frame's payload: command 00 02, optNum, chunk total, chunk number, last flag, padding, data.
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
            payload.write(new byte[framePadding()], 0, framePadding());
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

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }
}
