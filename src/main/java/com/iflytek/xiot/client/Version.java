/*
 * Reports the SDK version as a major part and a minor part; getVersion joins them with a dot into
 * "2.0.14".
 */
package com.iflytek.xiot.client;

public class Version {
    public static String getVersionName() {
        //主版本号
        return "2.0";
    }

    public static String getVersionCode() {
        //次版本号
        return "14";
    }

    public static String getVersion() {
        return new StringBuffer().append(getVersionName()).append(".").append(getVersionCode()).toString();
    }

}
