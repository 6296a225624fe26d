/*
 * Bridges a calling SDK to JavaScript as a React Native module. login and callCustomer hop to the
 * UI thread before touching the TiPhone singleton. login reports its outcome, and later call-state
 * changes, back through sendEvent as the device events "tiPhoneLoginStatus" and "tiPhoneStatus".
 * Placing a call needs RECORD_AUDIO: login requests it after a successful sign-in, and
 * callCustomer dials only once it is granted. hangup, speakerphone and mute forward straight to
 * the SDK without a thread switch.
 */
package com.evberex.crmdev.tiphone;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sytenix.janussdk.bean.LoginResultBean;
import com.sytenix.janussdk.plugin.OnEventListener;
import com.sytenix.janussdk.plugin.TiPhone;
import com.sytenix.janussdk.plugin.TiPhoneManagerCallBacks;

import java.util.HashMap;
import java.util.Map;

public class TiPhoneModule extends ReactContextBaseJavaModule {
    /**
     * Kept for RECORD_AUDIO checks; events are sent through getReactApplicationContext() instead.
     */
    private ReactApplicationContext mContext;

    public TiPhoneModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "TiPhoneCrm";
    }

    //登录
    @ReactMethod
    public void login(final String strPlatformUrl, final String enterpriseId, final String crmId, final String crmIdPassword, final String bindTel, final String showName, final Boolean isTelExplicit) {
        // The SDK login and listener setup run inside this UI-thread Runnable, so the method
        // returns to JavaScript before login completes.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Debug mode is switched on at every login call.
                TiPhone.getInstance().setDebug(true);
                // The result arrives through this callback, and JavaScript learns it only from the
                // tiPhoneLoginStatus event, whose value is "success" or "failed".
                TiPhone.getInstance().loginTiPhone(strPlatformUrl, enterpriseId, crmId, crmIdPassword, bindTel, showName, isTelExplicit, bindTel, new TiPhoneManagerCallBacks() {
                    @Override
                    public void onError(String error) {
                        System.out.println("登录错误：" + error);
                        sendEvent(getReactApplicationContext(), "tiPhoneLoginStatus", "failed");
                    }

                    @Override
                    public void onNext(LoginResultBean loginResultBean) {
                        // Only code 200 counts as success, and any other code emits "failed". The
                        // onError path above also emits "failed".
                        if (loginResultBean.getCode() == 200) {
                            sendEvent(getReactApplicationContext(), "tiPhoneLoginStatus", "success");
                            // The permission prompt is raised after the success event is sent, so
                            // JavaScript can see success while the prompt is still open.
                            if (mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                //请求RECORD_AUDIO权限
                                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                            }
                        } else {
                            sendEvent(getReactApplicationContext(), "tiPhoneLoginStatus", "failed");
                        }
                    }
                });
                // Registered on every login call, right after the login request is issued.
                TiPhone.getInstance().setOnEventListener(new OnEventListener() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onDestroy() {
                    }

                    @Override
                    public void onEventChange(String event, String errMsg) {
                        // Only the event string reaches JavaScript; errMsg is not forwarded.
                        sendEvent(getReactApplicationContext(), "tiPhoneStatus", event);
                    }

                });
            }
        });
    }

    // 发送通知消息
    public void sendEvent(ReactContext reactContext, String eventName, String params) {
        // Emits on the global device event emitter: JavaScript subscribes by eventName and
        // receives params as a plain string.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    // 呼叫客户
    @ReactMethod
    public void callCustomer(final String callee, final String leadinfo) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                // Without RECORD_AUDIO no call is placed; the permission is requested instead, and
                // JavaScript must call again after it is granted.
                if (mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    //请求RECORD_AUDIO权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                } else {
                    // The SDK receives leadinfo under the single key "callVariables", and the two
                    // empty strings are passed as they are.
                    Map<String, String> callVariables = new HashMap<>();
                    callVariables.put("callVariables", leadinfo);
                    // 呼出电话
                    TiPhone.getInstance().call(callee.toString(), "", "", callVariables);
                }
            }
        });
    }

    //挂断
    @ReactMethod
    public void hangup() {
        // Runs on the bridge's calling thread, unlike login and callCustomer, which post to the UI
        // thread.
        TiPhone.getInstance().hangup();
    }

    //免提切换
    @ReactMethod
    public void enableSpeakerphone(final Boolean isEnable) {
        // Forwards the flag directly, also without a UI-thread hop.
        TiPhone.getInstance().setEnableSpeakerphone(isEnable);
    }

    //电话静音
    @ReactMethod
    public void microphoneMute(final Boolean status) {
        TiPhone.getInstance().setMicrophoneMute(status);
    }

}
