/*
 * Moves OTA bytes between callers and a BLE peripheral through a GATT connection and two
 * characteristics fetched from the BleHelper singleton. Outgoing data goes through write into the
 * write buffer, whose onStart callback sends the first chunk. Each successful
 * onCharacteristicWrite for the write characteristic then sends the next chunk until the buffer
 * reports its end, and then advances to the next queued data. Notifications and successful reads
 * of the read characteristic are appended to the read buffer, which read, readInt and readShort
 * drain. The GATT references are fetched by refreshGatt, which runs in the constructor and again
 * in onConnected.
 */
package com.sellelia.sdk.ble.ota;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sellelia.sdk.BleHelper;
import com.sellelia.sdk.ble.api.IBleDataStreamCallback;
import com.sellelia.sdk.common.util.DebugLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * OTA transport over BLE: outgoing data is queued in a write buffer and sent
 * chunk by chunk to the OTA write characteristic, incoming notifications of the
 * OTA read characteristic are collected in a read buffer.
 **/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluzDeviceBle implements IBluzIO, IBleDataStreamCallback {

    private static final String TAG = "OTA_" + BluzDeviceBle.class.getSimpleName();
    /**
     * Posted to mHandler once a descriptor write succeeds.
     */
    private static final int MSG_CONNECTED = 1;

    /**
     * Holds queued outgoing data and hands it out in chunks no longer than the configured write
     * max length; onDisconnected replaces it with a new instance.
     */
    private DataBuffer.WriteDataBuffer mWriteBuffer = null;
    private DataBuffer.ReadDataBuffer mReadBuffer = null;

    /**
     * These three references come from refreshGatt; while the GATT or the write characteristic is
     * null, writeCharacteristic returns without sending anything.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristicWriteFifo;
    private BluetoothGattCharacteristic mCharacteristicReadFifo;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:

                    break;
            }
        }
    };

    public BluzDeviceBle() {
        DebugLog.i(TAG, "Create");
        mReadBuffer = new DataBuffer.ReadDataBuffer();
        mWriteBuffer = new DataBuffer.WriteDataBuffer(new DataBuffer.WriteCallback() {
            @Override
            public void onStart() {
                writeCharacteristic();
            }
        });
        // Starting chunk size of 20 bytes, which onDescriptorWrite or onMtuChanged can change
        // later.
        mWriteBuffer.setWriteMaxLength(20);
        refreshGatt();
    }


    @Override
    public void flush() throws Exception {

    }


    /**
     * read = Read 1 bytes from fifo buffer
     */
    @Override
    public int read() throws Exception {
        byte[] b = new byte[1];
        read(b, 0, 1);
        // Masking maps the signed byte to 0..255; for example, byte -1 (0xFF) is returned as 255.
        return 0xff & b[0];
    }


    /**
     * read = Read some bytes from fifo buffer
     *
     * @param data   The buffer
     * @param offset offset
     * @param len    max number of byte to read
     * @return number of byte read
     */
    @Override
    public int read(byte[] data, int offset, int len) throws Exception {
        int lenRet = mReadBuffer.read(data, offset, len);
        return lenRet;
    }

    /**
     * read = Read 4 bytes from fifo buffer, and convert it to integer
     */
    @Override
    public int readInt() throws Exception {
        byte[] b = new byte[4];
        read(b, 0, 4);
        // ByteBuffer reads big-endian by default, so bytes 00 00 01 02 give 258.
        return ByteBuffer.wrap(b).getInt();
    }

    /**
     * read = Read 2 bytes from fifo buffer and convert it to a short
     */
    @Override
    public short readShort() throws Exception {
        byte[] b = new byte[2];
        read(b, 0, 2);
        // Big-endian as in readInt; bytes 01 00 give 256.
        return ByteBuffer.wrap(b).getShort();
    }

    /**
     * Sends the next chunk of the write buffer to the OTA write characteristic.
     */
    private void writeCharacteristic() {

        DebugLog.d(TAG, "writeCharacteristic");

        if (mBluetoothGatt == null || mCharacteristicWriteFifo == null) {
            return;
        }

        DebugLog.d(TAG, "writeCharacteristic real write");

        // Each call sends exactly one chunk from the buffer. The following chunk is sent only
        // after onCharacteristicWrite confirms this one, so at most one GATT write is outstanding.
        byte[] outData = mWriteBuffer.getBuffer();
        mCharacteristicWriteFifo.setValue(outData);
        mBluetoothGatt.writeCharacteristic(mCharacteristicWriteFifo);
    }

    /**
     * Continues with the next chunk until the current data is sent, then moves on to the next queued data.
     */
    private void writeCharacteristicSuccess(BluetoothGattCharacteristic characteristic) {
        // Confirmations for other characteristics are ignored, so only writes to the OTA write
        // characteristic advance the send chain.
        if (characteristic == mCharacteristicWriteFifo) {
            if (!mWriteBuffer.isEnd()) {
                writeCharacteristic();
            } else {
                // The current data has been sent in full, so the buffer moves on to whatever was
                // queued after it.
                mWriteBuffer.next();
            }
        }
    }

    /**
     * add new data to send on host Buffer
     */
    @Override
    public void write(final byte[] dataToSend) throws Exception {
        // A refused add is logged and reported to the caller with an exception; the data is not queued.
        if (mWriteBuffer.add(dataToSend)){
            DebugLog.d(TAG, "write suc");
        }else {
            DebugLog.d(TAG, "too much command, dump:" + dataToSend.toString());
            throw new Exception("write buffer full, data not queued");
        }
    }


    private void readCharacteristicSuccess(BluetoothGattCharacteristic characteristic) {
        if (characteristic == mCharacteristicReadFifo) {
            DebugLog.i(TAG, "readCharacteristicSuccess");
            // A plain read appends only the bytes, without the length entry that readIndicator
            // records.
            byte[] bytes = characteristic.getValue();
            mReadBuffer.write(bytes);
        }
    }

    private void readIndicator(BluetoothGattCharacteristic characteristic) {
        if (characteristic == mCharacteristicReadFifo) {
            byte[] bytes = characteristic.getValue();

            // The byte count is added before the bytes themselves; for example, a 20-byte
            // notification adds 20 and then those 20 bytes.
            mReadBuffer.add(bytes.length);
            mReadBuffer.write(bytes);
        }
    }

    /*************************
     * IBleDataStreamCallback
     ************************/

    @Override
    public void onCharacteristicAudioNotify(BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
        DebugLog.i(TAG, "onDescriptorRead:" + descriptor);
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        DebugLog.d(TAG,
                "onDescriptorWrite() called with: " + "descriptor = [" + descriptor + "], status = [" + status + "]");

        if (status != BluetoothGatt.GATT_SUCCESS) {
            DebugLog.w(TAG, "onDescriptorWrite received:" + status);
        } else {
            // On API 21 and later, the chunk size is chosen per device. One manufacturer keeps
            // 20-byte chunks, one specific model requests an MTU of 20, and every other device
            // requests 512. Any negotiated MTU arrives later through onMtuChanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DebugLog.v(TAG, "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);

                if ("Meizu".equals(android.os.Build.MANUFACTURER)) {
                    mWriteBuffer.setWriteMaxLength(20);
                } else if ("Xiaomi".equals(android.os.Build.MANUFACTURER) && "Mi-4c".equals(android.os.Build.MODEL)) {

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.requestMtu(20);
                    }
                } else {

                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.requestMtu(512);
                    }
                }

                try {
                    // Blocks the callback thread for 500 ms after the MTU choice, before
                    // MSG_CONNECTED is posted.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The handler was created with the no-argument constructor, so the message runs on the
            // thread whose Looper built this object.
            mHandler.sendEmptyMessage(MSG_CONNECTED);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        DebugLog.i(TAG, "onCharacteristicWrite: characteristic = [" + characteristic.getUuid() + "], status = [" + status);

        // Status 13 is handled the same as success. Any other status is only logged, and no
        // further chunk is sent for the current data.
        if (status == BluetoothGatt.GATT_SUCCESS || status == 13) {
            writeCharacteristicSuccess(characteristic);
        } else {
            DebugLog.w(TAG, "onCharacteristicWrite received: " + status);
        }
    }

    @Override
    public void onDisconnected() {
        // Replacing both buffers discards any queued outgoing data and any unread incoming bytes.
        // The GATT references are kept until onConnected calls refreshGatt.
        mReadBuffer = new DataBuffer.ReadDataBuffer();
        mWriteBuffer = new DataBuffer.WriteDataBuffer(new DataBuffer.WriteCallback() {
            @Override
            public void onStart() {
                writeCharacteristic();
            }
        });
    }

    @Override
    public void onConnected() {
        DebugLog.d(TAG, "onConnected");
        refreshGatt();
    }

    @Override
    public void onMtuChanged(int maxMtu) {
        DebugLog.d(TAG, "onMtuChanged() called with: mtu = [" + maxMtu + "]");
        // The reported value becomes the chunk length as given; for example, an MTU of 512 allows
        // 512-byte chunks.
        mWriteBuffer.setWriteMaxLength(maxMtu);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        DebugLog.i(TAG, "onCharacteristicChanged: characteristic = [" + characteristic.getUuid() + "]");
        // Logging the value sits in its own try block, so a formatting failure cannot stop
        // readIndicator from storing the notification.
        try {
            DebugLog.d(TAG, "onCharacteristicChanged: characteristic = [" + Arrays.toString(characteristic.getValue()) + "]");
        } catch (Exception e) {
            DebugLog.e(TAG, "");
        }

        readIndicator(characteristic);
    }

    public void refreshGatt() {
        DebugLog.d(TAG, "refreshGatt");
        // The references are read fresh from the singleton on every call, so a new connection is
        // picked up after onConnected.
        mBluetoothGatt = BleHelper.getInstance().getmBluetoothGatt();
        mCharacteristicReadFifo = BleHelper.getInstance().getOTAGattCharacterRead();
        mCharacteristicWriteFifo = BleHelper.getInstance().getOTAGattCharacterWrite();
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        DebugLog.d(TAG, "onCharacteristicRead() : characteristic = [" + characteristic.getUuid() + "], status = [" + status + "]");

        // A failed read is only logged and adds nothing to the read buffer.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DebugLog.w(TAG, "onCharacteristicRead received: " + status);
        } else {
            readCharacteristicSuccess(characteristic);
        }
    }
}
