/*
 * Records one press along with its creation time. toJson writes the type's name, the value and the
 * time as a JSON object, and turns any JSON failure into an IllegalStateException.
 */
package com.sytenix.janussdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One press in a call's record: what was pressed, its value and when.
 */
public class PressKeyBean {
    public enum Type { call, speaker, mute, hangup }

    private final Type type;
    private final String value;
    /**
     * Epoch milliseconds when the bean is constructed, not when toJson runs.
     */
    private final long time = System.currentTimeMillis();

    public PressKeyBean(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
            json.put("value", value);
            json.put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
