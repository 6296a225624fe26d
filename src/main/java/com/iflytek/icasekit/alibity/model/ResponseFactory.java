/*
 * Turns a device reply into a typed object: the numeric opt code picks a response class, and
 * GsonUtil fills it from the JSON text. Each case differs only in its target class. Any code with
 * no case returns null.
 */
package com.iflytek.icasekit.alibity.model;

import com.iflytek.icasekit.utils.GsonUtil;

public class ResponseFactory {
    /**
     * The result is typed as BaseResponse, so callers cast it to the subclass that matches opt.
     * For example, opt 82002 with a JSON reply yields a SysInfoResp whose fields, such as
     * diskTotal, batLevel and fwVersion, are read from the matching JSON keys.
     */
    public static BaseResponse parseResponse(int opt, String json) {
        BaseResponse resp = null;
        switch (opt) {
            case 82001:
                resp = GsonUtil.jsonStrToObj(json, SysTimeResp.class);
                break;
            case 82002:
                resp = GsonUtil.jsonStrToObj(json, SysInfoResp.class);
                break;
            case 82003:
                resp = GsonUtil.jsonStrToObj(json, RecordCtrlResp.class);
                break;
            case 82004:
                resp = GsonUtil.jsonStrToObj(json, FileListResp.class);
                break;
            case 82005:
                resp = GsonUtil.jsonStrToObj(json, DeleteFileResp.class);
                break;
            case 82006:
                resp = GsonUtil.jsonStrToObj(json, RenameFileResp.class);
                break;
            case 82007:
                resp = GsonUtil.jsonStrToObj(json, UploadFileResp.class);
                break;
            case 82008:
                resp = GsonUtil.jsonStrToObj(json, FileInfoResp.class);
                break;
            case 82009:
                resp = GsonUtil.jsonStrToObj(json, ReFactoryResp.class);
                break;
            case 82010:
                resp = GsonUtil.jsonStrToObj(json, UserInfoResp.class);
                break;
            case 82011:
                resp = GsonUtil.jsonStrToObj(json, OtaModeResp.class);
                break;
            case 82012:
                resp = GsonUtil.jsonStrToObj(json, OriginAudioResp.class);
                break;
            case 82013:
                resp = GsonUtil.jsonStrToObj(json, DebugModeResp.class);
                break;
            case 82014:
                resp = GsonUtil.jsonStrToObj(json, RebootResp.class);
                break;
            case 82015:
                resp = GsonUtil.jsonStrToObj(json, BleSpeedResp.class);
                break;
            case 82016:
                resp = GsonUtil.jsonStrToObj(json, PowerOffResp.class);
                break;
            // The codes jump from 82016 to 82018, so opt 82017 matches no case and its reply is
            // not parsed.
            case 82018:
                resp = GsonUtil.jsonStrToObj(json, RecordSplitResp.class);
                break;
            case 82019:
                resp = GsonUtil.jsonStrToObj(json, MicSwitchResp.class);
                break;
        }
        // This stays null when opt has no case, for example 82000 or 82017, so callers need a null
        // check before using the response.
        return resp;
    }
}
