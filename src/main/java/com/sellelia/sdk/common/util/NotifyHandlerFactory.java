/*
 * Picks the parser for a device notification. Given an event type code from BleConstants, it
 * returns a new AbsNotifyHandler subclass whose parseResult turns that notification's JSON text
 * into a typed result object.
 */
package com.sellelia.sdk.common.util;

import com.sellelia.sdk.common.consts.BleConstants;

public class NotifyHandlerFactory {
    /**
     * Every call creates a fresh handler; nothing is cached or shared between calls. The case
     * labels must be compile-time int constants, and two constants with the same value would be a
     * compile error.
     */
    public static AbsNotifyHandler getHandler(int eventType) {
        AbsNotifyHandler handler = null;
        switch (eventType) {
            case BleConstants.OPT_NOTIFY_RECORD_STATUS:
                handler = new RecordStateHandler();
                break;
            case BleConstants.OPT_NOTIFY_DISKFULL_STATUS:
                handler = new FullDiskHandler();
                break;
            case BleConstants.OPT_NOTIFY_CHARGING_STATUS:
                handler = new ChargingStateHandler();
                break;
            case BleConstants.OPT_NOTIFY_BATTERY_STATUS:
                handler = new BatteryLowHandler();
                break;
            case BleConstants.OPT_NOTIFY_NEW_REC_FILE_NAME:
                handler = new NewRecFileHandler();
                break;
            case BleConstants.OPT_NOTIFY_UPLOAD_ALREADY_OTA_MODE:
                handler = new OtaHandler();
                break;
            case BleConstants.OPT_NOTIFY_UPLOAD_DEV_LOG:
                handler = new LogHandler();
                break;
            case BleConstants.OPT_NOTIFY_POWER_OFF_UPLOAD:
                handler = new DevicePowerOffHandler();
                break;
            case BleConstants.OPT_NOTIFY_FILE_UPLOAD_ERROR:
                handler = new FileUploadFailHandler();
                break;
        }
        // An event type that matches no case leaves handler null, so callers must check for null
        // before calling parseResult.
        return handler;
    }
}
