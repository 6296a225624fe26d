/*
 * Runs text requests to a BLE device one at a time and reports one result per request. run() takes
 * each RequestParam from the queue, records its callback by option number, waits, resets the
 * result gates and writes the UTF-8 text to the write characteristic. The GATT callbacks drive the
 * rest: a successful write triggers a read whose status becomes the result, notifications go
 * straight to the listener, and audio notifications go to DataHandler. A result is delivered only
 * when the write step has finished (willOver) and an outcome has been set (hasResult), and only
 * once (isOver).
 */
package com.sdk.run;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.sdk.bean.BaseResponseBean;
import com.sdk.bean.RequestParam;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.DataStreamCall;
import com.sdk.interfaceview.DataStreamCallback;
import com.sdk.utils.BleHelpUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class DataStreamRunnable implements Runnable, DataStreamCallback {
    private final String TAG = DataStreamRunnable.class.getSimpleName();
    private BlockingQueue<RequestParam> mBlockingQueue;

    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharactWrite;
    private BluetoothGattCharacteristic mCharactRead;

    private RequestParam mCurrentRequest;

    private boolean isBlockWrite = false;
    private volatile boolean isInterrupt = false;

    /**
     * Gates for one request, cleared by resetCtrl: willOver after the write call returns,
     * hasResult after the first outcome, isOver after delivery.
     */
    private boolean willOver = false;
    private boolean hasResult = false;
    private boolean isOver = false;

    private BaseResponseBean streamResultEntity;
    private DataStreamCall streamCall;

    private ConcurrentHashMap<Integer, BleResultCallback> mRequestParamMap;

    private DataHandler mDataHandler;

    /**
     * GATT handles are copied from the BleHelpUtils singleton here and again in refreshGatt on
     * reconnect.
     */
    public DataStreamRunnable(DataStreamCall streamCall, BlockingQueue<RequestParam> queue, ConcurrentHashMap map) {
        this.streamCall = streamCall;
        mBlockingQueue = queue;
        // 拿到集成在BleHelpUtils里的参数
        mGatt = BleHelpUtils.getInstance().getmBluetoothGatt();
        mCharactRead = BleHelpUtils.getInstance().getmGattCharacterRead();
        mCharactWrite = BleHelpUtils.getInstance().getmGattCharacterWrite();

        mDataHandler = new DataHandler(streamCall);

        mRequestParamMap = map;
    }

    private void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            BleLog.i(TAG, "InterruptedException");
        }
    }

    // 将请求参数写入特征值
    private void handleRequest(RequestParam param) {
        String str = param.getParam();
        BleHelpUtils.getInstance().setBleDataStreamCallback(this);

        // str.length() counts characters; the byte count logged below can be larger for non-ASCII
        // text.
        BleLog.i(TAG, "内容为：" + str + " \n 内容长度为：" + str.length());

        try {
            //将数据转换成byte数组
            byte[] bytes = str.getBytes("utf-8");
            BleLog.i(TAG, bytes + "字节数组长度  " + bytes.length + " : " + Arrays.toString(bytes));
            mCharactWrite.setValue(bytes);
            BleLog.i(TAG, "***** " + new String(bytes) + "一次性写入数据, length: " + bytes.length);
            isBlockWrite = false;
            write();
        } catch (UnsupportedEncodingException e) {
            BleLog.e(TAG, e.getMessage() + "  write出现异常");
        }
        BleLog.e(TAG, "+++++++++++ 写入结束");
        writeOver();
    }

    /**
     * Uses the current request's callback, so a notification arriving between requests is tied to
     * whichever request ran last.
     */
    private synchronized void notify(String data) {
        BleLog.d(TAG, "notify data:" + data);
        if (streamCall != null) {
            streamCall.onNotify(data, mCurrentRequest.getCallback());
        }
    }

    private void read() {
        BleLog.i(TAG, "~~~~~~~~~~~读取特征值");
        mGatt.readCharacteristic(mCharactRead);
    }

    private void resetCtrl() {
        willOver = false;
        hasResult = false;
        isOver = false;
    }

    // 写入结束且已有结果时，回调一次结果
    private synchronized void resultBack() {
        // Called from both setResult and writeOver because either may happen first; isOver makes
        // the later call a no-op.
        if (!isOver) {
            if (willOver && hasResult) {
                isOver = true;
                if (streamCall != null) {
                    streamCall.onResult(streamResultEntity);
                }
            }
        }
    }

    /**
     * The first outcome wins until resetCtrl, so a timeout "103" after a read result "000" is
     * dropped. Codes set here: 000 read ok, 504 write failed, 505 read failed, 103 timeout, 507
     * destroyed.
     */
    private synchronized void setResult(String code, String msg) {
        if (!hasResult) {
            // 需要置为true，后续不再进来
            hasResult = true;
            streamResultEntity = new BaseResponseBean(code, msg, mCurrentRequest.getCallback());
            resultBack();
        } else {
            BleLog.d(TAG, "hasResult trigger, return");
        }
    }

    private void write() {
        // No-response write; the read started from the write callback is what yields the result.
        mCharactWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean issuc = mGatt.writeCharacteristic(mCharactWrite);
        BleLog.d(TAG, "write isSuc " + issuc);

    }

    private void writeOver() {
        willOver = true;
        resultBack();
    }

    /**
     * Sets the loop flag and tears down audio handling without reporting a result, whereas destroy
     * also reports 507 for a pending request.
     */
    public void clearData() {
        isInterrupt = true;
        mDataHandler.destroy();
    }

    public void destroy() {
        BleLog.e(TAG, "destroy");
        isInterrupt = true;
        if (mCurrentRequest != null) {
            setResult("507", "");
        }
        mDataHandler.destroy();
    }

    @Override
    public void onCharacteristicAudioNotify(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        mDataHandler.addAudioData(data);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        BleLog.d(TAG, "onCharacteristicChanged");
        // One char per byte; the dispatcher decodes the joined reply, so a character split over two
        // packets stays whole.
        notify(new String(characteristic.getValue(), StandardCharsets.ISO_8859_1));
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        String data = new String(characteristic.getValue());
        BleLog.d(TAG, "onCharacteristicRead status:" + status + " data:" + data);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            isInterrupt = true;
            setResult("505", data);
        } else {
            setResult("000", data);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        try {
            String data = new String(characteristic.getValue());
            BleLog.i(TAG, "onCharacteristicWrite status =" + status + "  :: " + data);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                isInterrupt = true;
                setResult("504", data);
            } else if (!isBlockWrite) {
                delay(200);
                read();
            }
        } catch (Exception e) {
            BleLog.e(TAG, "error ", e);
        }

    }

    @Override
    public void onConnected() {
        BleLog.d(TAG, "onConnected");
        refreshGatt();
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMtuChanged(int mtu) {
    }

    /**
     * Takes effect only if no result is set yet for the current request.
     */
    public void overTime() {
        BleLog.e(TAG, "请求超时");
        setResult("103", "");
    }

    public void refreshGatt() {
        BleLog.d(TAG, "refreshGatt");
        mGatt = BleHelpUtils.getInstance().getmBluetoothGatt();
        mCharactRead = BleHelpUtils.getInstance().getmGattCharacterRead();
        mCharactWrite = BleHelpUtils.getInstance().getmGattCharacterWrite();
    }

    @Override
    public void run() {
        BleLog.d(TAG, "request run");
        BleLog.i(TAG + "****", Thread.currentThread().getId() + " :thread：" + Thread.currentThread().getName());
        try {
            while (!isInterrupt) {
                // 会卡在此处，直到其队列接到数据
                RequestParam param = mBlockingQueue.take();
                if (param.getCallback() != null) {
                    // Callbacks are stored in the shared map by option number; a later request
                    // with the same number replaces the earlier entry.
                    mRequestParamMap.put(param.getOptNum(), param.getCallback());
                }
                // 等待0.8s, before the gate is reset, so a late result of the previous request still
                // reaches that request
                Thread.sleep(800);
                mCurrentRequest = param;
                // 重置
                resetCtrl();
                handleRequest(mCurrentRequest);
            }

            BleLog.d(TAG, "loop end");
        } catch (Exception e) {
            BleLog.e(TAG, "request error", e);
        }
    }

    public void stopAudioData() {
        BleLog.e(TAG, "stopAudioData");
        mDataHandler.stopAudioData();
    }
}
