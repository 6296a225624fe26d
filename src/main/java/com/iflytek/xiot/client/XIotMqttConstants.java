package com.iflytek.xiot.client;

/**
 * These are key names read from HashParam; for example, createInstance reads DEVICE_NAME. The key
 * fields are not final, so they can be reassigned.
 */
public class XIotMqttConstants {

    //client header id
    public static String CLIENT_HEADERID = "client_headerId";
    //aliyun iotkit device name
    public static String DEVICE_NAME = "device_name";
    //aliyun iotkit product key
    public static String PRODUCT_KEY = "product_key";
    //aliyun iotkit product name
    public static String PRODUCT_NAME = "product_name";
    //aliyun iotkit device secret
    public static String DEVICE_SECRET = "device_secret";
    //reckit api key
    public static String API_KEY = "api_key";
    //reckit api secret
    public static String API_SECRET = "api_secret";

    //remote config 消息type值
    public static final String REMOTECONFIG_STATUS = "system.remote.config.status";
    public static final String REMOTECONFIG_STATUS_UPLOAD = "system.remote.config.notice";
    public static final String REMOTECONFIG_STATUS_OBTAIN = "system.remote.config.obtain";


    //OTA有关 消息type值
    public static final String OTA_STATUS_UPLOAD = "system.ota.firmware.upload.status";
    public static final String OTA_EVENT_NAME = "system.ota.firmware.upload.version";
    public static final String OTA_NOTICE_NAME = "system.ota.firmware.upgrade.notice";

    //消息透传 type值
    public static final String IOT_MSG_TRANSFORM = "system.msg.transform.upload";

}
