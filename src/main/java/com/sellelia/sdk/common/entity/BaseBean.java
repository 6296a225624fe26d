/*
 * Serializable base for device replies, carrying an error code, a command number and an operation
 * code that subclasses extend with their own result fields.
 */
package com.sellelia.sdk.common.entity;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private int errCode;
    private int optNum;

    private int opt;


    public int getErrCode() {
        return errCode;
    }

    public int getOpt() {
        return opt;
    }

    public int getOptNum() {
        return optNum;
    }

    /**
     * 该返回值是否成功
     * @return 成功 true  失败 false
     */
    public boolean isSuc(){
        // Zero is the only success value, and any other code, negative included, is a failure. A
        // bean whose errCode was never set is 0 and so reports success.
        return errCode == 0;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setOptNum(int optNum) {
        this.optNum = optNum;
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "errCode=" + errCode +
                ", optNum=" + optNum +
                ", opt=" + opt +
                '}';
    }
}
