/*
 * Builds a DNS trace record whose description is chosen from the flow type and the result code,
 * and converts it to JSON for the log upload.
 */
package com.iflytek.xiot.thirdparty;

import com.alibaba.fastjson.JSONObject;

/***
 * DNS 日志
 *
 */
public class DnsRecord extends TraceRecord {

    public DnsRecord () {

    }

    public DnsRecord (FlowType flowId, String sid, int code, String ip, String host) {
        this.flowId = flowId;
        this.timestamp = System.currentTimeMillis();
        this.code = code;
        this.sid = sid;
    
        // Code 0 means success for both DNS flows. For DNS_RESPONSE, a nonzero code gets a message
        // saying the reserved address will be used. Any other flow type leaves desc null.
        if (FlowType.DNS_REQUEST.equals(flowId)) {
            if (code != 0) {
                this.desc = "DNS do not work!";
            } else {
                this.desc = "DNS work success ,and get ip=" + ip;
            }
        } else if (FlowType.DNS_RESPONSE.equals(flowId)) {
            if (code != 0) {
                this.desc = "httpdns获取地址失败，将启用预留地址";
            } else {
                this.desc = "DNS work success ,and get ip=" + ip;
            }
        }
        this.ip = ip;
        // The host is stored in address, which toJson emits; sid is stored but not emitted.
        this.address = host;
    }

    public JSONObject toJson() {
        JSONObject dnsJson = new JSONObject();
        dnsJson.put("flowId", this.flowId);
        dnsJson.put("address", this.address);
        dnsJson.put("ip", this.ip);
        dnsJson.put("code", this.code);
        dnsJson.put("desc", this.desc);
        dnsJson.put("timestamp", this.timestamp);
        return dnsJson;
    }
}
