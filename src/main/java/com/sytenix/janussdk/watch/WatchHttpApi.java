/*
 * Calls agent and reporting endpoints over HTTP and signs each query. Most methods put
 * enterpriseId, crmId, validateType and a timestamp in whole seconds into a map. They add sign =
 * md5Decode(enterpriseId + crmId + timestamp + md5Decode(appKey)) and pass the map to HttpUtil.get
 * with the caller's host and callback. actionReport and logReport instead take enterpriseId from
 * PhoneMessageHandle.account_user_id, sign enterpriseId + a millisecond timestamp, use baseUrl and
 * only log the response. The two mediaReport/actionReport posts send caller-built content with no
 * signature. Methods return nothing, and responses come back only through callbacks.
 */
package com.sytenix.janussdk.watch;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.sytenix.janussdk.plugin.PhoneMessageHandle;
import com.sytenix.janussdk.utils.HttpUtil;
import com.sytenix.janussdk.utils.LogUtils;
import com.sytenix.janussdk.utils.TStringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WatchHttpApi {

    private static final String TAG = "WatchHttpApi";
    /**
     * Read once when the class loads, so every later report uses the same base URL.
     */
    private static final String baseUrl = WatchConstants.getConfigUrl();

    /**
     * 操作上报
     */
    public static void actionReport() {
        Map<String, Object> map = new HashMap<>();
        // account_user_id must be non-null and at least seven characters long, or this throws
        // before any request is made. Its first seven characters serve as enterpriseId.
        String enterpriseId = PhoneMessageHandle.account_user_id.substring(0,7);
        map.put("enterpriseId", enterpriseId);
        map.put("validateType", "4");
        // Milliseconds as a string, unlike the whole-second timestamps of the host-based methods.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timeStamp);
        // This sign hashes only enterpriseId followed by the timestamp; no app key takes part.
        map.put("sign", md5Decode(enterpriseId + timeStamp));
        HttpUtil.get(baseUrl + "/interface/v10/tphone/actionReport", map, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                // The callback only logs the parsed JSON and hands no result back to callers.
                LogUtils.d(TAG, result);
            }
        });
    }

    /**
     * 【快速登录】用户身份认证
     * @param host
     */
    public static void authenticate(String host, String enterpriseId, String appid, String appKey, String cno, String bindCode, AsyncHttpClient.JSONObjectCallback callback) {


        Map<String, Object> map = new HashMap<>();
        map.put("enterpriseId", enterpriseId);
        map.put("crmId", appid);
        map.put("validateType", "3");
        // Integer division drops the milliseconds: 12345678 ms becomes 12345. The long is later
        // concatenated in decimal into the sign.
        long timeTamp = Calendar.getInstance().getTimeInMillis() / 1000;
        map.put("timestamp", timeTamp);
        // The password sent is the 32-character hex MD5 of appKey, and the same hash closes the
        // sign string. Changing the concatenation order or any value changes the sign.
        String md5Pwssword = md5Decode(appKey);
        map.put("password", md5Pwssword);
        String sign = md5Decode(enterpriseId + appid + timeTamp + md5Pwssword);
        map.put("sign", sign);
        // Sent as the integer 1 alongside the string-valued parameters.
        map.put("returnWebrtcSip",1);
        // extenNumber is added only when bindCode is non-empty, so otherwise the query has no such
        // key.
        if (TStringUtils.isNotEmpty(bindCode)) {
            map.put("extenNumber", bindCode);
        }

        HttpUtil.get(host + "/interface/v10/app/authenticate", map, callback);
    }
    /**
     * 验证坐席外呼号码可用性
     * @param host
     */
    public static void verification(String host, String enterpriseId, String appid, String appKey, String cno, String bindTel, AsyncHttpClient.JSONObjectCallback callback) {

        Map<String, Object> map = new HashMap<>();
        map.put("enterpriseId", enterpriseId);
        map.put("crmId", appid);
        map.put("validateType", "4");
        long timeTamp = Calendar.getInstance().getTimeInMillis() / 1000;
        map.put("timestamp", timeTamp);
        String md5Pwssword = md5Decode(appKey);
        // Same sign formula as authenticate, but here the hashed key is not sent as a password.
        String sign = md5Decode(enterpriseId + appid + timeTamp + md5Pwssword);

        LogUtils.i("authenticate zzzz: " + sign);
        map.put("sign", sign);
        map.put("cno", cno);
        map.put("tel", bindTel);

        HttpUtil.get(host + "/interface/v10/agentTel/verification", map, callback);
    }

    public static void getXPhoneNumber(String url, String bindTel, String entId, String appId, String appKey, AsyncHttpClient.JSONObjectCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("validateType", "4");
        map.put("enterpriseId", entId);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        map.put("timestamp", timestamp);
        map.put("crmId", appId);
        // The inner call hashes appKey, and the outer call hashes the whole concatenation, so the
        // sign is one 32-character hex string.
        String sign = md5Decode(entId + appId + timestamp + md5Decode(appKey));
        map.put("sign", sign);
        // The number to bind goes under "telB", while the agent methods use "tel" or "bindTel".
        map.put("telB", bindTel);
        HttpUtil.get(url + "/interface/v10/axb/bindNumber", map, callback);
    }

    /**
     * 确认外呼号码可用性
     * @param host
     */
    public static void confirmed(String host, String enterpriseId, String appid, String appKey, String cno, String bindTel, String code, AsyncHttpClient.JSONObjectCallback callback) {

        Map<String, Object> map = new HashMap<>();
        map.put("validateType", "4");
        map.put("enterpriseId", enterpriseId);
        long timeTamp = Calendar.getInstance().getTimeInMillis() / 1000;
        map.put("timestamp", timeTamp);
        map.put("crmId", appid);
        // The caller-supplied code travels unsigned next to cno and tel; only enterpriseId, crmId,
        // timestamp and the key hash are covered by sign.
        String sign = md5Decode(enterpriseId + appid + timeTamp + md5Decode(appKey));
        map.put("sign", sign);
        map.put("cno", cno);
        map.put("tel", bindTel);
        map.put("code", code);
        HttpUtil.get(host + "/interface/v10/agentTel/confirmed", map, callback);
    }

    /**
     * 坐席登录
     * @param host
     */
    public static void loginAgent(String host, String enterpriseId, String appid, String appKey, String cno, String bindTel, AsyncHttpClient.JSONObjectCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("validateType", "4");
        map.put("enterpriseId", enterpriseId);
        long timeTamp = Calendar.getInstance().getTimeInMillis() / 1000;
        map.put("timestamp", timeTamp);
        map.put("crmId", appid);
        String sign = md5Decode(enterpriseId + appid + timeTamp + md5Decode(appKey));
        map.put("sign", sign);
        map.put("cno", cno);
        map.put("bindTel", bindTel);
        // bindType is fixed at "1" for every login made through this method.
        map.put("bindType", "1");
        HttpUtil.get(host + "/interface/v10/agent/login", map, callback);
    }

    /**
     * 坐席登出（移除绑定）
     * @param url
     * @param entId
     * @param appId
     * @param appKey
     * @param cno
     * @param clearBindMsg
     * @param unregister
     * @param kickFlag
     * @param callback
     */
    public static void logoutAgent(String url, String entId, String appId, String appKey, String cno, int clearBindMsg, int unregister, int kickFlag, AsyncHttpClient.JSONObjectCallback callback) {
        // The three int flags are sent as decimal strings, e.g. 1 becomes "1", under
        // removeBinding, ignoreOffline and isKickout.
        Map<String, Object> map = new HashMap<>();
        map.put("validateType", "4");
        map.put("enterpriseId", entId);
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        map.put("timestamp", timestamp);
        map.put("crmId", appId);
        String sign = md5Decode(entId + appId + timestamp + md5Decode(appKey));
        map.put("sign", sign);
        map.put("cno", cno);
        //是否移除绑定的电话号码
        map.put("removeBinding", String.valueOf(clearBindMsg));
        //坐席状态不为在线的坐席能否注销登录
        map.put("ignoreOffline", String.valueOf(unregister));
        //当前坐席是否被踢
        map.put("isKickout", String.valueOf(kickFlag));

        HttpUtil.get(url + "/interface/v10/agent/logout", map, callback);
    }

    /**
     * 【日志上报】
     */
    public static void logReport() {

        Map<String, Object> map = new HashMap<>();
        // Same seven-character prefix rule as actionReport, so the same length precondition
        // applies.
        String enterpriseId = PhoneMessageHandle.account_user_id.substring(0,7);
        map.put("enterpriseId", enterpriseId);
        map.put("validateType", "4");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timeStamp);
        map.put("sign", md5Decode(enterpriseId + timeStamp));
        // Same signing as actionReport; only the path differs.
        HttpUtil.get(baseUrl + "/interface/v10/tphone/logReport", map, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                LogUtils.d(TAG, result);
            }
        });
    }

    public static void reportWebrtcLog(String host, String content, AsyncHttpClient.JSONObjectCallback callback) {
        // Posts content as given; any signing or formatting of it is left to the caller.
        HttpUtil.post(host + "/interface/v10/app/mediaReport", content, callback);
    }

    public static void reportOperationLog(String host, String content, AsyncHttpClient.JSONObjectCallback callback) {
        HttpUtil.post(host + "/interface/v10/app/actionReport", content, callback);
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of inStr, always 32 characters. A missing
     * MD5 algorithm becomes an unchecked exception, unlike getSHA256StrJava, which returns "".
     */
    public static String md5Decode(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }

        byte[] digest = md5.digest(inStr.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte d : digest) {
            // Pads bytes below 0x10 so each byte takes two digits: 0x05 becomes "05", keeping the
            // total length at 32.
            if ((d & 0xFF) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(d & 0xFF));
        }
        return sb.toString();
    }
}
