/*
 * Records a heartbeat event with its keep-alive value, result code and description, and serializes
 * them to JSON.
 */
package com.iflytek.xiot.thirdparty;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 心跳日志
 *
 */
public class HeartbeatRecord extends TraceRecord {


    public HeartbeatRecord(FlowType flowId,
                           int keepLive, int code, String ... desc) {
        this.sid = this.sid;
        this.flowId = flowId;
        this.keepLive = keepLive;
        this.code = code;
        this.timestamp = System.currentTimeMillis();
        // The last varargs element wins. For example, ("a", "") leaves desc empty, so the default
        // below applies; with no extra arguments desc stays null and the default also applies.
        for (String s : desc) {
            this.desc = s;
        }
        if (TextUtils.isEmpty(this.desc)) {
            this.desc = "heart-beat is overtime";
        }
    }

    public JSONObject toJson() {
        JSONObject heart = new JSONObject();
        heart.put("sid", this.sid);
        heart.put("flowId", this.flowId);
        heart.put("keeplive", this.keepLive);
        heart.put("code", this.code);
        heart.put("desc", this.desc);
        heart.put("timestamp", this.timestamp);
        return heart;
    }
}
