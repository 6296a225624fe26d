package com.sdk.message;

public class NotifyMessageFactory {
    // Maps a device notification code to the parser for its payload; unknown codes give null.
    public static AbsNotifyMessage getHandler(int code) {
        // Stays null for any code not listed, so callers must null-check before calling
        // parseResult.
        AbsNotifyMessage handler = null;
        // Each call builds a new handler; nothing is cached or shared between calls.
        switch (code) {
            // Codes 81001 through 81012 are covered without gaps.
            case 81001:
                handler = new RecordStateMessage();
                break;
            case 81002:
                handler = new FullDiskMessage();
                break;
            case 81003:
                handler = new ChargingStateMessage();
                break;
            case 81004:
                handler = new LowPowerMessage();
                break;
            case 81005:
                handler = new NewRecFileMessage();
                break;
            case 81006:
                handler = new OtaMessage();
                break;
            case 81007:
                handler = new CheckUserIdMessage();
                break;
            case 81008:
                handler = new DevicePowerOffMessage();
                break;
            case 81009:
                handler = new FileUploadFailMessage();
                break;
            case 81010:
                handler = new BatteryTempMessage();
                break;
            case 81011:
                handler = new DiskMountMessage();
                break;
            case 81012:
                handler = new MicStatusMessage();
                break;
            // The prefix switches to 82 here, so 81013 and 81014 fall through to null.
            case 82013:
                handler = new DebugLogMessage();
                break;
            case 82014:
                handler = new RestartMessage();
                break;
        }
        return handler;
    }
}
