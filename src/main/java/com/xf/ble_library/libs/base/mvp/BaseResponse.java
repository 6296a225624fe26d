package com.xf.ble_library.libs.base.mvp;

import com.xf.ble_library.libs.base.TansJson;

/**
 * The backend's answer: code 0 is success, msg explains any other code, data is the payload.
 */
public class BaseResponse<T> extends TansJson {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
