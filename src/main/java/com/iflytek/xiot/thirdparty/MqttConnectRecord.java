/*
 * Records an MQTT connect or disconnect step with its host, port, client id and result, plus the
 * retry count for connect requests, and serializes it to JSON.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

/**
 * 建联日志
 *
 */
public class MqttConnectRecord extends TraceRecord {

    public MqttConnectRecord(FlowType flowId, String sid,
                             String host, int port,
                             String clientId, int retry,
                             int code, String desc) {

        this.flowId = flowId;
        this.sid = sid;
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        // retry is kept only for MQTT_CONNECT_REQUEST, which matches toJson, since it emits retry
        // only for that flow.
        if (FlowType.MQTT_CONNECT_REQUEST.equals(flowId)) {
            this.retry = retry;
        }
        this.code = code;
        this.timestamp = System.currentTimeMillis();
        // A null desc stays null whatever the flow type or code.
        if (desc != null) {
            this.desc = desc;
        } else if (FlowType.MQTT_CONNECT_REQUEST.equals(flowId) ||
                FlowType.MQTT_CONNECT_RESPONSE.equals(flowId) ||
                FlowType.MQTT_DISCONNECT_REQUEST.equals(flowId) ||
                FlowType.MQTT_DISCONNECT_RESPONSE.equals(flowId)) {
            if (code != 0) { }
        }
    }

    public JSONObject toJson() {
        JSONObject mqttJson = new JSONObject();
        mqttJson.put("sid", this.sid);
        mqttJson.put("flowId", this.flowId);
        mqttJson.put("host", this.host);
        mqttJson.put("port", this.port);
        mqttJson.put("clientId", this.clientId);
        mqttJson.put("code", this.code);
        mqttJson.put("desc", this.desc);
        mqttJson.put("timestamp", this.timestamp);
        // flowId must be non-null here, because equals is called on it.
        if (this.flowId.equals(FlowType.MQTT_CONNECT_REQUEST)){
            mqttJson.put("retry", this.retry);
        }
        return mqttJson;
    }
}
