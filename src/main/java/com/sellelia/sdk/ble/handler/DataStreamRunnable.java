/*
 * Runs a loop that takes request parameters from a shared blocking queue, records each request's
 * callback in a map keyed by its operation number, and sends the request text as one write to a
 * BLE characteristic. It is also the BLE callback target. A successful write triggers a delayed
 * read, and that read's status and text become the request's result. The result reaches the stream
 * listener only after the write step has finished and a result has been set, and only once per
 * request. Text notifications go to the listener, and audio notifications go to a DataHandler
 * built with the same listener.
 */
package com.sellelia.sdk.ble.handler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.sellelia.sdk.BleHelper;
import com.sellelia.sdk.ble.api.IBleDataStreamCallback;
import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.common.entity.RequestParam;
import com.sellelia.sdk.common.entity.ResponseBean;
import com.sellelia.sdk.common.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc: 数据流请求线程
 */
public class DataStreamRunnable implements Runnable, IBleDataStreamCallback {

    private final String TAG = DataStreamRunnable.class.getSimpleName();//标签
    private final int DELAY_READ = 200;//写之后读延迟
    /**
     * When true, onCharacteristicWrite returns without the delayed read. handleRequest resets it
     * to false before every write.
     */
    private boolean isBlockWrite = false;//是否写之后阻塞(不读取)
    /**
     * Volatile because destroy() and the GATT callbacks set it from other threads. The loop checks
     * it only at the top of each pass, so a thread blocked in take() keeps waiting until another
     * request arrives.
     */
    private volatile boolean isInterrupt = false;//是否完全停止
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharactRead, mCharactWrite;
    private IDataStreamResult streamListener;//流回调
    /**
     * Filled in run() with each request's callback, keyed by operation number. This class only
     * writes to it.
     */
    private ConcurrentHashMap<Integer, IResponseResultCallback> mRequestParamMap;
    private BlockingQueue<RequestParam> mBlockingQueue;
    private RequestParam mCurrentRequest;//当前的请求
    private DataHandler mDataHandler;//音频数据处理
    private ResponseBean streamResultEntity;
    /**
     * resultBack delivers only when willOver and hasResult are both true, and isOver limits
     * delivery to one per request. resetCtrl clears all three before each request.
     */
    private boolean willOver = false, hasResult = false, isOver = false;//等待结束,有结果,已结束

    /**
     * 构造函数
     *
     * @param listener   流监听
     * @param queue      请求队列
     * @param requestMap map
     */
    public DataStreamRunnable(IDataStreamResult listener, BlockingQueue<RequestParam> queue, ConcurrentHashMap requestMap) {

        this.streamListener = listener;
        this.mBlockingQueue = queue;
        // References are copied from the BleHelper singleton here. refreshGatt copies them again,
        // for example after a reconnect.
        mGatt = BleHelper.getInstance().getmBluetoothGatt();
        mCharactRead = BleHelper.getInstance().getmGattCharacterRead();
        mCharactWrite = BleHelper.getInstance().getmGattCharacterWrite();
        mDataHandler = new DataHandler(listener);
        this.mRequestParamMap = requestMap;
    }

    /**
     * 延迟
     *
     * @param millis 毫秒值
     */
    private void delay(int millis) {

        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            DebugLog.i(TAG, "InterruptedException");
        }
    }

    /**
     * 请求操作
     *
     * @param requestParamEntity 请求实体类
     */
    private void handleRequest(RequestParam requestParamEntity) {

        String param = requestParamEntity.getParam();
        // Registers this object as the BLE callback before writing, so the write, read and notify
        // callbacks for this request arrive here.
        BleHelper.getInstance().setmBleDataStreamCallback(this);
        DebugLog.i(TAG, "内容为：" + param + " \n 内容长度为：" + param.length());
        try {
            // Encodes as UTF-8, so the byte count can exceed the character count that is logged
            // above. For example, a single CJK character is 1 char but 3 bytes.
            byte[] bytes = param.getBytes("utf-8");
            DebugLog.i(TAG, bytes + "字节数组长度  " + bytes.length + " : " + Arrays.toString(bytes));
            // The whole payload is set as one characteristic value and sent in a single write
            // call, with no splitting into packets.
            mCharactWrite.setValue(bytes);
            DebugLog.i(TAG, "***** " + new String(bytes) + "一次性写入数据, length: " + bytes.length);
            isBlockWrite = false;
            write();
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, e.getMessage() + "  write出现异常");
        }
        DebugLog.e(TAG, "+++++++++++ 写入结束");
        // Runs right after the write is issued, without waiting for any callback, and also after
        // an encoding failure. It only marks the write side as done; the result is delivered once
        // setResult has also run.
        writeOver();

    }

    /**
     * 通知
     *
     * @param data 通知值
     */
    private synchronized void notify(String data) {

        DebugLog.d(TAG, "notify data:" + data);
        if (streamListener != null) {
            // Attaches the callback of the request that is current when the notification arrives,
            // so a request must already have been taken.
            streamListener.onNotify(data, mCurrentRequest.getCallback());
        }
    }

    /**
     * 读取
     */
    private void read() {

        DebugLog.i(TAG, "~~~~~~~~~~~读取特征值");
        mGatt.readCharacteristic(mCharactRead);

    }

    /**
     * 重置
     */
    private void resetCtrl() {

        willOver = hasResult = isOver = false;
    }

    /**
     * 将result返回
     */
    private synchronized void resultBack() {

        // Stops a second delivery, for example when destroy() or overTime() fires after the result
        // has already gone out.
        if (isOver) {
            return;
        }
        // The two conditions can be met in either order. If the read reply arrives before
        // writeOver, setResult stores it and writeOver then sends it. If writeOver comes first,
        // setResult sends it.
        if (willOver && hasResult) {// 结果回调
            isOver = true;
            if (streamListener != null) {

                streamListener.onResult(streamResultEntity);
            }
        }
    }

    /**
     * 设置结果
     *
     * @param status 结果代号
     * @param value  结果 value
     */
    private synchronized void setResult(String status, String value) {

        // The first result wins. For example, a "103" from overTime() after a "000" read result is
        // ignored.
        if (!hasResult) {
            hasResult = true;
            streamResultEntity = new ResponseBean(status, value, mCurrentRequest.getCallback());
            resultBack();
        } else {
            DebugLog.d(TAG, "hasResult trigger, return");
        }
    }

    /**
     * 写入
     */
    private void write() {

        // Sets the no-response write type. The boolean only says whether the write was started,
        // and the outcome comes later in onCharacteristicWrite.
        mCharactWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean isSuc = mGatt.writeCharacteristic(mCharactWrite);
        DebugLog.d(TAG, "write isSuc " + isSuc);
    }

    /**
     * 写入完成
     */
    private void writeOver() {

        willOver = true;
        resultBack();
    }

    /**
     * 销毁
     */
    public void destroy() {

        DebugLog.e(TAG, "destroy");
        // Setting the flag does not wake a thread blocked in take(). The loop ends only after the
        // current pass completes.
        isInterrupt = true;
        if (mCurrentRequest != null) {
            // Reports "507" for the current request, unless a result was already set.
            setResult("507", "");
        }
        mDataHandler.destroy();
    }

    /**
     * 特征值变化(音频通知)
     *
     * @param characteristic 特征值
     */
    @Override
    public void onCharacteristicAudioNotify(BluetoothGattCharacteristic characteristic) {

        byte[] buffer = characteristic.getValue();
        mDataHandler.addAudioData(buffer);
    }

    /**
     * 特征值变化(通知)
     *
     * @param characteristic 特征值
     */
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {

        // Sent to the listener together with the current request's callback.
        DebugLog.d(TAG, "onCharacteristicChanged");
        // One char per byte; the dispatcher decodes the joined reply, so a character split over two
        // packets stays whole.
        notify(new String(characteristic.getValue(), StandardCharsets.ISO_8859_1));
    }

    /**
     * 特征值读取
     *
     * @param characteristic 特征值
     * @param status         状态
     */
    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {


        // Decodes with the platform default charset, unlike the ISO-8859-1 used for notifications.
        String data = new String(characteristic.getValue());
        DebugLog.d(TAG, "onCharacteristicRead status:" + status + " data:" + data);

        if (status != BluetoothGatt.GATT_SUCCESS) {
            isInterrupt = true;
            // A failed read also stops the request loop after the current pass and reports "505"
            // with whatever value was read.
            setResult("505", data);
            return;
        }
        setResult("000", data);
        return;

    }

    /**
     * 特征值写入
     *
     * @param characteristic 特征值
     * @param status         状态
     */
    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {


        try {
            String val = new String(characteristic.getValue());

            DebugLog.i(TAG, "onCharacteristicWrite status =" + status + "  :: " + val);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                isInterrupt = true;
                // A failed write reports "504" and stops the loop. No read is issued.
                setResult("504", val);
                return;
            }

            if (isBlockWrite) {
                return;
            }

            // Sleeps 200 ms on the callback thread before reading. The read reply then arrives in
            // onCharacteristicRead, which sets the result.
            delay(DELAY_READ);// 读延时
            read();
        } catch (Exception e) {
            DebugLog.e(TAG, "error ", e);
        }

    }

    /**
     * 描述读取
     *
     * @param descriptor 描述
     * @param status     状态
     */
    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {

    }

    /**
     * 描述写入
     *
     * @param descriptor 描述
     * @param status     状态
     */
    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {

    }

    /**
     * 连接(刷新 GATT)
     */
    @Override
    public void onConnected() {

        DebugLog.d(TAG, "onConnected");
        // Re-reads the GATT and characteristic references, because the ones captured in the
        // constructor may belong to an earlier connection.
        refreshGatt();
    }

    /**
     * 断开连接
     */
    @Override
    public void onDisconnected() {

    }

    /**
     * MTU改变
     *
     * @param mtu mtu
     */
    @Override
    public void onMtuChanged(int mtu) {

    }

    /**
     * 超时
     */
    public void overTime() {

        DebugLog.e(TAG, "请求超时");
        // The "103" code is delivered only if no result was set earlier, and only once writeOver
        // has run for this request.
        setResult("103", "");
    }

    /**
     * 刷新Gatt等属性
     */
    public void refreshGatt() {

        DebugLog.d(TAG, "refreshGatt");
        mGatt = BleHelper.getInstance().getmBluetoothGatt();
        mCharactRead = BleHelper.getInstance().getmGattCharacterRead();
        mCharactWrite = BleHelper.getInstance().getmGattCharacterWrite();
    }

    /**
     * Thread run
     */
    @Override
    public void run() {

        DebugLog.d(TAG, "request run");
        DebugLog.i(TAG + "****", Thread.currentThread().getId() + " :thread：" + Thread.currentThread().getName());
        try {
            while (!isInterrupt) {
                // step 1
                RequestParam requestEntity = mBlockingQueue.take();
                if (requestEntity.getCallback() != null) {
                    mRequestParamMap.put(requestEntity.getOptNum(), requestEntity.getCallback());
                }
                // Pauses 800 ms before each request is handled.
                Thread.sleep(800);
                // step 2
                mCurrentRequest = requestEntity;
                // step 3
                resetCtrl();
                // step 4
                handleRequest(mCurrentRequest);
            }

            DebugLog.d(TAG, "loop end");

        } catch (Exception ex) {
            DebugLog.e(TAG, "request error", ex);
        }
    }

    /**
     * 停止采集数据
     */
    public void stopAudioData() {
        DebugLog.e(TAG, "stopAudioData");
        mDataHandler.stopAudioData();
    }
}
