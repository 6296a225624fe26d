/*
 * Maps a failed request to a user message by exception type; the checks run in order and the first
 * match wins. Anything not listed gets the generic unknown-error text. The message is logged with
 * the exception's own text, shown as a toast and returned to the caller.
 */
package com.xf.ble_library.libs.net;

import com.google.gson.JsonParseException;
import com.xf.ble_library.libs.utils.LogUtil;
import com.xf.ble_library.libs.utils.UIUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a failed request into a message for the user, shows it and returns it.
 */
public class ExceptionHandler {

    public static String handleException(Throwable e) {
        String msg;
        if (e instanceof HttpException) {
            // The HTTP status is appended, so a 404 response shows 网络错误:404.
            msg = "网络错误:" + ((HttpException) e).code();
        } else if (e instanceof SocketTimeoutException) {
            msg = "网络连接超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            msg = "网络连接失败";
        } else if (e instanceof JsonParseException) {
            msg = "数据解析错误";
        } else {
            msg = "未知错误";
        }
        LogUtil.d("ExceptionHandler", msg + ": " + e.getMessage());
        UIUtils.showToast(msg);
        return msg;
    }
}
