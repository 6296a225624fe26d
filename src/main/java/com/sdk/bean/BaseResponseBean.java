/*
 * Wraps a raw response as a string result code, a JSON data string and the callback to notify.
 * isSucc decides success in two stages: first the outer code, then the errCode inside the JSON.
 */
package com.sdk.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.BleResultCallback;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseBean implements Serializable {

    /**
     * 回调结果码
     * 000:成功；103:超时；104:参数错误；105：操作被打断；502：操作的WiFi已连接；
     * 503：非法数据；504:数据下发错误；505：数据接收错误；506:蓝牙连接不可用或被关闭；507:蓝牙连接强制断开
     */
    private String errCode;
    private String data;
    private BleResultCallback mResultCallback;
    /**
     * Same value as BleConstants.SUCCESS. Because the comparison is CODE_SUCCESS.equals(errCode),
     * a null errCode just fails the check.
     */
    private final String CODE_SUCCESS = "000";

    public BaseResponseBean(String code, String data, BleResultCallback resultCallback) {
        this.errCode = code;
        this.data = data;
        this.mResultCallback = resultCallback;
    }

    /**
     * 当errCode为000时才表示成功，然后单独判断data里面的errCode是否为0才代表真正成功。
     */
    @SuppressWarnings("all")
    public boolean isSucc() {
        boolean isSuc = false;
        try {
            if (CODE_SUCCESS.equals(errCode)) {
                // A null or empty data string leaves the result false even when the outer code is
                // "000".
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    // The errCode key must be present, not JSON null, and equal to 0. For example,
                    // {"errCode":32008} or a body with no errCode both give false.
                    if (jsonObject != null && !jsonObject.isNull("errCode") && jsonObject.getInt("errCode") == 0) {
                        isSuc = true;
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or an errCode that cannot be read as an int, is only logged and ends
            // in false.
            BleLog.i("bean", "", e);
        }
        return isSuc;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public BleResultCallback getResultCallback() {
        return mResultCallback;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
