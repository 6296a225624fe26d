package com.xf.ble_library.libs.event;

/**
 * Message posted on RxBus: a numeric code naming the event and a text payload.
 */
public class EventMsg {

    private String msg;
    private int code;

    public EventMsg(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
