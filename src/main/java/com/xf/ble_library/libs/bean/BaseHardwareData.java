/*
 * Common header of hardware replies: errCode, opt and optNum, each a long. It is shared by
 * subclasses such as A1FilesList and B1DeviceDetailsBean, and unset fields read as 0.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

public class BaseHardwareData extends TansJson {

    private long errCode;
    private long opt;
    private long optNum;


    public long getErrCode() {
        return errCode;
    }

    public long getOpt() {
        return opt;
    }

    public long getOptNum() {
        return optNum;
    }

    public void setErrCode(long errCode) {
        this.errCode = errCode;
    }

    public void setOpt(long opt) {
        this.opt = opt;
    }

    public void setOptNum(long optNum) {
        this.optNum = optNum;
    }
}
