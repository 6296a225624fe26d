/*
 * Turns a raw ResponseBean into a typed result for subclasses. It parses the JSON data into the
 * class given at construction and calls onResult(T) only when the code is "000", parsing succeeds,
 * the object is a BaseBean and isSuc() holds. Every other case ends in onError(String, String).
 */
package com.sellelia.sdk.ble.api;

import com.google.gson.Gson;
import com.sellelia.sdk.common.entity.BaseBean;
import com.sellelia.sdk.common.entity.ResponseBean;
import com.sellelia.sdk.common.util.DebugLog;

public abstract class ResponseResultImpl<T> implements IResponseResultCallback {

    /**
     * Target type for Gson; it must extend BaseBean, or even a successful response goes to
     * onError.
     */
    private Class<T> clazz;

    public ResponseResultImpl(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onResult(T data);

    protected abstract void onError(String errCode, String errMsg);

    private static final String TAG = "ResponseResultImpl";

    @Override
    public void onResult(ResponseBean responseBean) {
        String code = null;
        String json = null;
        if (responseBean != null) {
            code = responseBean.getErrCode();
            json = responseBean.getData();
            DebugLog.d(TAG, "onResult code:" + code + "  onResponse:" + json);
        } else {
            // A null response calls neither callback.
            return;
        }
        //000 成功
        if ("000".equals(code)) {
            T t = jsonToBean(json, clazz);
            if (t != null) {
                if (t instanceof BaseBean) {
                    BaseBean bean = (BaseBean) t;
                    if (bean.isSuc()) {
                        onResult(t);
                    } else {
                        // This one-argument call resolves to onError(int) below, so the error
                        // message is empty. Example: errCode 5 becomes onError("5", "").
                        onError(bean.getErrCode());
                    }
                } else {
                    onError(code, json);
                }
            } else {
                // A null parse result covers both a Gson exception and JSON that decodes to null.
                onError(code, json);
            }
        } else {
            onError(code, json);
        }
    }

    public T jsonToBean(String json, Class<T> clazz) {
        T t = null;
        try {
            t = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            // Parse failures are only logged here; the caller sees a null result.
            DebugLog.e("captch", "" + e);
        }
        return t;
    }

    @Override
    public void onError(int error) {
        // Adapts integer errors to the two-string form. Example: -1 becomes onError("-1", "").
        onError(error + "", "");
    }
}
