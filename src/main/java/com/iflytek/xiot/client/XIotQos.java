/*
 * Maps the two supported MQTT quality-of-service levels to integer codes; valueOf(int) converts a
 * code back and rejects any other code.
 */
package com.iflytek.xiot.client;

public enum XIotQos {
    QOS0(0), QOS1(1);
    private final int value;
    XIotQos(int value) {
        this.value = value;
    }

    public static XIotQos valueOf(int qos) {
        switch(qos) {
            case 0: return QOS0;
            case 1: return QOS1;
            default: throw new IllegalArgumentException("QoS not supported");
        }
    }

    public int getValue() {
        return value;
    }
}
