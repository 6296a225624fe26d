/*
 * Stand-in for the recorder backend that com.xf.ble_library.libs.services.ApiService calls: users,
 * their bound devices, recordings and the system config (its OBS endpoint on this machine), held in
 * memory and changed by the calls. JDK HTTP server on 127.0.0.1; answers {code, msg, data}.
 */
package com.xf.ble_library;

import com.evberex.crmdev.stubs.ObjectStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RecorderBackend {

    /** The key the app decrypts the OBS credentials with (AESUtils.KEY_AES). */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final List<Map<String, Object>> devices = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
    public final Map<String, Object> config = new LinkedHashMap<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** How many of the next record list calls get a server error. */
    public volatile int failLists;
    private final Gson gson = new Gson();
    private final HttpServer server;
    /** The object store the system config names, when startLocal started it (stop stops it too). */
    public ObjectStore store;

    public RecorderBackend(String obsEndpoint, String accessKey, String secretKey, String bucket) throws IOException {
        Map<String, Object> oss = new LinkedHashMap<>();
        oss.put("endPoint", obsEndpoint);
        oss.put("accessKeyId", encrypt(accessKey));
        oss.put("secretAccessKey", encrypt(secretKey));
        oss.put("bucket", bucket);
        config.put("dataSource", "ctyun_oss");
        config.put("shortSoundTime", 3);
        config.put("ctyunOSSInfo", oss);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts one with the user "u1" and an object store of its own (its endpoint, bucket and keys in the system
     * config), and points the app at it (the base URL setting RetrofitClient reads).
     */
    public static RecorderBackend startLocal() throws IOException {
        ObjectStore store;
        try {
            store = ObjectStore.startLocal();
        } catch (Exception e) {
            throw new IOException(e);
        }
        RecorderBackend backend = new RecorderBackend(store.endpoint(), store.accessKey(), store.secretKey(), store.bucket());
        backend.store = store;
        backend.addUser("u1", "Alice");
        System.setProperty("ble_library.baseUrl", backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        try {
            if (store != null) {
                store.stop();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addUser(String loginNo, String name) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(1000 + users.size()));
        user.put("name", name);
        user.put("loginName", loginNo);
        user.put("orgCode", "store-1");
        users.put(loginNo, user);
    }

    /**
     * Adds count recordings of a user made on day (yyyy-MM-dd), one every 15 minutes from 08:00, 40 s each: every
     * second one uploaded, every fourth one bound to a follow-up.
     */
    public void addRecordings(String loginNo, String day, int count) {
        for (int i = 0; i < count; i++) {
            String start = String.format("%s %02d:%02d:00", day, 8 + i / 4, i % 4 * 15);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", (long) records.size() + 1);
            r.put("voiceId", "v" + (records.size() + 1));
            r.put("loginNo", loginNo);
            r.put("soundCode", "GP_" + start.replaceAll("[- :]", "_") + ".wav");
            r.put("startTime", start);
            r.put("endTime", start.substring(0, 17) + "40");
            r.put("fileUploadStatus", i % 2);
            r.put("isBoundFollow", i % 4 == 3 ? 1 : 0);
            records.add(r);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        calls.add(path);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(params(body));
        }
        Object[] answer = answer(path, q, body);
        byte[] out = gson.toJson(reply((Integer) answer[0], (String) answer[1], answer[2])).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer[0] == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object[] answer(String path, Map<String, String> q, String body) {
        switch (path) {
            case "xf-quality-auth/login/freeLogin": {
                Map<String, Object> user = users.get(q.get("loginNo"));
                if (user == null) {
                    return new Object[]{1600, "no such user", "用户不存在: " + q.get("loginNo")};
                }
                return ok(Collections.singletonMap("userInfo", user));
            }
            case "quality/user/getUserSituation": {
                Map<String, Object> user = users.get(q.get("loginNo"));
                if (user == null) {
                    return new Object[]{1600, "no such user", null};
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userId", Long.parseLong((String) user.get("id")));
                data.put("loginNo", q.get("loginNo"));
                data.put("deviceCount", bound(q.get("loginNo")).size());
                return ok(data);
            }
            case "quality/config/getSystemConfig":
                return ok(config);
            case "quality/device/getBindingDeviceList":
                return ok(bound(q.get("loginNo")));
            case "quality/device/bindDevice":
            case "quality/device/updateBindedDeviceInfo": {
                Map<String, Object> m = gson.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
                Map<String, Object> device = null;
                for (Map<String, Object> d : devices) {
                    if (d.get("deviceCode").equals(m.get("deviceCode"))) {
                        device = d;
                    }
                }
                if (device != null && path.endsWith("bindDevice") && !device.get("salesId").equals(m.get("salesId"))) {
                    return new Object[]{1, "设备已被其他顾问绑定", null};
                }
                if (device == null) {
                    device = new LinkedHashMap<>();
                    devices.add(device);
                }
                device.putAll(m);
                return ok(null);
            }
            case "quality/sound/list":
                if (failLists > 0) {
                    failLists--;
                    return new Object[]{500, "busy", null};
                }
                return ok(page(q));
            case "quality/sound/findSoundLastUpdateTime": {
                String last = "";
                for (Map<String, Object> r : records) {
                    if (String.valueOf(r.get("deviceId")).equals(q.get("deviceId")) && String.valueOf(r.get("startTime")).compareTo(last) > 0) {
                        last = String.valueOf(r.get("startTime"));
                    }
                }
                return ok(last);
            }
            case "quality/sound/addSound": {
                Map<String, Object> r = new LinkedHashMap<>(q);
                r.put("id", (long) records.size() + 1);
                r.put("voiceId", "v" + (records.size() + 1));
                r.put("fileUploadStatus", 0);
                records.add(r);
                return ok(r);
            }
            case "quality/sound/filterSound": {
                List<Map<String, Object>> files = gson.fromJson(body, new TypeToken<List<Map<String, Object>>>() { }.getType());
                for (Map<String, Object> f : files) {
                    f.put("needUpload", find("soundCode", f.get("soundName")) == null);
                }
                return ok(files);
            }
            case "quality/sound/updateUploadStartTime":
            case "quality/oss/objectInfo": {
                Map<String, Object> r = find("id", q.get("soundId"));
                if (r == null) {
                    return new Object[]{1, "no such recording", null};
                }
                if (path.endsWith("objectInfo")) {
                    r.put("fileUploadStatus", 1);
                    r.put("objectKey", q.get("objectKey"));
                    r.put("etag", q.get("etag"));
                } else {
                    r.put("uploadStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                }
                return ok(null);
            }
            case "quality/sound/getSoundInfo": {
                List<Map<String, Object>> found = new ArrayList<>();
                Map<String, Object> r = find("voiceId", q.get("voiceId"));
                if (r != null) {
                    found.add(r);
                }
                return ok(found);
            }
            case "quality/sound/updateSoundName": {
                Map<String, Object> r = q.containsKey("voiceId") ? find("voiceId", q.get("voiceId")) : find("id", q.get("id"));
                if (r == null) {
                    return new Object[]{1, "no such recording", null};
                }
                r.put("soundName", q.get("soundName"));
                return ok(null);
            }
            default:
                return new Object[]{null, "no " + path, null};
        }
    }

    private List<Map<String, Object>> bound(String loginNo) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : devices) {
            if (String.valueOf(d.get("loginNo")).equals(loginNo)) {
                list.add(d);
            }
        }
        return list;
    }

    private Map<String, Object> find(String key, Object value) {
        for (Map<String, Object> r : records) {
            if (value != null && String.valueOf(r.get(key)).equals(String.valueOf(value))) {
                return r;
            }
        }
        return null;
    }

    /** Records matching each given filter (loginNo, deviceId, fileUploadStatus, isBoundFollow, time range), one page. */
    private Map<String, Object> page(Map<String, String> q) {
        List<Map<String, Object>> match = new ArrayList<>();
        for (Map<String, Object> r : records) {
            boolean keep = true;
            for (String key : new String[]{"loginNo", "deviceId", "fileUploadStatus", "isBoundFollow"}) {
                String want = q.get(key);
                Object have = key.equals("isBoundFollow") ? r.getOrDefault(key, 0) : r.get(key);
                keep &= want == null || want.isEmpty() || want.equals(String.valueOf(have));
            }
            String start = q.get("startTime");
            String end = q.get("endTime");
            keep &= start == null || start.isEmpty() || String.valueOf(r.get("startTime")).compareTo(start) >= 0;
            keep &= end == null || end.isEmpty() || String.valueOf(r.get("startTime")).compareTo(end) <= 0;
            if (keep) {
                match.add(r);
            }
        }
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "20")));
        int current = Math.max(1, Integer.parseInt(q.getOrDefault("currentpage", "1")));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", match.subList(Math.min(match.size(), (current - 1) * size), Math.min(match.size(), current * size)));
        page.put("total", match.size());
        page.put("size", size);
        page.put("current", current);
        page.put("pages", (match.size() + size - 1) / size);
        return page;
    }

    private static Object[] ok(Object data) {
        return new Object[]{0, "success", data};
    }

    private static Map<String, Object> reply(Integer code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code == null ? 404 : code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                m.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
