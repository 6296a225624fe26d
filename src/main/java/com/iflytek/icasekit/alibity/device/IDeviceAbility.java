package com.iflytek.icasekit.alibity.device;

import com.iflytek.icasekit.alibity.IAbilityListener;
import com.iflytek.icasekit.alibity.model.BleSpeedReq;
import com.iflytek.icasekit.alibity.model.BleSpeedResp;
import com.iflytek.icasekit.alibity.model.DebugModeReq;
import com.iflytek.icasekit.alibity.model.DebugModeResp;
import com.iflytek.icasekit.alibity.model.DeleteFileReq;
import com.iflytek.icasekit.alibity.model.DeleteFileResp;
import com.iflytek.icasekit.alibity.model.FileInfoReq;
import com.iflytek.icasekit.alibity.model.FileInfoResp;
import com.iflytek.icasekit.alibity.model.FileListReq;
import com.iflytek.icasekit.alibity.model.FileListResp;
import com.iflytek.icasekit.alibity.model.MicSwitchReq;
import com.iflytek.icasekit.alibity.model.MicSwitchResp;
import com.iflytek.icasekit.alibity.model.OriginAudioReq;
import com.iflytek.icasekit.alibity.model.OriginAudioResp;
import com.iflytek.icasekit.alibity.model.OtaModeReq;
import com.iflytek.icasekit.alibity.model.OtaModeResp;
import com.iflytek.icasekit.alibity.model.PowerOffReq;
import com.iflytek.icasekit.alibity.model.PowerOffResp;
import com.iflytek.icasekit.alibity.model.ReFactoryReq;
import com.iflytek.icasekit.alibity.model.ReFactoryResp;
import com.iflytek.icasekit.alibity.model.RebootReq;
import com.iflytek.icasekit.alibity.model.RebootResp;
import com.iflytek.icasekit.alibity.model.RecordCtrlReq;
import com.iflytek.icasekit.alibity.model.RecordCtrlResp;
import com.iflytek.icasekit.alibity.model.RecordSplitReq;
import com.iflytek.icasekit.alibity.model.RecordSplitResp;
import com.iflytek.icasekit.alibity.model.RenameFileReq;
import com.iflytek.icasekit.alibity.model.RenameFileResp;
import com.iflytek.icasekit.alibity.model.SysInfoReq;
import com.iflytek.icasekit.alibity.model.SysInfoResp;
import com.iflytek.icasekit.alibity.model.SysTimeReq;
import com.iflytek.icasekit.alibity.model.SysTimeResp;
import com.iflytek.icasekit.alibity.model.UploadFileReq;
import com.iflytek.icasekit.alibity.model.UploadFileResp;
import com.iflytek.icasekit.alibity.model.UserInfoReq;
import com.iflytek.icasekit.alibity.model.UserInfoResp;
import com.iflytek.icasekit.ble.connect.response.IBleResponse;

/**
 * 设备端能力集合
 */
public interface IDeviceAbility {

    /**
     * 录音、录像控制
     *
     * @param request  录音、录像控制请求
     * @param listener 录音、录像控制响应回调
     */
    void ctrlRecord(RecordCtrlReq request, IAbilityListener<RecordCtrlResp> listener);

    /**
     * 调试模式
     *
     * @param request  调试模式请求
     * @param listener 调试模式响应回调
     */
    void debugMode(DebugModeReq request, IAbilityListener<DebugModeResp> listener);

    /**
     * 文件删除
     *
     * @param request  文件删除请求
     * @param listener 文件删除响应回调
     */
    void deleteFile(DeleteFileReq request, IAbilityListener<DeleteFileResp> listener);

    /**
     * 关闭通知功能
     */
    void disableNotify(IBleResponse callback);

    /**
     * 使能通知功能
     * @param callback
     */
    void enableNotify(IBleResponse callback, IDeviceNotify listener);

    /**
     * 获取文件信息
     *
     * @param request  获取文件信息请求
     * @param listener 获取文件信息响应回调
     */
    void getFileInfo(FileInfoReq request, IAbilityListener<FileInfoResp> listener);

    /**
     * 获取文件列表
     *
     * @param request  获取文件列表请求
     * @param listener 获取文件列表响应回调
     */
    void getFileList(FileListReq request, IAbilityListener<FileListResp> listener);

    /**
     * 获取系统信息
     *
     * @param request  获取系统信息请求
     * @param listener 获取系统信息响应回调
     */
    void getSystemInfo(SysInfoReq request, IAbilityListener<SysInfoResp> listener);

    /**
     * 关机
     *
     * @param request  关机请求
     * @param listener 关机响应回调
     */
    void powerOff(PowerOffReq request, IAbilityListener<PowerOffResp> listener);

    /**
     * 重启
     *
     * @param request  重启请求
     * @param listener 重启响应回调
     */
    void reboot(RebootReq request, IAbilityListener<RebootResp> listener);

    /**
     * 重命名文件
     *
     * @param request  重命名文件请求
     * @param listener 重命名文件响应回调
     */
    void renameFile(RenameFileReq request, IAbilityListener<RenameFileResp> listener);

    /**
     * 恢复出厂设置
     *
     * @param request  恢复出厂设置请求
     * @param listener 恢复出厂设置响应回调
     */
    void restoreFactory(ReFactoryReq request, IAbilityListener<ReFactoryResp> listener);

    /**
     * 保存⽤户原始⾳
     *
     * @param request  保存⽤户原始⾳请求
     * @param listener 保存⽤户原始⾳响应回调
     */
    void saveOriginAudio(OriginAudioReq request, IAbilityListener<OriginAudioResp> listener);

    /**
     * 设置蓝牙速率
     *
     * @param request  设置蓝牙速率请求
     * @param listener 设置蓝牙速率响应回调
     */
    void setBleSpeed(BleSpeedReq request, IAbilityListener<BleSpeedResp> listener);

    /**
     * OTA模式
     *
     * @param request  OTA模式请求
     * @param listener OTA模式响应回调
     */
    void setOtaMode(OtaModeReq request, IAbilityListener<OtaModeResp> listener);

    /**
     * 设置自动分割录像间隔
     *
     * @param request  自动分割录像间隔请求
     * @param listener 自动分割录像间隔响应回调
     */
    void setRecordSplitInterval(RecordSplitReq request, IAbilityListener<RecordSplitResp> listener);

    /**
     * 设置系统时间
     *
     * @param request  设置系统时间请求
     * @param listener 设置系统时间响应回调
     */
    void setSystemTime(SysTimeReq request, IAbilityListener<SysTimeResp> listener);

    /**
     * 设置用户信息
     *
     * @param request  设置用户信息请求
     * @param listener 设置用户信息响应回调
     */
    void setUserInfo(UserInfoReq request, IAbilityListener<UserInfoResp> listener);

    /**
     * 麦克风开关控制
     *
     * @param request  麦克风开关控制请求
     * @param listener 麦克风开关控制响应回调
     */
    void switchMic(MicSwitchReq request, IAbilityListener<MicSwitchResp> listener);

    /**
     * 上传文件
     *
     * @param request  上传文件请求
     * @param listener 上传文件请求回调
     */
    void uploadFile(UploadFileReq request, IAbilityListener<UploadFileResp> listener);
}
