/*
 * Picks the AbsNotifyMessage subclass that parses a notification from its integer code in
 * BleConstants. The caller then passes the payload JSON to parseResult on the returned handler. A
 * new handler is built on every call, so notifications share no parser state.
 */
package com.sdk.message;

import com.sdk.common.consts.BleConstants;

public class NotifyMessageFactory {
    // Maps a device notification code to the parser for its payload; unknown codes give null.
    public static AbsNotifyMessage getHandler(int code) {
        // Stays null when no case matches, which is the only path that returns null, so callers
        // must check it before calling parseResult.
        AbsNotifyMessage handler = null;
        // Case labels must be distinct compile-time constants, so two BleConstants codes with
        // equal values would stop this class from compiling. A new notification type needs both
        // its own subclass and a case here.
        switch (code) {
            case BleConstants.OPT_NOTIFY_RECORD_STATUS:
                handler = new RecordStateMessage();
                break;
            case BleConstants.OPT_NOTIFY_DISKFULL_STATUS:
                handler = new FullDiskMessage();
                break;
            case BleConstants.OPT_NOTIFY_CHARGING_STATUS:
                handler = new ChargingStateMessage();
                break;
            case BleConstants.OPT_NOTIFY_BATTERY_STATUS:
                handler = new LowPowerMessage();
                break;
            case BleConstants.OPT_NOTIFY_NEW_REC_FILE_NAME:
                handler = new NewRecFileMessage();
                break;
            case BleConstants.OPT_NOTIFY_UPLOAD_ALREADY_OTA_MODE:
                handler = new OtaMessage();
                break;
            case BleConstants.PROTO_OPT_DEV_UPLOAD_USER_ID_CHECK_RESULT:
                handler = new CheckUserIdMessage();
                break;
            case BleConstants.OPT_NOTIFY_POWER_OFF_UPLOAD:
                handler = new DevicePowerOffMessage();
                break;
            case BleConstants.OPT_NOTIFY_FILE_UPLOAD_ERROR:
                handler = new FileUploadFailMessage();
                break;
            case BleConstants.PROTO_OPT_DEV_UPLOAD_BAT_TEMP:
                handler = new BatteryTempMessage();
                break;
            case BleConstants.PROTO_OPT_DEV_DISK_MOUNT_UNMOUNT:
                handler = new DiskMountMessage();
                break;
            case BleConstants.PROTO_OPT_DEV_MIC_STATUS:
                handler = new MicStatusMessage();
                break;
            case BleConstants.PROTO_OPT_APP_OPEN_DEV_LOG:
                handler = new DebugLogMessage();
                break;
            case BleConstants.PROTO_OPT_APP_DEV_REBOOT:
                handler = new RestartMessage();
                break;
        }
        return handler;
    }
}
