/*
 * Pairs each SDK outcome with a numeric code and a Chinese message: 200 for success, 4000 network,
 * 5000s generic failure and validation, 6000s authentication, 7000s login and logout, 8000s
 * updates.
 */
package com.sytenix.janussdk.enums;

/**
 * @desc 自己定义的错误信息
 *
 */
public enum ResultCode {
    SUCCESS(200, "操作成功"),

    ERROR(5001, "操作失败"),

    NET_ERROR(4000, "网络异常"),

    PARAMS_VERIFICATION_ERROR(5000, "参数验证失败"),
    //鉴权失败
    AUTHENTICATE_FAILED(6000,"鉴权失败"),
    //没有分配分机
    AUTHENTICATE_NO_EXTENSION_ERROR(6001, "没有分配分机号"),
    //请求语音验证码失败
    AUTHENTICATE_GET_VOICE_VERIFICATION_ERROR(6002, "请求语音发送失败"),
    AUTHENTICATE_NEED_VOICE_VERIFICATION(6003,"请输入语音验证码"),
    //语音验证错误
    AUTHENTICATE_VOICE_VERIFICATION(6004,"语音验证失败"),
    //登陆失败
    LOGIN_FAILED(7001,"登录失败"),
    LOGOUT_FAILED(7002,"退出登录失败"),
    UPDATE_PASSWORD_FAILED(8001,"更新密码失败"),


    UPDATE_PREVIEW_OUT_CALL_FAILED(8011,"预览外呼失败"),
    //座席更新失败
    UPDATE_AGENT_STATUS_FAILED(8012,"更新座席状态失败"),

    //获取座席转台失败
    GET_AGENT_STATUS_FAILED(8013,"获取坐席转台失败"),

    //转移外呼失败
    UPDATE_TRANSFER_CALL_FAILED(8014,"转移外呼失败");



    ResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Enum constants are single shared instances, so setCode or setMsg changes the value every
     * later user of that constant sees.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
