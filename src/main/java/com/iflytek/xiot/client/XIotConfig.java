package com.iflytek.xiot.client;

import com.iflytek.xiot.client.param.HashParam;

public class XIotConfig {

    //mqtt client number of threads
    public static final int NUM_OF_CLIENT_THREADS = 1;
    //mqtt action timeout
    public static final int SERVER_ACK_TIMEOUT = 3000;
    //mqtt default connection timeout
    public static final int CONNECTION_TIMEOUT = 30000;
    //mqtt default keep alive interval
    public static final int MIN_KEEP_ALIVE_INTERVAL = 30000;
    public static final int MAX_KEEP_ALIVE_INTERVAL = 600000;
    public static final int KEEP_ALIVE_INTERVAL = 30000;
    public static final int KEEP_ALIVE_INTERVAL_STEP = 20000;
    //mqtt default max connection retry
    public static final int MAX_CONNECTION_RETRIES = 8;
    //mqtt default retry delay
    public static final int CONNECTION_BASE_RETRY_DELAY = 1000;
    /**
     * 128000 is CONNECTION_BASE_RETRY_DELAY of 1000 doubled seven times (1000 × 2^7).
     */
    public static final int CONNECTION_MAX_RETRY_DELAY = 128000;
    //mqtt default offline queue size
    public static final int MAX_OFFLINE_QUEUE_SIZE = 64;

    //packet Qos
    public static final int DEVICE_REPORT_QOS = 0;
    /**
     * All message QoS values are 0, which matches XIotQos.QOS0.
     */
    public static final int DEVICE_SHADOW_UPDATE_QOS = 0;
    public static final int DEVICE_METHOD_QOS = 0;
    public static final int DEVICE_METHOD_ACK_QOS = 0;
    //shadow report interval
    public static final int DEVICE_REPORT_INTERVAL = 3000;
    //enable versioning during shadow update
    public static final boolean DEVICE_ENABLE_VERSIONING = false;

    public static final String UPDATE_KEEP_ALIVE_INTERVAL_TOPIC = "/sys/service/heartbeat/update";
    //link平台
    public static final String LINK_URL = "http://log.iot.example/log?";
    public static final String HTTPDNSSEACH = "https://api.iot.example";

    //消息类型
    public static final String MESSAGE_TYPE_PROPERTY = "thing.property";
    public static final String MESSAGE_TYPE_EVENT = "thing.event";
    public static final String MESSAGE_TYPE_SERVICE = "thing.service";
    public static final String MESSAGE_TYPE_COMMAMD_REPLY = "invoke_reply";

    //发布命令的路径
    public static final String COMMAND_URL_PATH = "/api/v1/commands/push/commands";

    //发布、订阅topic的url
    public static String MQTT_PUBLISH_TOPIC = "/sys/%s/%s/thing/upload";
    /**
     * Both topic templates take two %s values in order. Formatting with "a" and "b" gives
     * "/sys/a/b/thing/download". They are not final, so they can be reassigned.
     */
    public static String MQTT_SUBSCRIBE_TOPIC = "/sys/%s/%s/thing/download";

    //MQTT服务器连接地址
    public static final String MQTT_WEB_CONNECTION_END_POINT = "api.iot.example";
    /**
     * The port is kept as a string.
     */
    public static final String MQTT_WEB_CONNECTION_PORT = "1883";

    /**
     * These fields are mutable statics shared by every client in the process.
     */
    public static HashParam HP_LINK_PARAM = new HashParam();
    //命令发布策略
    public static int SEND_POLICY = 0;
    public static Boolean IS_ENABLE = true;
    //sid记录
    public static String SID = "";
    //mqtt连接建立起始时间
    public static Long TIME_START = -1L;

}
