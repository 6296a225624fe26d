package com.sytenix.janussdk.utils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.body.JSONObjectBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's HTTP calls: a GET with the parameters in the query, or a POST of a JSON body. The
 * answer is parsed as JSON and handed to the callback on the client's own thread.
 */
public class HttpUtil {
    public static void get(String url, Map<String, Object> params, AsyncHttpClient.JSONObjectCallback callback) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(sep).append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        LogUtils.d("GET " + sb);
        AsyncHttpClient.getDefaultInstance().executeJSONObject(new AsyncHttpGet(sb.toString()), callback);
    }

    public static void post(String url, String json, AsyncHttpClient.JSONObjectCallback callback) {
        AsyncHttpPost post = new AsyncHttpPost(url);
        try {
            post.setBody(new JSONObjectBody(new JSONObject(json)));
        } catch (JSONException e) {
            callback.onCompleted(e, null, null);
            return;
        }
        LogUtils.d("POST " + url);
        AsyncHttpClient.getDefaultInstance().executeJSONObject(post, callback);
    }
}
