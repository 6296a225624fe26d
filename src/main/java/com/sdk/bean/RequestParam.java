/*
 * Request description with no setters, built only through its nested Builder. The Builder collects
 * the payload string, timeout, hash code, operation number, encType and result callback, and build
 * copies them into a new RequestParam.
 */
package com.sdk.bean;

import com.sdk.interfaceview.BleResultCallback;

import java.io.Serializable;

public class RequestParam implements Serializable {

    private String param;
    private long timeout;
    private int hashCode;
    private int optNum;
    private int encType;
    private BleResultCallback callback;

    /**
     * Private, so a RequestParam can only come from Builder.build. Any builder value that was
     * never set stays 0 or null here.
     */
    private RequestParam(Builder builder) {
        this.param = builder.param;
        this.timeout = builder.timeout;
        this.hashCode = builder.hashCode;
        this.callback = builder.callback;
        this.optNum = builder.optNum;
        this.encType = builder.encType;
    }

    public String getParam() {
        return param;
    }

    public BleResultCallback getCallback() {
        return callback;
    }

    public int getOptNum() {
        return optNum;
    }

    public static final class Builder {
        private String param;
        private long timeout;
        private int hashCode;
        private BleResultCallback callback;
        private int optNum;
        private int encType;

        public Builder() {
        }

        public Builder param(String val) {
            param = val;
            return this;
        }

        public Builder timeout(long val) {
            timeout = val;
            return this;
        }

        /**
         * Takes an argument, so it overloads Object.hashCode rather than overriding it. It only
         * stores the value for the built object.
         */
        public Builder hashCode(int val) {
            hashCode = val;
            return this;
        }

        public Builder callback(BleResultCallback val) {
            callback = val;
            return this;
        }

        public Builder optNum(int val) {
            optNum = val;
            return this;
        }
        public Builder encType(int val) {
            encType = val;
            return this;
        }
        /**
         * Each call returns a new object holding the builder's current values, so one builder can
         * be reused. Objects built this way share the same callback reference.
         */
        public RequestParam build() {
            return new RequestParam(this);
        }
    }
}
