/*
 * Shared constants for the BLE link: service and characteristic UUID strings, device-name filter
 * strings, operation codes for requests sent and notifications received, status code strings, map
 * key names, framing strings and the adapter check results that BleCore uses. The class holds no
 * behaviour.
 */
package com.sellelia.sdk.common.consts;

public class BleConstants {
    /**
     * These UUID fields are not final, so an assignment anywhere changes the value every later
     * reader sees. The audio one is in upper case, which UUID.fromString accepts as well.
     */
    public static String UUID_SERVICE = "001120a0-2233-4455-6677-889912345678";
    public static String UUID_CHARACTERISTIC_WRITE_FIFO = "001120a2-2233-4455-6677-889912345678";
    public static String UUID_CHARACTERISTIC_READ_FIFO = "001120a3-2233-4455-6677-889912345678";
    public static String UUID_CHARACTERISTIC_AUDIO = "001120A4-2233-4455-6677-889912345678";
    public static String UUID_OTA_SERVICE = "e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1";
    public static String UUID_OTA_CHARACTERISTIC_WRITE_FIFO = "e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1";
    public static String UUID_OTA_CHARACTERISTIC_READ_FIFO = "e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1";
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902), which is
     * written to switch notifications or indications on for a characteristic.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIGURATION = "00002902-0000-1000-8000-00805f9b34fb";
    public static final int CONNECTSUC = 101;
    public static final String BLUETOOTH_FILTER_A1 = "讯飞录音笔A1";
    public static final String BLUETOOTH_FILTER_B1 = "讯飞录音笔B1";
    public static final int STATE_CHARGING = 1;
    public static final int DEVICE_OTA_ING = 0;
    public static final int UNBIND_DEVICE = 1;
    public static final int OTA_START = 1;
    /**
     * Record control values run from 0 to 3. The A1_ report values below equal the plain report
     * values.
     */
    public static final int RECORD_PAUSE = 0;
    public static final int RECORD_START = 1;
    public static final int RECORD_STOP = 2;
    public static final int RECORD_RESUME = 3;
    public static final int STATE_RECORD_BEGIN_REPORT = 1; //录音开始上报
    public static final int STATE_RECORD_END_REPORT = 2; //录音结束上报

    public static final int A1_STATE_RECORD_BEGIN_REPORT = 1; //录音开始上报
    public static final int A1_STATE_RECORD_END_REPORT = 2; //录音结束上报
    //发送请求 request
    public static final int OPT_SET_SYSTEM_TIME = 62001;
    public final static int OPT_GET_SYSTEM_INFO = 62002;
    public final static int OPT_GET_RECORD_CONTROL = 62003;
    public static final int OPT_GET_AUDIO_FILE_LIST = 62004;
    public final static int OPT_DELETE_AUDIO_FILE = 62005;
    public static final int OPT_RENAME_AUDIO_FILE = 62006;
    public static final int OPT_START_FILE_UPLOAD_AUDIO = 62007;
    /**
     * Has the same value as OPT_GET_FILE_INFO, so the two cannot both be case labels in one
     * switch, and any comparison with one also matches the other.
     */
    public static final int OPT_GET_ONE_FILE = 62008;
    public final static int OPT_GET_TRACK_INFO = 62018;
    public final static int OPT_GET_TRACK_DATA = 62019;

    public final static int OPT_OTA_START = 62014;//开始OTA 更新
    public final static int OPT_SET_CDC = 62013;
    public final static int OPT_SET_SYSTEM_INFO = 62012;//设置基本信息，解除绑定
    public final static int OPT_GET_FILE_INFO = 62008;
    public final static int OPT_APP_RESET_DEVICES = 62011;
    public final static int OPT_SET_SHUTDOWN_TIME = 62022;//设置默认时间 关机功能

    //收到设备主动上报  notify
    public final static int OPT_NOTIFY_RECORD_STATUS = 61001;
    public final static int OPT_NOTIFY_DISKFULL_STATUS = 61002;
    public final static int OPT_NOTIFY_CHARGING_STATUS = 61004;
    public final static int OPT_NOTIFY_BATTERY_STATUS = 61005;//录音中低电量提醒
    public final static int OPT_NOTIFY_NEW_REC_FILE_NAME = 61006;//录音中新文件名
    public final static int OPT_NOTIFY_UPLOAD_ALREADY_OTA_MODE = 61007;//升级中再次进入更新
    public final static int OPT_NOTIFY_UPLOAD_DEV_LOG = 61008;
    public final static int OPT_NOTIFY_POWER_OFF_UPLOAD = 61010;//强制关机上报
    public final static int OPT_NOTIFY_FILE_UPLOAD_ERROR = 61011;//文件上传错误上报

    public final static int MSG_RECORD_DATA = 1;
    /**
     * The L makes the last multiplication long: 100 * 1024 * 1024 = 104,857,600 bytes, and the 300
     * value gives 314,572,800.
     */
    public static final long DISK_ONE_HUNDRED = 100 * 1024 * 1024L;
    public static final long DISK_THREE_HUNDRED = 300 * 1024 * 1024L;
    /**
     * Status codes as strings. CONNECTED equals the int CONNECTSUC (101) in value but not in type,
     * so comparing one with the other needs a conversion.
     */
    public static final String EMPTY_PARAM = "104";
    public static final String INTERRUPT = "105";
    public static final String TIMEOUT = "103";
    public static final String CONNECTED = "101";
    public static final String BLE_CLOSED = "506";
    public static final String INVALID_PARAM = "502";
    public static final String INVALID_CONTENT = "503";
    public static final String WRITE_DATA_ERROR = "504";
    public static final String READ_DATA_ERROR = "505";
    public static final String FORCE_INTERUPT = "507";
    /**
     * Key names. A Map built with these keys and passed to RequestDataPacket.getRequestData keeps
     * them as the JSON field names.
     */
    public static final String KEY_LIST = "list";
    public static final String KEY_CTRL = "ctrl";
    public static final String KEY_GETTYPE = "getType";
    public static final String KEY_OPT = "opt";
    public static final String KEY_OPTNUM = "optNum";
    public static final String KEY_GETNUM = "getNum";
    public static final String KEY_FILENAME = "fileName";
    public static final String KEY_AUDTYPE = "audType";
    public static final String KEY_START_CHUNK = "startChunk";
    public static final String KEY_END_CHUNK = "endChunk";
    public static final String KEY_UPLOAD_CHUNK_SIZE = "uploadChunkSize";
    public static final String KEY_POWEROFFTIME = "powerOffTime";
    public static final String KEY_USERID = "userId";
    public static final String KEY_UNBIND = "unbind";
    public static final String KEY_YEAR = "year";
    public static final String KEY_MON = "mon";
    public static final String KEY_DAY = "day";
    public static final String KEY_HOUR = "hour";
    public static final String KEY_MIN = "min";
    public static final String KEY_SEC = "sec";
    public static final String KEY_OLDNAME = "oldName";
    public static final String KEY_NEWNAME = "newName";

    public static final String SUCCESS = "000";
    /**
     * A single NUL character, which getRequestData appends after the JSON text of each request.
     */
    public static final String RESULT_SUFFIX = "\0";
    public static final String PACKAGE_PREFIX = "0055ffaa";
    public static final String DEFAULT_DEVICE_USERID = "0000000000000000";
    public static final int FILE_CHUNK_SIZE = 512;
    public static final int OPTNUM_NOTIFY = 0;
    public static final int GET_FILE_LIST_OPT_NUM = 65535;
    public static final int LAST_FILE_FLAG = 1;
    /**
     * OPEN, UNOPEN and NOT_SUPPORTED are what BleCore.checkBleApplied returns.
     * BleCore.getErrorCode turns the last two into error codes and maps anything else to
     * ERROR_OTHER.
     */
    public static final int ERROR = 4;
    public static final int OPEN = 3;
    public static final int UNOPEN = 2;
    public static final int NOT_SUPPORTED = 1;

}
