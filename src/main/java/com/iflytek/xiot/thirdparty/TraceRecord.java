/*
 * Base trace record holding all the fields that the DNS, MQTT, heartbeat and message records use;
 * each subclass fills its own subset in its constructor and supplies its own toJson.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * trace log 基类
 */
public class TraceRecord implements Serializable {

    protected String sid;

    protected FlowType flowId;

    protected int code;
    protected String desc;
    protected long timestamp;
    protected String address;

    protected String ip;
    protected String host;
    protected int port;

    protected String clientId;
    protected int retry;

    protected int keepLive;
    protected String mid;
    protected String obj;
    protected String action;
    protected String identifier;
    protected String event;
    protected String nodeName;

    /**
     * Private and never written in this class, so toString serializes an empty object rather than
     * the record's fields.
     */
    private JSONObject payload = new JSONObject();
    protected final String platform = "Android";

    @Override
    public String toString() {
        return payload.toJSONString();
    }
}
