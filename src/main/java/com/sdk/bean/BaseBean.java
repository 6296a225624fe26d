/*
 * Common base for device result beans, holding an int error code plus the opt and optNum fields,
 * and printing itself as JSON through Gson.
 */
package com.sdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private int errCode;
    private int opt;
    private int optNum;

    /**
     * 0获取成功，其他错误
     */
    public boolean isSuc() {
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public int getOptNum() {
        return optNum;
    }

    public void setOptNum(int optNum) {
        this.optNum = optNum;
    }

    @Override
    public String toString() {
        // Gson serializes the runtime class, so a subclass such as BatteryTempResult also prints
        // its batTemp next to errCode.
        return new Gson().toJson(this);
    }
}
