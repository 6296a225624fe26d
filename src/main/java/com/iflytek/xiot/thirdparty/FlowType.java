/*
 * Lists the trace stages that every record carries as its flowId; each label is the same text as
 * its constant's name.
 */
package com.iflytek.xiot.thirdparty;

/**
 * 日志枚举
 *
 *
 */
public enum  FlowType {

    DNS_REQUEST("DNS_REQUEST"),
    DNS_RESPONSE("DNS_RESPONSE"),
    MQTT_CONNECT_REQUEST("MQTT_CONNECT_REQUEST"),
    MQTT_CONNECT_RESPONSE("MQTT_CONNECT_RESPONSE"),
    MQTT_DISCONNECT_REQUEST("MQTT_DISCONNECT_REQUEST"),
    MQTT_DISCONNECT_RESPONSE("MQTT_DISCONNECT_RESPONSE"),
    HEARTBEAT_SEND("HEARTBEAT_SEND"),
    HEARTBEAT_RECEIVE("HEARTBEAT_RECEIVE"),
    MESSAGE_SEND("MESSAGE_SEND"),
    MESSAGE_RECEIVE("MESSAGE_RECEIVE");

    public String label;

    FlowType(String label) {this.label = label;}
}
