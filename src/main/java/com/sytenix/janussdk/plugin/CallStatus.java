/*
 * Names call and session events as String constants; as interface fields they are implicitly
 * public, static and final, and each value is spelled exactly like its constant name, so comparing
 * with equals against a field is the same as comparing with its name.
 */
package com.sytenix.janussdk.plugin;

/**
 * @desc 呼叫状态
 *
 */
public interface CallStatus {

    String callGetAXBError = "callGetAXBError";

    //网络异常
    String netIOFailed = "netIOFailed";

    //转移呼叫
    String transferCall = "transferCall";
    //QOS不佳
    String mediaStatQosBad = "mediaStatQosBad";
    //QOS良好
    String mediaStatQosGood = "mediaStatQosGood";
    //QOS一般
    String mediaStatQosCommon = "mediaStatQosCommon";

    // 第一条消息
    String createdSession = "createdSession";

    // 第二条消息
    String configuration = "configuration";

    // 正在注册
    String registering = "registering";

    // 第三条消息
    String registered = "registered";

    // 呼入或呼出电话
    String calling = "calling";

    /**
     * Distinct from hangingup below, which marks a hangup still underway.
     */
    String hangup = "hangup";

    // 等待振铃
    String ringing = "ringing";

    // 挂断中
    String hangingup = "hangingup";

    String progress = "progress";

    String accepted  = "accepted";

    // 媒体状态信息
    String mediaStatInfo = "mediaStatInfo";

    String paramsKeyUsed = "paramsKeyUsed";

    String paramsMountIncorrect = "paramsMountIncorrect";

    String paramsValueIncorrect = "paramsValueIncorrect";

    String paramsKeyIncorrect = "paramsKeyIncorrect";

    String paramRequestUniqueId = "paramRequestUniqueId";

    // 保活时长
    String keepAliveTime = "keepAliveTime";
    // 重复呼叫
    String repeatCall = "repeatCall";

    // 注册失败
    String registration_failed = "registration_failed";

    String proceeding = "proceeding";
    /**
     * 异常挂机
     */
    String netPeerClosed = "netPeerClosed";

    String socketException = "socketException";

    //座席状态
    String agentStatus = "agentStatus";

    /**
     * A separate string from netIOFailed above, so a check for one does not match the other.
     */
    String netIOFailedReport = "netIOFailedReport";
}
