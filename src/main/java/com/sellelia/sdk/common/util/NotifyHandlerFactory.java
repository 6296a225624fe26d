package com.sellelia.sdk.common.util;

public class NotifyHandlerFactory {
    /**
     * Each call creates a new handler. Any unlisted code, including 61003 and 61009, returns null,
     * so callers must check before use.
     */
    public static AbsNotifyHandler getHandler(int eventType) {
        AbsNotifyHandler handler = null;
        switch (eventType) {
            case 61001:
                handler = new RecordStateHandler();
                break;
            case 61002:
                handler = new FullDiskHandler();
                break;
            case 61004:
                handler = new ChargingStateHandler();
                break;
            case 61005:
                handler = new BatteryLowHandler();
                break;
            case 61006:
                handler = new NewRecFileHandler();
                break;
            case 61007:
                handler = new OtaHandler();
                break;
            case 61008:
                handler = new LogHandler();
                break;
            case 61010:
                handler = new DevicePowerOffHandler();
                break;
            case 61011:
                handler = new FileUploadFailHandler();
                break;
        }
        return handler;
    }
}
