/*
 * Sends text commands to a BLE device over one shared GATT characteristic and assembles the
 * device's replies. write() starts a single background WriteThread when none exists and hands it
 * the command; the thread appends a NUL terminator, encodes the text as UTF-8 and writes it in
 * 20-byte chunks with short pauses between them. Incoming packets are passed to
 * analysisResultCompFactory, which appends them to readTempResult and uses the public static flags
 * to choose which pathType to report to iuDataListener. All state here is static and shared
 * between the caller's threads and the write thread, so callers set mBluetoothGatt,
 * mGattCharacteristic and the relevant flag before calling write.
 */
package com.sdk.common.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class BLEUtils {

    private static final String TAG = BLEUtils.class.getSimpleName();

    /**
     * BLE 一包数据分20个字符，每次发送20个字符
     */
    private static final int BLE_DATA_LENGTH = 20;

    /**
     * Both must be non-null for anything to be sent; if either is null when the thread takes a
     * message, the thread ends.
     */
    public static BluetoothGatt mBluetoothGatt;
    public static BluetoothGattCharacteristic mGattCharacteristic;

    /**
     * Reused for every full 20-byte chunk; only WriteThread fills it, and the last partial chunk
     * uses its own array instead.
     */
    private static byte[] buff = new byte[BLE_DATA_LENGTH];


    // 分包写入之间的延时
    private final static int DELAY_WRITE = 30;

    // 标识是否读取的是wifi列表结果
    public static boolean isReadWiFiList = false;
    // 如果是分包回调成功，才能继续写入下一包数据
    private static boolean isIsBlockWriteCallbackSuccess = false;

    public static boolean isWriteConfigWifi = false;
    /**
     * M1S 设备读取结果
     **/
    public static String readTempResult = "";
    // Bytes of a UTF-8 character split across packets, kept until the rest arrives
    private static byte[] pendingBytes = new byte[0];
    // 是否读取连接状态
    public static boolean isReadConnectStatus = false;
    // 是否读取手机连接的WiFi SSID
    public static boolean isReadWifiSsid = false;
    // M1S信息
    public static boolean isGetM1sInfo = false;
    // 是否是通过M1S设备信息检查M1S
    public static boolean isCheckM1sinfo = false;

    // 写入配置设备信息
    public static boolean isWriteDeviceInfo = false;
    public static IUDataListener iuDataListener;

    /**
     * Codes returned by isWifiListValid; analysisResultCompFactory compares against them to choose
     * between reporting an empty list, requesting page 1, or reporting the list.
     */
    private static int DATA_VALID = 2;
    private static int DATA_EMPTY = -1;
    private static int DATA_INVALID = 1;

    /** 写入线程 */
    private static WriteThread thread = null;
    // wifi列表后的通过M1S信息判断M1S在线
    public static boolean isCheckM1sinfoAfterWifiList = false;
    // wifi列表后的读取M1S设备信息
    public static boolean isGetM1sAfterWifiList = false;
    // M1S添加到网络之后的wifi列表
    public static boolean isAddNetAfterWifiList = false;

    // 发送安全码到M1S
    public static boolean writeSecret = false;

    // 蓝牙连接是否关闭
    public static boolean isBleClosed = false;
    public interface IUDataListener {
        public void onResult(String result, String pathType);
    }



    /**
     * Takes the newest command from mQueueMsg and loops until the connection closes, a write
     * fails, or an empty message or missing GATT object breaks out. On exit it clears the static
     * thread reference, and any message still queued is re-sent through write, which starts a new
     * thread.
     */
    private static class WriteThread extends Thread {

        private boolean isOver = false;
        /**
         * Set by addQueue when a new command arrives, which stops the chunk-wait loop from waiting
         * on the message in progress; cleared when the next message starts.
         */
        private boolean isOverLast = false;
        private LinkedBlockingDeque<String> mQueueMsg;

        public WriteThread() {
            isOver = false;
            if(null == mQueueMsg) {
                mQueueMsg = new LinkedBlockingDeque<>();
            }
        }

        /**
         * Clears anything not yet taken before adding, so only the newest unsent command survives
         * and earlier queued ones are dropped.
         */
        public void addQueue(String param) {
            BleLog.e("========", "加入蓝牙队列：" + param);
            if(null == mQueueMsg) {
                mQueueMsg = new LinkedBlockingDeque<>() ;
            } else {
                mQueueMsg.clear();
            }

            isOverLast = true;

            mQueueMsg.add(param);
        }

        @Override
        public void run() {

            // Both global flags live in DeviceConstantConfig and are set outside this class;
            // either one ends the loop.
            while (!DeviceConstantConfig.bleConnectedClosed
                    && !DeviceConstantConfig.ble_write_failed
                    && !isOver) {
                if(null == mQueueMsg) {
                    continue;
                }

                try {
                    // Blocks until addQueue supplies a message.
                    String msg = mQueueMsg.take();
                    // 如果mGattCharacteristic、mBluetoothGatt 为空，结束写入线程
                    if (null == mBluetoothGatt || null == mGattCharacteristic) {
                        BleLog.e(TAG, "mBluetoothGatt, mGattCharacteristic为空");
                        delay(100);
                        break;
                    }

                    // An empty message ends the thread rather than being skipped.
                    if(TextUtils.isEmpty(msg)) {
                        BleLog.e(TAG, "------- params为空");
                        delay(100);
                        break;
                    }

                    // A new message re-enables the chunk waits and clears the shared write-failed
                    // flag, so one earlier failure does not block this send.
                    isOverLast = false;
                    DeviceConstantConfig.ble_write_failed = false;

                    // 加入结束符
                    msg  = msg + '\0';

                    BleLog.i(TAG, "params长度" + msg.length() + " : " + msg);


                    byte[] sendBytes = null;
                    try {
                        // Chunking works on UTF-8 bytes rather than chars, so a multibyte
                        // character can be split across two chunks.
                        sendBytes = msg.getBytes("utf-8");
                        BleLog.i(TAG, msg + "  params长度  " + sendBytes.length + " : " + Arrays.toString(sendBytes));

                        int positon = 0;

                        int length = sendBytes.length;
                        // Example with 45 bytes: the do-loop sends bytes 0–19 (position 20),
                        // checks 40<45 and sends 20–39 (position 40), then stops because 60<45 is
                        // false, and the tail sends 40–44. With exactly 21 bytes, it sends 0–19
                        // and then a 1-byte tail.
                        if (length > BLE_DATA_LENGTH) {
                            do {
                                System.arraycopy(sendBytes, positon, buff, 0, BLE_DATA_LENGTH);
                                mGattCharacteristic.setValue(buff);
                                BleLog.i(TAG, "***** " + new String(buff)
                                        + " 分块写入数据：position :" + buff.length
                                        + "===" + Arrays.toString(buff));
                                delay(DELAY_WRITE);
                                // Cleared before the write so that only writeCharacteristic's own
                                // set marks this chunk as done.
                                isIsBlockWriteCallbackSuccess = false;
                                writeCharacteristic();
                                positon = positon + BLE_DATA_LENGTH;

                                // 等待分包写入回调，连接关闭、写入失败或有新指令时停止等待
                                while (!isIsBlockWriteCallbackSuccess
                                        && !isBleClosed
                                        && !DeviceConstantConfig.bleConnectedClosed
                                        && !DeviceConstantConfig.ble_write_failed
                                        && !isOver && !isOverLast) {
                                    // writeCharacteristic sets the flag before returning, so this
                                    // loop normally exits on its first check. When a GATT object
                                    // is null the flag stays false, and the loop waits for a
                                    // close, a failure or a new command.
                                    delay(DELAY_WRITE);
                                }

                            } while (positon + BLE_DATA_LENGTH < length);
                            // Sends the remaining 1 to 20 bytes in a freshly sized array, so no
                            // stale bytes left in buff go out.
                            if (positon < length && (positon + BLE_DATA_LENGTH) >= length) {
                                byte[] newbuff = new byte[length - positon];
                                System.arraycopy(sendBytes, positon,
                                        newbuff, 0, length - positon);
                                mGattCharacteristic.setValue(newbuff);
                                delay(DELAY_WRITE);

                                BleLog.i(TAG, "***** " + new String(newbuff)
                                        + " 分块写入数据最后一笔：position :" + newbuff.length
                                        + "===" + Arrays.toString(newbuff));
                                writeCharacteristic();
                            }

                        } else {
                            // A message of at most 20 bytes, terminator included, goes out in a
                            // single write.
                            mGattCharacteristic.setValue(sendBytes);
                            BleLog.i(TAG, "***** " + new String(sendBytes)
                                    + "一次性写入数据" + sendBytes.length
                                    + "===" + Arrays.toString(buff));
                            writeCharacteristic();
                        }

                    } catch (UnsupportedEncodingException e) {
                        BleLog.e(TAG, "" + e.getMessage());
                        BleLog.e(TAG, "write出现异常");
                    }
                    BleLog.e(TAG, "+++++++++++ 写入结束");
                } catch (InterruptedException e) {
                    BleLog.e(TAG, " ==", e);
                }
            }
            BleLog.e(TAG, "==== 蓝牙写入线程结束");
            // Runs under the same class lock as write(), so a message added while the thread is
            // ending is seen here. It is re-sent only if neither global stop flag is set.
            String pending = null;
            synchronized (BLEUtils.class) {
                // Only clears the reference if it still points at this thread.
                if(this == thread) {
                    thread = null;
                }
                if(null != mQueueMsg) {
                    if(!DeviceConstantConfig.bleConnectedClosed
                            && !DeviceConstantConfig.ble_write_failed) {
                        pending = mQueueMsg.peekLast();
                    }
                    mQueueMsg.clear();
                    mQueueMsg = null;
                }
            }
            if(null != pending) {
                // Called outside the lock; write() creates a new WriteThread for the leftover
                // message.
                write(pending);
            }
        }
    }



    /**
     * Flags are checked in a fixed order and the first match wins: device info, M1S check, M1S
     * info, connect status and secret each report the whole accumulated text and return. Otherwise
     * the SSID or Wi-Fi list handling runs.
     */
    public static synchronized void analysisResultCompFactory(byte[] receData) {
        // The text accumulates across calls, decoded as UTF-8 with an incomplete trailing
        // character held back for the next packet. In this class only getWiFiList(0) resets it.
        byte[] data = new byte[pendingBytes.length + receData.length];
        System.arraycopy(pendingBytes, 0, data, 0, pendingBytes.length);
        System.arraycopy(receData, 0, data, pendingBytes.length, receData.length);
        // Example: if data ends with E4 B8, the first two bytes of a three-byte character, end is
        // length−2 and those two bytes wait in pendingBytes.
        int end = completeUtf8Length(data);
        pendingBytes = Arrays.copyOfRange(data, end, data.length);
        readTempResult += new String(data, 0, end, Charset.forName("UTF-8"));

        BleLog.i(TAG, "======= 读取数据成功: " + readTempResult);

        // 写入设备信息的结果
        if(isWriteDeviceInfo && null != iuDataListener) {
            iuDataListener.onResult(readTempResult, "writeDeviceInfo");
            isWriteDeviceInfo = false;
            return;
        }

        // 接收到M1S信息
        if(isCheckM1sinfo && null != iuDataListener) {
            iuDataListener.onResult(readTempResult, "checkM1sinfo");
            isCheckM1sinfo = false;
            return;
        }

        // 读取M1S信息
        if(isGetM1sInfo && null != iuDataListener) {
            iuDataListener.onResult(readTempResult, "getM1sInfo");
            isGetM1sInfo = false;
            return;
        }

        // M1S连接状态
        if(isReadConnectStatus && null != iuDataListener) {
            iuDataListener.onResult(readTempResult, "analysisWifiStatusResult");
            isReadConnectStatus = false;
            return;
        }

        // 发送安全码的结果
        if(writeSecret && isWriteConfigWifi && null != iuDataListener){
            iuDataListener.onResult(readTempResult, "writeSecret");
            isWriteConfigWifi = false;
            return;
        }

        // wifi 列表解析
        if(!isReadWiFiList) {
            // M1S连接手机WiFi SSID
            if(isReadWifiSsid && null != iuDataListener) {
                // isReadWifiSsid is not reset here, so every later packet is reported again under
                // WiFiSsid until a caller clears it.
                iuDataListener.onResult(readTempResult, "WiFiSsid");
            }
        } else {
            // 如果是wifi 列表之后发送的通过M1S信息确认是否上线
            if(isCheckM1sinfoAfterWifiList) {
                // Replies to these follow-up requests after a Wi-Fi list are consumed without
                // notifying the listener, and they end list mode.
                isCheckM1sinfoAfterWifiList = false;
                isReadWiFiList = false;
                return;
            }

            // 如果是wifi 列表之后发送的读取M1S信息
            if(isGetM1sAfterWifiList) {
                BleLog.e(TAG, " wifi列表结束，读取设备信息");
                isGetM1sAfterWifiList = false;
                isReadWiFiList = false;
                return;
            }

            // M1S设备添加到网络之后的wifi列表
            if(isAddNetAfterWifiList) {
                isAddNetAfterWifiList = false;
                isReadWiFiList = false;
                return;
            }

            // 判断当前WIFI列表是否为空
            if(isWifiListValid(readTempResult) ==
                    DATA_EMPTY) {
                // Empty text or "0" is reported as an empty list, and isReadWiFiList stays set.
                if(null != iuDataListener) {
                    iuDataListener.onResult("", "WiFiList");
                }
                return;
            }

            // 判断当前WIFI返回结果是否完整
            if(isWifiListValid(readTempResult) != DATA_VALID){
                // 继续获取WIFI 第二笔数据
                continueRead();
            } else {
                // 读取数据结束
                if(null != iuDataListener) {
                    // Reports the whole accumulated list text, then leaves list mode.
                    iuDataListener.onResult(readTempResult, "WiFiList");
                }
                isReadWiFiList = false;
            }
        }


    }

    /**
     * Length of the leading part of data that ends on a whole UTF-8 character.
     */
    private static int completeUtf8Length(byte[] data) {
        // Steps back over at most three trailing continuation bytes (bit pattern 10xxxxxx) to
        // reach the lead byte.
        int i = data.length - 1;
        int back = 0;
        while (i >= 0 && back < 3 && (data[i] & 0xC0) == 0x80) {
            i--;
            back++;
        }
        if (i < 0) {
            // If every byte is a continuation byte, the whole array is treated as complete.
            return data.length;
        }
        int b = data[i] & 0xFF;
        // The lead byte gives the sequence length: 0xF0 and up means 4 bytes, 0xE0 means 3, 0xC0
        // means 2, and anything else 1. For …E4 B8, need is 3 but only 2 bytes are present, so the
        // cut falls before E4.
        int need = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
        return (data.length - i < need) ? i : data.length;
    }

    /**
     * Requests page 1; its reply is appended to readTempResult, because only a listSub of 0 resets
     * the text.
     */
    private static void continueRead(){
        BleLog.e(TAG, "写入第二笔");
        int SecondPge = 1;
        getWiFiList(SecondPge);
    }

    private static void delay(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            BleLog.i(TAG, "InterruptedException");
        }
    }



    /**
     * Builds {"opt":63001,"listSub":n} and queues it through write. It returns true once the
     * command is queued and false only when building the JSON fails.
     */
    public static boolean getWiFiList(int listSub) {

        if(listSub == 0) {
            readTempResult = "";
            pendingBytes = new byte[0];
        }

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("opt", 63001);
            mJsonObject.put("listSub", listSub);
            String params = mJsonObject.toString();
            if(!TextUtils.isEmpty(params)) {
                BleLog.i(TAG, "获取wifi列表");
                write(params);
                return true;
            }
        } catch (JSONException e) {
            BleLog.e(TAG, "" + e.getMessage());
        }
        return false;
    }


    /**
     * Returns DATA_EMPTY for empty text or "0" and DATA_INVALID for anything else, which the
     * caller treats as incomplete and answers by asking for the next page.
     */
    private static int isWifiListValid(String result) {
        if(TextUtils.isEmpty(result) || result.equals("0")) {
            BleLog.e("**************", " 读取到的wifi列表数据为空");
            return DATA_EMPTY;
        }

        return DATA_INVALID;
    }


    /**
     * Shares the class lock with the thread's exit block, so a message added while the thread is
     * shutting down is picked up and re-sent there.
     */
    public static synchronized void write(String params) {
        if(null == thread) {
            thread =
                    new WriteThread();
            BleLog.i(TAG, " 启动蓝牙写入线程");
            thread.start();
        }

        thread.addQueue(params);
    }

    /**
     * Uses write-without-response. If either GATT object is null, it returns without writing and
     * without setting the chunk flag.
     */
    public static void writeCharacteristic() {
        if(null == mBluetoothGatt || null == mGattCharacteristic) {
            BleLog.e(TAG, "mBluetoothGatt, mGattCharacteristic为空");
            return;
        }

        mGattCharacteristic.setWriteType(
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mBluetoothGatt.writeCharacteristic(mGattCharacteristic);
        // With no peer acknowledgement, handing the chunk to the stack ends the chunk wait.
        isIsBlockWriteCallbackSuccess = true;
    }
}
