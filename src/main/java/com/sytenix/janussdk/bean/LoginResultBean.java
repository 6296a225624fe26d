/*
 * Holds the outcome of a login as a serializable value object: an int code and message, plus
 * socket URL, api secret, user cno, extension and extension password when login succeeds. Callers
 * pick one of three constructors by how much they know, or build it empty and fill it through
 * setters.
 */
package com.sytenix.janussdk.bean;

import java.io.Serializable;

/**
 * @desc 登录成功返回的实体类
 *
 */
public class LoginResultBean implements Serializable {

    /**
     * Stays 0 when built with the no-argument constructor and never set.
     */
    private int code;
    private String message;
    private String wssJanusUrl;
    private String apiSecret;
    private String userCno;
    private String userExtend;
    private String userExtendPassword;

    public LoginResultBean(){

    }

    /**
     * Sets code, message and userCno only; URL, secret and extension fields stay null.
     */
    public LoginResultBean(int code, String message, String userCno) {
        this.code = code;
        this.message = message;
        this.userCno = userCno;
    }

    /**
     * Error-shaped result: only code and message are set, so every other getter returns null.
     */
    public LoginResultBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Argument order matters: six of these are Strings, so a swapped pair still compiles and only
     * shows up at runtime.
     */
    public LoginResultBean(int code, String message, String wssJanusUrl, String apiSecret, String userCno, String userExtend, String userExtendPassword) {
        this.code = code;
        this.message = message;
        this.wssJanusUrl = wssJanusUrl;
        this.apiSecret = apiSecret;
        this.userCno = userCno;
        this.userExtend = userExtend;
        this.userExtendPassword = userExtendPassword;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUserCno() {
        return userCno;
    }

    public String getUserExtend() {
        return userExtend;
    }

    public String getUserExtendPassword() {
        return userExtendPassword;
    }

    public String getWssJanusUrl() {
        return wssJanusUrl;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserCno(String userCno) {
        this.userCno = userCno;
    }

    public void setUserExtend(String userExtend) {
        this.userExtend = userExtend;
    }

    public void setUserExtendPassword(String userExtendPassword) {
        this.userExtendPassword = userExtendPassword;
    }

    public void setWssJanusUrl(String wssJanusUrl) {
        this.wssJanusUrl = wssJanusUrl;
    }
}
