/*
 * Checks the TiPhoneCrm module end to end against a CallPlatform running inside the test. Each
 * test builds a fresh platform with one account and a fresh Host, calls module methods as
 * JavaScript would, and waits for the events the module emits. Assertions then read the platform's
 * recorded calls, the AudioManager state, the started services, and a private key-press record
 * reached by reflection. Events accumulate on the Host, so a test clears them before waiting again
 * for an event that has already appeared.
 */
package com.evberex.crmdev.tiphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;

import com.evberex.crmdev.Host;
import com.sytenix.callplatform.CallPlatform;
import com.sytenix.janussdk.JanusNotificationService;
import com.sytenix.janussdk.plugin.PhoneMessageHandle;
import com.sytenix.janussdk.plugin.TiPhone;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TiPhoneCrm jobs through the module as CrmPackage registers it, against the call platform
 * stand-in: login, call, speaker, mute, hangup, and a second call.
 */
@RunWith(RobolectricTestRunner.class)
public class TiPhoneModuleTest {
    private CallPlatform platform;
    private CallPlatform.Account account;
    private Host host;

    @Before
    public void setUp() throws Exception {
        platform = new CallPlatform(0);
        // The enterprise id, user name and password given here are the ones login sends, and
        // "1001" comes back as the bind header of each call.
        account = platform.addAccount("7000001", "crm01", "pw01", "1001");
        host = Host.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, including when the test fails.
        platform.stop();
    }

    /** Runs the main looper until the event has come, or fails after 10 s. */
    private void await(String event) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s. The match is on the whole event line, and an event
        // already in the list satisfies it at once.
        for (int i = 0; i < 500 && !host.events.contains(event); i++) {
            host.idle();
            Thread.sleep(20);
        }
        assertTrue(event + " in " + host.events, host.events.contains(event));
    }

    private List<String> callStates() {
        List<String> states = new ArrayList<>();
        for (String e : host.events) {
            // The prefix "tiPhoneStatus: " is 15 characters, so "tiPhoneStatus: ringing" yields
            // "ringing"; other statuses such as registration_failed are left out.
            if (e.matches("tiPhoneStatus: (registered|calling|ringing|accepted|hangup)")) states.add(e.substring(15));
        }
        return states;
    }

    private JSONArray pressKeyRecord() throws Exception {
        // Reads private fields of the TiPhone singleton through reflection; renaming either field
        // makes this throw NoSuchFieldException.
        Field handle = TiPhone.class.getDeclaredField("phoneMessageHandle");
        handle.setAccessible(true);
        Field record = PhoneMessageHandle.class.getDeclaredField("pressKeyRecord");
        record.setAccessible(true);
        return (JSONArray) record.get(handle.get(TiPhone.getInstance()));
    }

    @Test
    public void loginCallSpeakerMuteHangupAndCallAgain() throws Exception {
        host.call("TiPhoneCrm.login", "http://127.0.0.1:1", "7000001", "crm01", "pw01", "13800000000", "Agent", false);
        await("tiPhoneLoginStatus: failed"); // the platform can't be reached
        // Cleared so the next await needs a new failure instead of matching this one.
        host.events.clear();
        // The platform can be reached this time, but the password is wrong.
        host.call("TiPhoneCrm.login", platform.url(), "7000001", "crm01", "wrong", "13800000000", "Agent", false);
        await("tiPhoneLoginStatus: failed");
        host.call("TiPhoneCrm.login", platform.url(), "7000001", "crm01", "pw01", "13800000000", "Agent", false);
        await("tiPhoneLoginStatus: success");

        host.call("TiPhoneCrm.callCustomer", "13900000001", "{\"lead\":1}");
        // Without the audio-recording grant, the first call only asks for it and places no call.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, host.requested());
        assertTrue(platform.janus.calls.isEmpty());

        host.grantRequested();
        host.call("TiPhoneCrm.callCustomer", "13900000001", "{\"lead\":1}");
        await("tiPhoneStatus: accepted");
        // The states must arrive in exactly this order.
        assertEquals(List.of("registered", "calling", "ringing", "accepted"), callStates());
        JSONObject call = platform.janus.calls.get(0);
        // The dialled number appears in the SIP URI with a leading 0.
        assertEquals("sip:013900000001@127.0.0.1:5060", call.getString("uri"));
        JSONObject headers = call.getJSONObject("headers");
        // The bind header carries the account's "1001" from setUp.
        assertEquals("1001", headers.getString("P-Sytenix-Bind-CNO"));
        assertEquals("{\"lead\":1}", headers.getString("P-Sytenix-callVariables"));
        assertEquals("P-Sytenix-callVariables,P-Sytenix-Bind-CNO,P-Sytenix-obClid,P-Sytenix-Request-Unique-Id", headers.getString("P-Sytenix-Pass-Header"));
        // Only the length of the generated unique id is fixed.
        assertEquals(32, headers.getString("P-Sytenix-Request-Unique-Id").length());

        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // A live call switches the audio mode and starts the notification service.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(shadowOf(host.app).getAllStartedServices().stream().anyMatch(
                i -> i.getComponent().getClassName().equals(JanusNotificationService.class.getName())));
        host.call("TiPhoneCrm.enableSpeakerphone", true);
        host.call("TiPhoneCrm.microphoneMute", true);
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(audio.isMicrophoneMute());
        JSONArray presses = pressKeyRecord();
        // Entries 0 to 2 are joined into one string, so one assertion checks the call entry and
        // the speaker and mute presses with their values.
        assertEquals("call speaker:true mute:true", presses.getJSONObject(0).getString("type") + " "
                + presses.getJSONObject(1).getString("type") + ":" + presses.getJSONObject(1).getString("value") + " "
                + presses.getJSONObject(2).getString("type") + ":" + presses.getJSONObject(2).getString("value"));

        host.call("TiPhoneCrm.hangup");
        await("tiPhoneStatus: hangup");
        assertEquals("hangup", pressKeyRecord().getJSONObject(3).getString("type"));
        // Hanging up restores the speaker and the audio mode and leaves no active call on the
        // platform.
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(0, platform.janus.activeCalls());

        // Cleared so callStates sees only the second call, which again starts with registered.
        host.events.clear();
        host.call("TiPhoneCrm.callCustomer", "13900000002", "{\"lead\":2}");
        await("tiPhoneStatus: accepted");
        host.call("TiPhoneCrm.hangup");
        await("tiPhoneStatus: hangup");
        assertEquals(List.of("registered", "calling", "ringing", "accepted", "hangup"), callStates());
        // Both calls reached the platform.
        assertEquals(2, platform.janus.calls.size());
    }

    @Test
    public void refusedRegistrationEndsTheCallAndTheNextCallRuns() throws Exception {
        host.call("TiPhoneCrm.login", platform.url(), "7000001", "crm01", "pw01", "13800000000", "Agent", false);
        await("tiPhoneLoginStatus: success");
        // Granted up front so callCustomer goes straight to the call instead of asking.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Changing the SIP password of account "7000001crm01" makes the next registration fail.
        platform.janus.addSipAccount("7000001crm01", "changed");
        host.call("TiPhoneCrm.callCustomer", "13900000001", "lead");
        await("tiPhoneStatus: registration_failed");
        // A refused registration places no call.
        assertTrue(platform.janus.calls.isEmpty());

        // Putting back the account's own password lets the following call register and go through.
        platform.janus.addSipAccount("7000001crm01", account.extenPassword);
        host.call("TiPhoneCrm.callCustomer", "13900000001", "lead");
        await("tiPhoneStatus: accepted");
        assertEquals(1, platform.janus.calls.size());
        host.call("TiPhoneCrm.hangup");
        await("tiPhoneStatus: hangup");
    }
}
