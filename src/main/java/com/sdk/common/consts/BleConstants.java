/*
 * Shared constants for the BLE device protocol: three-digit string result codes for callbacks,
 * framing markers for outgoing packets, GATT service and characteristic UUIDs, numeric operation
 * codes, and assorted state and size values. RequestDataPacket reads RESULT_SUFFIX from here.
 * BaseResponseBean keeps its own copy of the "000" success code, so the two must stay equal.
 * Changing a value here changes the bytes sent to the device or the meaning of a result.
 */
package com.sdk.common.consts;

public class BleConstants {

    /**
     * Integer twin of CONNECTED. The string result codes below are compared as text with equals,
     * so "000" and "0" are different codes.
     */
    public static final int CONNECTSUC = 101;
    public static final int ERROR = 4; //错误
    public static final String PACKAGE_PREFIX = "0055ffaa"; //数据包前缀
    /**
     * A single NUL character that RequestDataPacket appends after each JSON payload to mark where
     * it ends.
     */
    public static final String RESULT_SUFFIX = "\0"; //数据包后缀
    public static final String CONNECTED = "101"; // 连接成功
    public static final String SUCCESS = "000"; // 全部ok
    public static final String TIMEOUT = "103"; //操作超时
    public static final String EMPTY_PARAM = "104"; // 操作数据不能为空
    public static final String INTERRUPT = "105"; // 操作被打断（预留）
    public static final String INVALID_PARAM = "502"; // 操作的wifi无效（已连接）
    public static final String INVALID_CONTENT = "503"; // 非法数据
    public static final long OVER_TIME = 30000; // 回调超时

    public final int DELAY_READ = 200; // 延迟读取

    public static final String WRITE_DATA_ERROR = "504"; // 数据无法发送 写数据错误
    public static final String READ_DATA_ERROR = "505";  // 读取的数据错误
    public static final String BLE_CLOSED = "506"; // 无法发送(蓝牙连接断开或关闭)或者(发送结束)
    public static final String FORCE_INTERUPT = "507"; //蓝牙连接强制断开 打断现有的所有回调
    public static final String DEFAULT_DEVICE_USERID = "0000000000000000"; //设备初始化的userId
    public static final int FILE_CHUNK_SIZE = 512;

    /**
     * NOT_SUPPORTED, UNOPEN and OPEN form one 1 to 3 set of Bluetooth availability states. Several
     * other groups reuse the values 1 to 3, for example RECORD_START and STATE_CHARGING, so
     * compare a value only against constants from its own group.
     */
    public static final int NOT_SUPPORTED = 1; // 不支持蓝牙
    public static final int UNOPEN = 2; // 蓝牙未开启
    public static final int OPEN = 3;

    /**
     * Recording control values run from 0 to 3. They differ from the begin/end report states
     * further down, which reuse 1 and 2 with another meaning.
     */
    public static final int RECORD_PAUSE = 0; // 暂停录音
    public static final int RECORD_START = 1; // 开始录音
    public static final int RECORD_STOP = 2; // 结束录音
    public static final int RECORD_RESUME = 3; // 恢复录音
    public static final int STATE_CHARGING = 1;
    public static final int UNBIND_DEVICE = 1;
    public static final int DEVICE_OTA_ING = 0;

    /**
     * Byte counts using binary megabytes: 100 × 1,048,576 = 104,857,600 and 300 × 1,048,576 =
     * 314,572,800.
     */
    public static final long DISK_ONE_HUNDRED = 104857600L; // 100MB
    public static final long DISK_THREE_HUNDRED = 314572800L; // 300MB

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor UUID, written to
     * switch a characteristic's notifications on or off.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIGURATION = "00002902-0000-1000-8000-00805f9b34fb";//描述打开/关闭notify
    // 升级服务相关
    public static String UUID_OTA_SERVICE = "e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1";
    // 升级接收服务
    public static String UUID_OTA_CHARACTERISTIC_READ_FIFO = "e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1";
    // 升级发送服务
    public static String UUID_OTA_CHARACTERISTIC_WRITE_FIFO = "e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1";
    /**
     * Main data service plus its write, read and audio characteristics. These strings must match
     * the UUIDs the device exposes, character for character.
     */
    public static String UUID_SERVICE = "801120a0-2233-4455-6677-889912345678";
    public static String UUID_CHARACTERISTIC_WRITE_FIFO = "801120a2-2233-4455-6677-889912345678";
    public static String UUID_CHARACTERISTIC_READ_FIFO = "801120a3-2233-4455-6677-889912345678";
    public static String UUID_CHARACTERISTIC_AUDIO = "801120a4-2233-4455-6677-889912345678";

    public static final int MSG_RECORD_DATA = 1;
    public static final int MSG_TIMEOUT = 107;
    public static final int OTA_START = 1;
    public static final int A1_STATE_RECORD_BEGIN_REPORT = 1; // 开始录音
    public static final int A1_STATE_RECORD_END_REPORT = 2; // 结束录音
    public static final int STATE_RECORD_BEGIN_REPORT = 1; // 开始录音
    public static final int STATE_RECORD_END_REPORT = 2; // 结束录音
    /**
     * Operation codes fall into numeric families. 81001 to 81012 are notify or upload reports, and
     * 82001 to 82019 name actions the app asks of the device. 61008 and 62013 to 62020 cover
     * device logs and remote debugging. Values are not declared in numeric order (82008 comes
     * before 82007, and 82011 after 82014), so look them up by name.
     */
    public static final int OPT_NOTIFY_RECORD_STATUS = 81001; //APP 通知录音状态
    public static final int OPT_NOTIFY_DISKFULL_STATUS = 81002; // 通知磁盘满
    public static final int OPT_NOTIFY_CHARGING_STATUS = 81003; // 通知充电状态
    public static final int OPT_NOTIFY_BATTERY_STATUS = 81004; // 通知电池电量
    // 上传新录音文件上传通知给app
    public static final int OPT_NOTIFY_NEW_REC_FILE_NAME = 81005; // 通知录音文件名
    public static final int OPT_DELETE_AUDIO_FILE = 82005; // 删除录音文件
    public static final int OPT_RENAME_AUDIO_FILE = 82006; // 修改文件名
    /**
     * Notifications use operation number 0. The file-list request uses the fixed value 65535 in
     * GET_FILE_LIST_OPT_NUM.
     */
    public static final int OPTNUM_NOTIFY = 0;
    public static final int OPT_NOTIFY_UPLOAD_DEV_LOG = 61008;
    public static final int OPT_REMOTE_TRACK_DATA = 62020; // 通知远程调试数据
    public static final int OPT_GET_TRACK_INFO = 62018; // 获取远程调试信息
    public static final int OPT_GET_TRACK_DATA = 62019; // 获取调试数据
    public static final int OPT_SET_CDC = 62013; // 通知调试信号值
    public static final int OPT_SET_SYSTEM_TIME = 82001; // app设置系统时间
    public static final int OPT_GET_SYSTEM_INFO = 82002; // 获取设备系统信息--设备档案获取
    public static final int OPT_GET_RECORD_CONTROL = 82003; // 设备录音 分段时间
    public static final int OPT_GET_AUDIO_FILE_LIST = 82004; // 获取录音列表，开始发送列表
    public static final int OPT_GET_FILE_INFO = 82008; // 开始上传文件信息 通知音频文件信息
    public static final int OPT_START_FILE_UPLOAD_AUDIO = 82007; // 获取开始传输文件
    public static final int OPT_APP_RESET_DEVICES = 82009; //APP通知恢复出厂设置
    public static final int GET_FILE_LIST_OPT_NUM = 65535; // 获取录音列表，开始发送
    public static final int OPT_SET_SYSTEM_INFO = 82010;  // 设置设备系统信息
    public static final int OPT_NOTIFY_UPLOAD_ALREADY_OTA_MODE = 81006;  //通知OTA升级模式
    public static final int LAST_FILE_FLAG = 1;
    public static final int PROTO_OPT_DEV_UPLOAD_USER_ID_CHECK_RESULT = 81007;  // 上传 HOOK 结果
    public static final int OPT_NOTIFY_POWER_OFF_UPLOAD = 81008; // (低电)关机上传
    public static final int OPT_NOTIFY_FILE_UPLOAD_ERROR = 81009;//通知录音文件上传错误
    public static final int PROTO_OPT_DEV_UPLOAD_BAT_TEMP = 81010;//通知电池温度
    public static final int PROTO_OPT_DEV_DISK_MOUNT_UNMOUNT = 81011;//通知磁盘挂载状态
    public static final int PROTO_OPT_DEV_MIC_STATUS = 81012;//通知Mic状态
    public static final int PROTO_OPT_APP_OPEN_DEV_LOG = 82013;//APP通知打开云日志
    public static final int PROTO_OPT_APP_DEV_REBOOT = 82014;//App 通知设备重启
    public static final int OPT_OTA_START = 82011; // APP 通知设备OTA升级
    public static final int PROTO_OPT_APP_SET_DEV_OPEN_AUD = 82012; // app打开/关闭Mic
    public static final int PROTO_OPT_APP_SET_BLE_RATE = 82015;//设置蓝牙连接参数
    public static final int PROTO_OPT_APP_FILE_TIME_SPLIT = 82018;//分片录音时长
    /*开始上传音频*/
    public static final int PROTO_OPT_APP_START_FILE_UPLOAD_AUDIO_PLAY = 82017;
    /*设置麦克风*/
    public static final int PROTO_OPT_APP_MIC_SWITCH = 82019;
    /*设置结束时间*/
    public static final int OPT_SET_SHUTDOWN_TIME = 82016;
}
