/*
 * Integer error codes in two families. The 1000xx codes are raised on the app side for Bluetooth,
 * permission, parsing, OTA and transfer problems. The device-returned codes are 0, -1, -2 and
 * 320xx. Only PROTO_OPT_ERR_OK, which is 0, means success, and 0 is the value BaseBean.isSuc and
 * BaseResponseBean.isSucc test for. The two ranges do not overlap, so the number alone shows which
 * side produced an error.
 */
package com.sdk.common.consts;

public class ErrorCode {

    //app本地错误
    public static final int ERROR_BLUETOOTH_NOTSUPPORT = 100001;//不支持蓝牙

    public static final int ERROR_BLUETOOTH_UNOPEN = 100002;//蓝牙未打开

    public static final int ERROR_OTHER = 100003;//其他错误，自己定义

    public static final int ERROR_PARAM = 100004;//入参错误，比如空指针

    public static final int ERROR_DEVICE_CONNECT_OVERTIME = 100005;//设备连接超时

    public static final int ERROR_DEVICE_CONNECT_INTERRUPT = 100006;//设备连接中断

    /**
     * Numbering skips 100007, so codes cannot be found by counting up from 100001.
     */
    public static final int ERROR_GET_EMPTY_LIST = 100008;//获取的数据为空

    public static final int ERROR_CONFIG_WIFI = 100009;//配置WiFi错误

    public static final int ERROR_WIFI_PW_WRONG = 100010;//wifi密码错误

    public static final int ERROR_NO_LOCATION_PERMISSION = 100011;//位置权限受限

    public static final int ERROR_NO_RECORDER_PERMISSION = 100012;//录音权限受限

    public static final int ERROR_INIT_CONTEXT = 100013;//未初始化Context

    public static final int ERROR_SDK_EXPIRE = 100014;//SDK未授权，或者授权过期

    public static final int ERROR_GET_RESULT = 100015;//设备上返回的错误码不为PROTO_OPT_ERR_OK

    public static final int ERROR_PARSE_RESULT = 100016;//解析错误，JSON解析错误等

    public static final int ERROR_FILE_LIST_EMPTY = 100017; //文件列表为空

    public static final int ERROR_NOT_FOUND_BLE_DEVICE = 100018;// 未获取到该ble设备信息

    public static final int ERROR_DISCOVER_SERVICE = 100019;// 服务绑定失败

    public static final int ERROR_BLE_DISCONNECTED = 100020;// ble断开连接

    public static final int ERROR_FILE_GETTING = 100021;// 文件正在获取中

    public static final int ERROR_DEVICE_BIND_FAIL = 100022;// 设备绑定失败

    public static final int ERROR_BLE_CONNECT_FAIL = 100023;// 蓝牙连接失败

    /**
     * Declared out of numeric order: 100025 (MD5 check failure) comes before 100024 (download
     * failure). Compare by name, not by position.
     */
    public static final int ERROR_OTA_FILE_MD5 = 100025;// ota升级的文件md5值校验错误

    public static final int ERROR_OTA_FILE_DOWNLOAD_FAIL = 100024;// ota升级文件下载失败

    //设备返回错误
    public static final int PROTO_OPT_ERR_OK = 0x0;
    /**
     * Negative values are general failures, separate from the specific codes starting at 32000.
     */
    public static final int PROTO_OPT_ERR_EXEC = -1;     // 操作执行失败
    public static final int PROTO_OPT_ERR_UNINIT = -2;   // 未初始化

    /**
     * Device detail codes start at 32000 but skip 32020, 32021 and 32035, and 32036 to 32039 are
     * declared out of order. Refer to them by constant, not by an offset from 32000.
     */
    public final static int PROTO_OPT_ERR_PARAMS = 32000;//入参错误
    public final static int PROTO_OPT_ERR_FILE_EXIST = 32001;//文件已经存在
    public final static int PROTO_OPT_ERR_FILE_NOT_FOUND = 32002;//文件不存在
    public final static int PROTO_OPT_ERR_FILE_NAME_FAIL = 32003;//文件名有非法字符/空
    public final static int PROTO_OPT_ERR_FILE_OPEN_FAIL = 32004;//文件打开失败
    public final static int PROTO_OPT_ERR_FILE_READ_FAIL = 32005;//读文件失败
    public final static int PROTO_OPT_ERR_FILE_WRITE_FAIL = 32006;//写文件失败
    public final static int PROTO_OPT_ERR_FILE_EMPTY = 32007;//文件为空
    public final static int PROTO_OPT_ERR_DISK_FULL = 32008;//磁盘容量不足
    public final static int PROTO_OPT_ERR_DISK_ENCRYPTED = 32009;//设备硬盘未解密
    public final static int PROTO_OPT_ERR_DISK_DECRYPTED = 32010;//设备硬盘未加密
    public final static int PROTO_OPT_ERR_PASSWD_FAIL = 32011;//密码需要8位以上，包含字母和数字
    public final static int PROTO_OPT_ERR_USER_FAIL = 32012;//用户id需要15为数字
    public final static int PROTO_OPT_ERR_SN_FAIL = 32013;//不支持的SN码
    public final static int PROTO_OPT_ERR_LOW_POWER = 32014;//电量不足
    public final static int PROTO_OPT_ERR_RAM_FAIL = 32015;//内存不足
    public final static int PROTO_OPT_ERR_OPT_REPEAT = 32016;//重复的操作
    public final static int PROTO_OPT_ERR_RECORDING = 32017;//录音过程中，不能进行传输操作
    public final static int PROTO_OPT_ERR_TRANSFERRING = 32018;//传输过程中，不能进行录音操作
    public final static int PROTO_OPT_ERR_TRANSFER_FAIL = 32019;//传输过程中出现错误
    public final static int PROTO_OPT_ERR_SET_SYSTEM_TIME = 32022;//设置系统时间失败
    public final static int PROTO_OPT_ERR_DISK_ENCRYPT_FAIL = 32023;//磁盘加密失败
    public final static int PROTO_OPT_ERR_DISK_DECRYPT_FAIL = 32024;//磁盘解密失败
    public final static int PROTO_OPT_ERR_OTA_NO_PKG = 32025;//无升级包
    public final static int PROTO_OPT_ERR_OTA_VERSION_FAIL = 32026;//无最新版本
    public final static int PROTO_OPT_ERR_FILE_OPT_NOT_SUPPORT = 32027;//协议版本不支持
    public final static int PROTO_OPT_ERR_FILE_OFFSET_FAIL = 32028;//传文件offset大小过大
    public final static int PROTO_OPT_ERR_JSON_FAIL = 32029;//json解析错误
    /**
     * 32030 refuses a second OTA start, while 32034 reports that an OTA is already running. Both
     * are separate from the general repeat error 32016.
     */
    public final static int PROTO_OPT_ERR_OTA_RUNNING_NO_REPEAT = 32030;//正在OTA升级，无法重复
    /**
     * Specific to OTA and distinct from the general low-battery code PROTO_OPT_ERR_LOW_POWER
     * (32014).
     */
    public final static int PROTO_OPT_ERR_OTA_FAIL_LOW_POWER = 32031;//电量不足，无法OTA升级
    public final static int PROTO_OPT_ERR_DISK_MOUNTING = 32032;//磁盘正在挂载
    public final static int PROTO_OPT_ERR_BLE_FAIL = 32033;//蓝牙操作失败
    public final static int PROTO_OPT_ERR_OTA_RUNNING = 32034;//OTA升级中
    public final static int PROTO_OPT_ERR_MIC_SWITCH_FAIL = 32039;//打开麦克失败
    public final static int PROTO_OPT_ERR_AUDIO_COMPRESS_FAIL = 32037;//音频压缩失败
    public final static int PROTO_OPT_ERR_AUDIO_SPLIT_FAIL = 32038;//音频切断失败
    public final static int PROTO_OPT_ERR_PARAM_SAVE_FAIL = 32036;//保存参数失败
}
