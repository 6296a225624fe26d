/*
 * Request description built through the nested Builder: a parameter string, a command number, a
 * timeout, a callback hash code and the callback to run on a reply. The Builder collects values
 * through chained setters. build() copies them once into a new RequestParam, so later Builder
 * changes do not reach objects already built. RequestParam has no setters. Values never set keep
 * Java defaults: null for the string and callback, zero for the numbers.
 */
package com.sellelia.sdk.common.entity;

import com.sellelia.sdk.ble.api.IResponseResultCallback;

public class RequestParam {


    /*-------------------请求参数属性 start-------------------*/
    /**
     * 请求参数
     */
    private String param;

    /**
     * 命令数
     */
    private int optNum;

    /**
     * 请求超时时间
     */
    private long timeout;

    /**
     * 回调接口的hashCode
     */
    private int hashCode;

    /**
     * 收到服务端应答后回调
     */
    private IResponseResultCallback callback;
    /*-------------------请求参数属性 end-------------------*/


    /**
     * 私有构造器
     *
     * @param builder
     */
    private RequestParam(Builder builder) {
        // Copies each builder field in turn. The callback reference is shared, not duplicated, so
        // the request and the Builder point at the same callback object.
        param = builder.param;
        timeout = builder.timeout;
        hashCode = builder.hashCode;
        callback = builder.callback;
        optNum = builder.optNum;
    }


    public IResponseResultCallback getCallback() {
        return callback;
    }

    public int getOptNum() {
        return optNum;
    }

    public String getParam() {
        return param;
    }


    /**
     * 内部类Builder
     */
    public static final class Builder {
        /*-------------------请求参数属性  start-------------------*/
        /**
         * 请求参数
         */
        private String param;

        /**
         * 请求超时时间
         */
        private long timeout;

        /**
         * 回调接口的hashCode
         */
        private int hashCode;

        /**
         * 收到服务端应答后回调
         */
        private IResponseResultCallback callback;

        /**
         * 命令数
         */
        private int optNum;
        /*-------------------请求参数属性  end-------------------*/


        /**
         * 设置请求参数
         *
         * @param param
         * @return
         */
        public Builder param(String param) {
            this.param = param;
            return this;
        }

        /**
         * 设置请求超时时间
         *
         * @param timeout
         * @return
         */
        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * 设置命令数
         *
         * @param optNum
         * @return
         */
        public Builder optNum(int optNum) {
            this.optNum = optNum;
            return this;
        }

        /**
         * 设置回调接口的hashCode
         *
         * @param hashCode
         * @return
         */
        public Builder hashCode(int hashCode) {
            // Stores the given number as is; it is not derived from the callback passed to
            // callback(), so the two can disagree.
            this.hashCode = hashCode;
            return this;
        }

        /**
         * 设置收到服务端应答后回调
         *
         * @param callback
         * @return
         */
        public Builder callback(IResponseResultCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 构建Bean
         *
         * @return
         */
        public RequestParam build() {
            // Each call makes a fresh RequestParam holding the values set at that moment, so one
            // Builder can produce several requests.
            return new RequestParam(this);
        }
    }
}
