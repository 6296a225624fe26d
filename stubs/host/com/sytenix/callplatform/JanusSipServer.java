// Stand-in for the call platform's Janus websocket server with its SIP plugin (janus.plugin.sip) on
// 127.0.0.1: sessions, handles, SIP registration against the platform's accounts, and calls that the
// far end answers at once. No SIP or media leaves this machine.
package com.sytenix.callplatform;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Speaks the Janus API on the "janus-protocol" subprotocol: create, attach, message (SIP requests
 * configuration, register, call, hangup; ack first, the answer as an event from the handle),
 * trickle, keepalive, hangup, detach, destroy. A call needs a registered handle, an offer, and the
 * enterprise's api secret; it then goes calling, ringing, accepted (with an answer).
 */
public class JanusSipServer extends WebSocketServer {
    static final String SIP_SERVER = "127.0.0.1";
    static final String SIP_PORT = "5060";

    private static class Handle {
        final long session;
        String user;
        boolean inCall;

        Handle(long session) {
            this.session = session;
        }
    }

    /**
     * Sessions and handles share this counter, so their ids run 1001, 1002 and so on and never
     * repeat between the two maps. Janus gives them random 64-bit ids.
     */
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, WebSocket> sessions = new ConcurrentHashMap<>();
    private final Map<Long, Handle> handles = new ConcurrentHashMap<>();
    private final Map<String, String> sipAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> apiSecrets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Timer flusher = new Timer("janus-flusher", true);
    /** Every call request as it arrived (the plugin message's body). */
    public final List<JSONObject> calls = Collections.synchronizedList(new ArrayList<>());

    JanusSipServer() {
        super(new InetSocketAddress("127.0.0.1", 0), Collections.<Draft>singletonList(
                new Draft_6455(Collections.emptyList(), Collections.<IProtocol>singletonList(new Protocol("janus-protocol")))));
        setReuseAddr(true);
    }

    void awaitStarted() throws InterruptedException {
        started.await();
    }

    String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public void addSipAccount(String user, String secret) {
        sipAccounts.put(user, secret);
    }

    void setApiSecret(String enterpriseId, String secret) {
        apiSecrets.put(enterpriseId, secret);
    }

    public int activeCalls() {
        int n = 0;
        for (Handle h : handles.values()) if (h.inCall) n++;
        return n;
    }

    @Override
    public void onStart() {
        // Java-WebSocket's selector thread sets a connection back to read-only once it has written the frames it
        // saw, which can drop the write wish of a frame queued meanwhile from a worker thread (an ack's event): that
        // frame would wait for the connection's next send. Wish again for every connection with frames waiting.
        flusher.schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    if (conn.hasBufferedData()) onWriteDemand(conn);
                }
            }
        }, 5, 5);
        started.countDown();
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        flusher.cancel();
        super.stop(timeout);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // Only the session entry goes here. Its handles stay in handles, and one still marked
        // inCall keeps counting in activeCalls. By default, Janus destroys a closed websocket's
        // sessions together with their handles.
        sessions.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    private static JSONObject reply(String janus, JSONObject request) throws Exception {
        JSONObject reply = new JSONObject().put("janus", janus).put("transaction", request.optString("transaction"));
        if (request.has("session_id")) reply.put("session_id", request.getLong("session_id"));
        return reply;
    }

    private static JSONObject error(JSONObject request, int code, String reason) throws Exception {
        return reply("error", request).put("error", new JSONObject().put("code", code).put("reason", reason));
    }

    private void event(WebSocket conn, JSONObject request, long handleId, JSONObject data, JSONObject jsep) throws Exception {
        JSONObject event = reply("event", request).put("sender", handleId)
                .put("plugindata", new JSONObject().put("plugin", "janus.plugin.sip").put("data", data.put("sip", "event")));
        if (jsep != null) event.put("jsep", jsep);
        conn.send(event.toString());
    }

    private static JSONObject result(String event) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("event", event));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject request = new JSONObject(text);
            String janus = request.optString("janus");
            if (janus.equals("create")) {
                long id = ids.incrementAndGet();
                sessions.put(id, conn);
                conn.send(reply("success", request).put("session_id", id).put("data", new JSONObject().put("id", id)).toString());
                return;
            }
            long sessionId = request.optLong("session_id");
            if (sessions.get(sessionId) != conn) {
                conn.send(error(request, 458, "No such session").toString());
                return;
            }
            Handle handle = handles.get(request.optLong("handle_id"));
            if (handle != null && handle.session != sessionId) handle = null;
            switch (janus) {
                // Sessions here never expire, so a keepalive only acks. Janus destroys a session
                // that sends no request within its session timeout, 60 seconds by default.
                case "keepalive":
                    conn.send(reply("ack", request).toString());
                    return;
                case "destroy":
                    sessions.remove(sessionId);
                    handles.values().removeIf(h -> h.session == sessionId);
                    conn.send(reply("success", request).toString());
                    return;
                case "attach":
                    if (!"janus.plugin.sip".equals(request.optString("plugin"))) {
                        conn.send(error(request, 460, "No such plugin").toString());
                        return;
                    }
                    long handleId = ids.incrementAndGet();
                    handles.put(handleId, new Handle(sessionId));
                    conn.send(reply("success", request).put("data", new JSONObject().put("id", handleId)).toString());
                    return;
                default:
            }
            if (handle == null) {
                conn.send(error(request, 459, "No such handle").toString());
                return;
            }
            long handleId = request.getLong("handle_id");
            switch (janus) {
                case "trickle":
                    conn.send(reply("ack", request).toString());
                    break;
                case "hangup":
                case "detach":
                    handle.inCall = false;
                    if (janus.equals("detach")) handles.remove(handleId);
                    conn.send(reply("success", request).toString());
                    break;
                case "message":
                    conn.send(reply("ack", request).toString());
                    sip(conn, request, handleId, handle);
                    break;
                default:
                    conn.send(error(request, 453, "Unknown request '" + janus + "'").toString());
            }
        } catch (Exception e) {
            conn.close(1011, e.toString());
        }
    }

    private void sip(WebSocket conn, JSONObject request, long handleId, Handle handle) throws Exception {
        JSONObject body = request.getJSONObject("body");
        String what = body.optString("request");
        String at = "@" + SIP_SERVER + ":" + SIP_PORT;
        switch (what) {
            case "configuration":
                JSONObject config = result("configuration");
                config.getJSONObject("result").put("turnserver", "turn:" + SIP_SERVER + ":3478").put("turnserver_account", "turn")
                        .put("turnserver_passwd", "turn").put("sip_server", SIP_SERVER).put("sip_server_port", SIP_PORT);
                event(conn, request, handleId, config, null);
                break;
            case "register":
                String user = body.optString("authuser");
                String secret = sipAccounts.get(user);
                if (secret != null && secret.equals(body.optString("secret")) && ("sip:" + user + at).equals(body.optString("username"))
                        && ("sip:" + SIP_SERVER + ":" + SIP_PORT).equals(body.optString("proxy"))) {
                    handle.user = user;
                    // Registration succeeds at once here. The Janus SIP plugin first sends a
                    // registering event and sends registered only after the SIP server accepts.
                    event(conn, request, handleId, result("registered"), null);
                } else {
                    event(conn, request, handleId, result("registration_failed"), null);
                }
                break;
            case "call":
                String uri = body.optString("uri");
                JSONObject jsep = request.optJSONObject("jsep");
                String reason = handle.user == null ? "Register first"
                        : handle.inCall ? "Already in a call"
                        : jsep == null || !"offer".equals(jsep.optString("type")) ? "Missing offer"
                        : !request.optString("apisecret").equals(apiSecrets.get(request.optString("enterprise_id")))
                          || !handle.user.startsWith(request.optString("enterprise_id")) ? "Unauthorized request"
                        : !uri.matches("sip:[0-9A]+" + at.replace(".", "\\.")) ? "Invalid uri" : null;
                if (reason != null) {
                    // Every refused call gets code 440 here. The Janus SIP plugin reports cases
                    // such as a missing SDP or a wrong call state under codes of their own.
                    event(conn, request, handleId, new JSONObject().put("error_code", 440).put("error", reason), null);
                    break;
                }
                calls.add(body);
                handle.inCall = true;
                event(conn, request, handleId, result("calling"), null);
                event(conn, request, handleId, result("ringing"), null);
                String sdp = "v=0\r\no=- 1 1 IN IP4 " + SIP_SERVER + "\r\ns=-\r\nt=0 0\r\nm=audio 20000 RTP/SAVPF 111\r\nc=IN IP4 "
                        + SIP_SERVER + "\r\na=rtpmap:111 opus/48000/2\r\na=sendrecv\r\n";
                // No webrtcup or media event follows, since no PeerConnection is set up. Janus
                // sends those once the media path is up.
                event(conn, request, handleId, result("accepted"), new JSONObject().put("type", "answer").put("sdp", sdp));
                break;
            case "hangup":
                if (!handle.inCall) {
                    event(conn, request, handleId, new JSONObject().put("error_code", 447).put("error", "No active call"), null);
                    break;
                }
                handle.inCall = false;
                JSONObject hangup = result("hangup");
                hangup.getJSONObject("result").put("code", 200).put("reason", "Session Terminated");
                event(conn, request, handleId, hangup, null);
                break;
            default:
                event(conn, request, handleId, new JSONObject().put("error_code", 441).put("error", "Unknown request (" + what + ")"), null);
        }
    }
}
