/*
 * Keeps the single SDK instance, the login result and the current call. loginTiPhone chains two
 * HTTP requests, authenticate and then agent login, and answers on the UI thread; loginInfo, which
 * call needs, is stored only after both succeed. call builds a new PhoneMessageHandle with the
 * application context. Its events pass through tiPhoneCallBacks, which clears inCall on ending
 * events and forwards everything to the listener.
 */
package com.sytenix.janussdk.plugin;

import android.content.Context;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.sytenix.janussdk.bean.LoginResultBean;
import com.sytenix.janussdk.bean.TiPhoneLoginInfoBean;
import com.sytenix.janussdk.enums.ResultCode;
import com.sytenix.janussdk.utils.LogUtils;
import com.sytenix.janussdk.utils.MainThreadUtil;
import com.sytenix.janussdk.utils.TStringUtils;
import com.sytenix.janussdk.watch.WatchHttpApi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The SDK's entry. loginTiPhone authenticates the agent with the call platform and logs the agent
 * in; each call then runs through its own PhoneMessageHandle (one Janus session), whose events reach
 * the app's OnEventListener as CallStatus names. One call at a time.
 */
public class TiPhone {
    /**
     * Events after which no call is in progress.
     */
    private static final Set<String> CALL_ENDED = new HashSet<>(Arrays.asList(CallStatus.hangup, CallStatus.registration_failed,
            CallStatus.netIOFailed, CallStatus.netIOFailedReport, CallStatus.netPeerClosed, CallStatus.paramsKeyUsed,
            CallStatus.paramsKeyIncorrect, CallStatus.paramsValueIncorrect, CallStatus.paramsMountIncorrect));
    /**
     * Created on the first getInstance, under the class lock.
     */
    private static TiPhone instance;

    /**
     * Copied to each new call's handle, so a change applies from the next call.
     */
    private boolean debug;
    private OnEventListener onEventListener;
    private TiPhoneLoginInfoBean loginInfo;
    /**
     * Replaced by each call and kept after the call ends, so hangup and the audio setters reach
     * the latest call's handle.
     */
    private PhoneMessageHandle phoneMessageHandle;
    /**
     * True from call until an ending event or onError; a call made while it is true yields
     * repeatCall.
     */
    private boolean inCall;

    private final TiPhoneCallBacks tiPhoneCallBacks = new TiPhoneCallBacks() {
        @Override
        public void onParamsMessage(String params, String result) {
            // Before forwarding, a createdSession result is stored as the handle's session id and
            // a mediaStatInfo result is passed to the handle.
            if (CallStatus.createdSession.equals(params)) {
                phoneMessageHandle.setCurSessionId(result);
            } else if (CallStatus.mediaStatInfo.equals(params)) {
                phoneMessageHandle.sendMediaInfoMessage(result);
            }
            event(params, result);
        }

        @Override
        public void onEventMessage(String message) {
            event(message, "");
        }

        @Override
        public void onEventMessage(String message, String uuid) {
            event(message, uuid);
        }

        @Override
        public void onError(String error) {
            // Any error clears the call state, so the app may start another call right away.
            inCall = false;
            if (onEventListener != null) {
                onEventListener.onError(error);
            }
        }

        @Override
        public void onDestroy() {
            if (onEventListener != null) {
                onEventListener.onDestroy();
            }
        }
    };

    public static synchronized TiPhone getInstance() {
        if (instance == null) {
            instance = new TiPhone();
        }
        return instance;
    }

    private void event(String event, String message) {
        // Example: CallStatus.hangup is in CALL_ENDED, so inCall clears before the listener hears
        // it; repeatCall is not, so it leaves inCall set.
        if (CALL_ENDED.contains(event)) {
            inCall = false;
        }
        if (onEventListener != null) {
            onEventListener.onEventChange(event, message);
        }
    }

    /**
     * The application, as the process holds it: the SDK is handed no Context.
     */
    private static Context applicationContext() {
        try {
            // Reads the process's Application through ActivityThread.currentApplication by
            // reflection; if that fails, an IllegalStateException is thrown.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public void setDebug(boolean isDebug) {
        debug = isDebug;
        // Stored for later calls and also passed to a LogUtils builder's setLogSwitch.
        new LogUtils.Builder().setLogSwitch(isDebug);
    }

    public void setOnEventListener(OnEventListener listener) {
        onEventListener = listener;
    }

    private static void answer(final TiPhoneManagerCallBacks callBacks, final LoginResultBean result, final String error) {
        // Posts to the UI thread. Any result goes to onNext, including failures that carry a
        // result code; only a missing result goes to onError with the text.
        MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callBacks.onNext(result);
                } else {
                    callBacks.onError(error);
                }
            }
        });
    }

    /**
     * Authenticates (the platform answers with the agent's cno, SIP extension and password, Janus
     * websocket and api secret), then logs the agent in bound to bindTel. bindCode, when given, asks
     * for that extension.
     */
    public void loginTiPhone(final String strPlatformUrl, final String enterpriseId, final String crmId, final String crmIdPassword, final String bindTel, final String showName, final boolean isTelExplicit, final String bindCode, final TiPhoneManagerCallBacks callBacks) {
        // Authentication runs first, and the agent login starts only from its success branch.
        WatchHttpApi.authenticate(strPlatformUrl, enterpriseId, crmId, crmIdPassword, null, bindCode, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                if (e != null || result == null) {
                    // Covers a transport error or a missing body; with no exception the text reads
                    // "authenticate: null".
                    answer(callBacks, null, "authenticate: " + e);
                    return;
                }
                LogUtils.d("authenticate: " + result);
                JSONObject data = result.optJSONObject("data");
                // A result field other than 0, or a missing data object, fails with
                // AUTHENTICATE_FAILED and the platform's description; a missing result field
                // counts as -1.
                if (result.optInt("result", -1) != 0 || data == null) {
                    answer(callBacks, new LoginResultBean(ResultCode.AUTHENTICATE_FAILED.getCode(), result.optString("description")), null);
                    return;
                }
                // An empty extenNumber stops login with AUTHENTICATE_NO_EXTENSION_ERROR before the
                // agent login request is made.
                if (!TStringUtils.isNotEmpty(data.optString("extenNumber"))) {
                    answer(callBacks, new LoginResultBean(ResultCode.AUTHENTICATE_NO_EXTENSION_ERROR.getCode(), ResultCode.AUTHENTICATE_NO_EXTENSION_ERROR.getMsg()), null);
                    return;
                }
                final LoginResultBean bean = new LoginResultBean(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMsg(), data.optString("wssUrl"),
                        data.optString("apiSecret"), data.optString("cno"), data.optString("extenNumber"), data.optString("extenPassword"));
                // The agent login uses the cno just returned and binds bindTel.
                WatchHttpApi.loginAgent(strPlatformUrl, enterpriseId, crmId, crmIdPassword, bean.getUserCno(), bindTel, new AsyncHttpClient.JSONObjectCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                        if (e != null || result == null) {
                            answer(callBacks, null, "agent login: " + e);
                        } else if (result.optInt("result", -1) != 0) {
                            answer(callBacks, new LoginResultBean(ResultCode.LOGIN_FAILED.getCode(), result.optString("description")), null);
                        } else {
                            // Stored before answering, so call already works inside onNext; the
                            // last argument joins the two ids, so "e1" and "c2" give "e1c2".
                            loginInfo = new TiPhoneLoginInfoBean(1, strPlatformUrl, enterpriseId, crmId, crmIdPassword, bindTel, showName, isTelExplicit,
                                    bean.getWssJanusUrl(), bean.getUserExtend(), bean.getUserExtendPassword(), bean.getUserCno(), bean.getApiSecret(), enterpriseId + crmId);
                            answer(callBacks, bean, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls tel from the logged-in agent; userField travels as SIP headers.
     */
    public void call(String tel, String obClid, String requestUId, Map<String, String> userField) {
        if (loginInfo == null) {
            // Going through tiPhoneCallBacks also clears inCall and reaches the listener's
            // onError.
            tiPhoneCallBacks.onError("not logged in");
            return;
        }
        if (inCall) {
            // A second call while one is running is refused with a repeatCall event, and the
            // running call is untouched.
            event(CallStatus.repeatCall, "");
            return;
        }
        // Set before the handle starts, so the events it raises can clear it.
        inCall = true;
        phoneMessageHandle = new PhoneMessageHandle(tiPhoneCallBacks, applicationContext(), loginInfo.getWssJanusUrl(), loginInfo.getUserId(),
                loginInfo.getExtenPassword(), loginInfo.getShowName(), loginInfo.getApiSecret(), loginInfo.getStrPlatformUrl(),
                loginInfo.getExtenPassword(), loginInfo.getAudioParams());
        phoneMessageHandle.setDebug(debug);
        // The agent's cno is passed first, followed by obClid, tel, requestUId and userField.
        phoneMessageHandle.call(loginInfo.getCnoNum(), obClid, tel, requestUId, userField);
    }

    public void hangup() {
        // Does nothing before the first call.
        if (phoneMessageHandle != null) {
            phoneMessageHandle.hangup();
        }
    }

    public void setEnableSpeakerphone(boolean isEnable) {
        if (phoneMessageHandle != null) {
            phoneMessageHandle.setEnableSpeakerphone(isEnable);
        }
    }

    public void setMicrophoneMute(boolean isMute) {
        if (phoneMessageHandle != null) {
            phoneMessageHandle.setMicrophoneMute(isMute);
        }
    }
}
