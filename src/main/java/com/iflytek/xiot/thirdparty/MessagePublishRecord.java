/*
 * Records a message publish or processing step with its identifiers, result code and description,
 * and serializes them to JSON; nodeName is always the base class's platform constant.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

/**
 * 消息流转、处理日志
 */
public class MessagePublishRecord extends TraceRecord {

    public MessagePublishRecord(FlowType flowId,
                                String sid,
                                String mid,
                                String obj,
                                String action,
                                String identifier,
                                String event,
                                int code,
                                String ... desc) {
        this.flowId = flowId;
        this.sid = sid;
        this.mid = mid;
        this.obj = obj;
        this.action = action;
        this.identifier = identifier;
        this.event = event;
        this.code = code;
        this.nodeName = platform;
        this.timestamp = System.currentTimeMillis();

        // desc is null only when null is passed explicitly, and then the code picks the text. With
        // no extra arguments Java passes an empty array, so the loop does nothing and desc stays
        // null. Otherwise the last element is kept.
        if (desc == null) {
            this.desc = code != 0 ? "publish msg fail" : "publish msg success";
        } else {
            for (String s : desc) {
                this.desc = s;
            }
        }
    }

    public JSONObject toJson() {
        JSONObject msgJson = new JSONObject();
        msgJson.put("sid", this.sid);
        msgJson.put("mid", this.mid);
        msgJson.put("obj", this.obj);
        msgJson.put("action", this.action);
        msgJson.put("identifier", this.identifier);
        msgJson.put("event", this.event);
        msgJson.put("flowId", this.flowId);
        msgJson.put("nodeName", this.nodeName);
        msgJson.put("code", this.code);
        msgJson.put("desc", this.desc);
        msgJson.put("timestamp", this.timestamp);
        return msgJson;
    }
}
