/*
 * Uses recorder proxies to log every non-getter call of a callback interface into calls, with
 * getters answered by fixed values or null. The server tests replace its private messenger field
 * by reflection with a proxy that keeps each sent JSON. They then feed replies straight to
 * receivedNewMessage, matching them to the transaction of a captured request.
 */
package com.sytenix.janussdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytenix.janussdk.plugin.IJanusPluginCallbacks;
import com.sytenix.janussdk.plugin.IPhoneMessageHandleCallbacks;
import com.sytenix.janussdk.plugin.JanusPluginCallbacks;
import com.sytenix.janussdk.utils.SdkMd5Utils;
import com.sytenix.janussdk.watch.HttpParameterUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.EglBase;

/**
 * The rules the calls rest on: the platform's md5 sign, the routing of Janus replies and events, and
 * the mapping of SIP plugin events to call events.
 */
@RunWith(RobolectricTestRunner.class)
public class JanusRulesTest {
    /**
     * All recorders in a test share this list, so calls from different interfaces interleave in
     * call order.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records each call that isn't a getter as "name arg,arg"; getPlugin answers the SIP plugin. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals("getPlugin")) return JanusSupportedPluginPackages.JANUS_SIP;
            if (m.getName().equals("getMedia")) return new JanusMediaConstraints();
            // A call is logged as its name, a space and Arrays.toString of the arguments, trimmed
            // when there are none. For example, onEventMessage("ringing") gives "onEventMessage
            // [ringing]".
            if (!m.getName().startsWith("get")) {
                calls.add((m.getName() + " " + (a == null ? "" : Arrays.toString(a))).trim());
            }
            return null;
        });
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The digest of "a" begins with a zero, so this fails if leading zeros are dropped or the
        // hex is upper case.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", SdkMd5Utils.md5Encode("a"));
    }

    @Test
    public void getParametersAreSortedEncodedAndLowerCased() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "x y");
        params.put("A", "1");
        // Key "A" becomes "a" and sorts first, and the space in "x y" is encoded as "+".
        assertEquals("{a=1, b=x+y}", HttpParameterUtils.formatUrlGetMap(params, true, true).toString());
    }

    @Test
    public void repliesGoToTheirTransactionAndEventsToTheSendingHandle() throws Exception {
        JanusServer server = new JanusServer(recorder(IPhoneMessageHandleCallbacks.class), "ws://127.0.0.1:1/", null, null);
        server.initializeMediaContext(RuntimeEnvironment.getApplication(), EglBase.create());
        final List<JSONObject> sent = new ArrayList<>();
        Field messenger = JanusServer.class.getDeclaredField("messenger");
        messenger.setAccessible(true);
        // Only sendMessage is captured; every other messenger call returns null.
        messenger.set(server, Proxy.newProxyInstance(IJanusMessenger.class.getClassLoader(), new Class<?>[]{IJanusMessenger.class}, (p, m, a) -> {
            if (m.getName().equals("sendMessage")) sent.add(new JSONObject((String) a[0]));
            return null;
        }));

        server.onOpen();
        String create = sent.get(0).getString("transaction");
        server.receivedNewMessage(json("{\"janus\":\"error\",\"transaction\":\"" + create + "\",\"error\":{\"code\":403,\"reason\":\"Unauthorized\"}}"));
        // An error on the create transaction reports onCallbackError. A later success for the same
        // transaction only logs, so the error ended that transaction.
        server.receivedNewMessage(json("{\"janus\":\"success\",\"transaction\":\"" + create + "\",\"data\":{\"id\":5}}"));
        assertEquals(List.of("reportMessageLog", "onCallbackError [janus_server_create_session, Unauthorized]", "reportMessageLog"), names());

        calls.clear();
        // A second onOpen sends a fresh create at sent index 1, and its success makes session 5.
        server.onOpen();
        server.receivedNewMessage(json("{\"janus\":\"success\",\"transaction\":\"" + sent.get(1).getString("transaction") + "\",\"data\":{\"id\":5}}"));
        IJanusPluginCallbacks plugin = recorder(IJanusPluginCallbacks.class);
        server.Attach(plugin);
        JSONObject attach = sent.get(2);
        // Attach sends the plugin name with session id 5 from the success reply.
        assertEquals("janus.plugin.sip 5", attach.getString("plugin") + " " + attach.getLong("session_id"));
        server.receivedNewMessage(json("{\"janus\":\"success\",\"transaction\":\"" + attach.getString("transaction") + "\",\"data\":{\"id\":7}}"));
        // Sender 8 is not a known handle, so only a log follows. Sender 7, the id from the attach
        // success, gets onMessage with plugindata.data and a null second argument.
        server.receivedNewMessage(json("{\"janus\":\"event\",\"sender\":8,\"plugindata\":{\"data\":{\"result\":{\"event\":\"calling\"}}}}"));
        server.receivedNewMessage(json("{\"janus\":\"event\",\"sender\":7,\"plugindata\":{\"data\":{\"result\":{\"event\":\"ringing\"}}}}"));
        assertEquals(List.of("reportMessageLog", "onSessionCreationSuccess", "reportMessageLog", "success", "reportMessageLog", "reportMessageLog",
                "onMessage [{\"result\":{\"event\":\"ringing\"}}, null]"), names());
        server.release();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String c : calls) {
            // Log and success entries are cut to their name, so the comparison ignores their
            // arguments.
            names.add(c.startsWith("reportMessageLog") ? "reportMessageLog" : c.startsWith("success") ? "success" : c);
        }
        return names;
    }

    @Test
    public void sipEventsBecomeCallEvents() throws Exception {
        JanusPluginCallbacks callbacks = new JanusPluginCallbacks(recorder(IPhoneMessageHandleCallbacks.class), null, "7000001crm01", "secret", "Agent");
        for (String event : new String[]{"progress", "proceeding", "progress", "calling", "ringing", "accepted", "registration_failed", "hangup"}) {
            callbacks.onMessage(json("{\"result\":{\"event\":\"" + event + "\"}}"), null);
        }
        callbacks.onMessage(json("{\"error_code\":440,\"error\":\"Register first\"}"), null);
        // Of the eight events, proceeding and the second progress give no call, and
        // registration_failed and hangup become errors. The error reply lacking result gives two
        // errors: the missing-key message, then its error text.
        assertEquals(List.of("onEventMessage [progress]", "onEventMessage [calling]", "onEventMessage [ringing]", "onEventMessage [accepted]",
                "onCallbackError [janus_plugin_callback, registration_failed]", "onCallbackError [janus_plugin_callback, hangup]",
                "onCallbackError [janus_plugin_callback_json, No value for result]", "onCallbackError [janus_plugin_callback, Register first]"), calls);
    }

    @Test
    public void anOfferAfterHangUpReportsTheMissingFactory() throws Exception {
        JanusServer server = new JanusServer(recorder(IPhoneMessageHandleCallbacks.class), "ws://127.0.0.1:1/", null, null);
        JanusPluginHandle handle = new JanusPluginHandle(server, JanusSupportedPluginPackages.JANUS_SIP, BigInteger.ONE,
                recorder(IJanusPluginCallbacks.class), RuntimeEnvironment.getApplication(), EglBase.create());
        handle.hangUp();
        // Idling the main looper lets any work hangUp posted there finish before createOffer.
        shadowOf(Looper.getMainLooper()).idle();
        handle.createOffer(recorder(IPluginHandleWebRTCCallbacks.class));
        // The error is awaited in real time, up to 200 × 10 ms = 2 s.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // There is exactly one call across all recorders: the handle error about the missing
        // WebRtc peer factory.
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).startsWith("onCallbackError [janus_server_plugin_handle, WebRtc PeerFactory"));
    }
}
