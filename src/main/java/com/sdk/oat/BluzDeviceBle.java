/*
 * Carries byte-stream reads and writes over one BLE GATT connection. Outgoing data is queued in a
 * write buffer and sent through the write characteristic. Notifications and reads on the read
 * characteristic fill a read buffer, which the read methods drain. refreshGatt fetches the GATT
 * handle and both characteristics from the BleHelpUtils singleton, once at construction and again
 * on connection. Writes are chained: each successful write callback sends the next piece of data,
 * and a successful descriptor write sets the write size or requests an MTU.
 */
package com.sdk.oat;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.DataStreamCallback;
import com.sdk.utils.BleHelpUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BluzDeviceBle implements IBluzIO, DataStreamCallback {

    private static final String TAG = BluzDeviceBle.class.getSimpleName();
    /**
     * Sent to mHandler once descriptor setup has finished in onDescriptorWrite.
     */
    private static final int MSG_CONNECTED = 0x01;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mCharacteristicReadFifo;
    private BluetoothGattCharacteristic mCharacteristicWriteFifo;

    private DataBuffer.WriteDataBuffer mWriteBuffer = null;
    private DataBuffer.ReadDataBuffer mReadBuffer = null;

    public BluzDeviceBle() {
        BleLog.i(TAG, "Create");

        mReadBuffer = new DataBuffer.ReadDataBuffer();
        mWriteBuffer = new DataBuffer.WriteDataBuffer(new DataBuffer.WriteCallback() {
            @Override
            public void onStart() {
                writeCharacteristic();
            }
        });
        // Sets the starting limit on bytes per write; onDescriptorWrite and onMtuChanged can
        // replace it later.
        mWriteBuffer.setWriteMaxLength(182);
        refreshGatt();
    }

    private void readCharacteristicSuccess(final BluetoothGattCharacteristic characteristic) {

        // The check uses reference equality, so only the exact object stored by refreshGatt
        // matches; a characteristic object fetched elsewhere is ignored.
        if (characteristic == mCharacteristicReadFifo) {
            BleLog.i(TAG, "readCharacteristicSuccess");
            byte[] data = characteristic.getValue();
            mReadBuffer.write(data);
        }
    }

    private void readIndicator(final BluetoothGattCharacteristic characteristic) {
        if (characteristic == mCharacteristicReadFifo) {
            byte[] data = characteristic.getValue();
            // Notified data has its length recorded before the bytes are stored, while plain reads
            // in readCharacteristicSuccess store the bytes without a length.
            mReadBuffer.add(data.length);
            mReadBuffer.write(data);
        }
    }

    private void writeCharacteristic() {
        BleLog.d(TAG, "writeCharacteristic");
        // Before refreshGatt finds a connection, either reference can be null; the call then sends
        // nothing and leaves the write buffer as it is.
        if (mBluetoothGatt != null && mCharacteristicWriteFifo != null) {
            BleLog.d(TAG, "writeCharacteristic real write");
            byte[] buffer = mWriteBuffer.getBuffer();
            mCharacteristicWriteFifo.setValue(buffer);
            mBluetoothGatt.writeCharacteristic(mCharacteristicWriteFifo);
        }
    }

    private void writeCharacteristicSuccess(final BluetoothGattCharacteristic characteristic) {
        if (characteristic == mCharacteristicWriteFifo) {
            // While the buffer reports more data, the next write starts from this callback; at the
            // end it moves on with next().
            if (!mWriteBuffer.isEnd()) {
                writeCharacteristic();
            } else {
                mWriteBuffer.next();
            }
        }
    }

    @Override
    public void flush() throws Exception {

    }

    @Override
    public void onCharacteristicAudioNotify(BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        BleLog.i(TAG, "onCharacteristicChanged: characteristic = [" + characteristic.getUuid() + "]");
        try {
            byte[] value = characteristic.getValue();
            BleLog.d(TAG, "onCharacteristicChanged: characteristic = [" + Arrays.toString(value) + "]");
        } catch (Exception e) {
            BleLog.e(TAG, "");
        }
        readIndicator(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        BleLog.d(TAG, "onCharacteristicRead() : characteristic = [" + characteristic.getUuid()
                + "], status = [" + status + "]");
        if (status != BluetoothGatt.GATT_SUCCESS) {
            BleLog.w(TAG, "onCharacteristicRead received: " + status);
        } else {
            readCharacteristicSuccess(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        BleLog.i(TAG, "onCharacteristicWrite: characteristic = [" + characteristic.getUuid() + "], status = [" + status);
        // Status 13 also counts as a completed write, so the chain of writes carries on.
        if (status == BluetoothGatt.GATT_SUCCESS || status == 13) {
            writeCharacteristicSuccess(characteristic);
        } else {
            BleLog.w(TAG, "onCharacteristicWrite received: " + status);
        }
    }

    @Override
    public void onConnected() {
        BleLog.d(TAG, "onConnected");
        refreshGatt();
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
        BleLog.i(TAG, "onDescriptorRead:" + descriptor);
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        BleLog.d(TAG, "onDescriptorWrite() called with: descriptor = [" + descriptor + "], status = [" + status + "]");
        if (status != BluetoothGatt.GATT_SUCCESS) {
            BleLog.w(TAG, "onDescriptorWrite received:" + status);
        } else {
            // requestMtu exists only from API 21, so older devices skip MTU tuning and go straight
            // to the connected message.
            if (Build.VERSION.SDK_INT >= 21) {
                BleLog.v(TAG, "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
                //android 5.0 以上尝试设置最大mtu 支持快速传输
                if ("Meizu".equals(android.os.Build.MANUFACTURER)) {
                    // For this manufacturer no MTU is requested; writes are capped at 20 bytes
                    // here.
                    mWriteBuffer.setWriteMaxLength(20);
                } else if ("Xiaomi".equals(android.os.Build.MANUFACTURER) && "Mi-4c".equals(android.os.Build.MODEL)) {
                    if (mBluetoothGatt != null) {
                        // For this one manufacturer and model the MTU request is kept at 20.
                        mBluetoothGatt.requestMtu(20);
                    }
                } else {
                    if (mBluetoothGatt != null) {
                        // The size actually granted comes back through onMtuChanged, which then
                        // sets the write limit.
                        mBluetoothGatt.requestMtu(512);
                    }
                }
                try {
                    // Blocks the callback thread for 500 ms after the MTU request, before the
                    // connected message goes out.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Sent whether or not MTU tuning ran.
            mHandler.sendEmptyMessage(MSG_CONNECTED);
        }
    }

    @Override
    public void onDisconnected() {
        // Fresh buffers replace the old ones, so data queued or received before the disconnect is
        // not used afterwards.
        mReadBuffer = new DataBuffer.ReadDataBuffer();
        mWriteBuffer = new DataBuffer.WriteDataBuffer(new DataBuffer.WriteCallback() {
            @Override
            public void onStart() {
                writeCharacteristic();
            }
        });
    }

    @Override
    public void onMtuChanged(int mtu) {
        BleLog.d(TAG, "onMtuChanged() called with: mtu = [" + mtu + "]");
        // The granted MTU becomes the per-write limit as given; a grant of 185, for example,
        // allows 185-byte writes.
        mWriteBuffer.setWriteMaxLength(mtu);
    }

    @Override
    public int read() throws Exception {
        byte ret[] = new byte[1];
        read(ret, 0, 1);
        // The mask returns the byte unsigned, in the range 0 to 255; a byte of -1 reads as 255.
        return ret[0] & 0x00FF;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws Exception {
        return mReadBuffer.read(b, offset, length);
    }

    @Override
    public int readInt() throws Exception {
        byte buf[] = new byte[4];
        read(buf, 0, 4);
        // ByteBuffer is big-endian by default, so bytes {0,0,1,2} give 258; this is the reverse of
        // the little-endian helpers in OtaUtils.
        ByteBuffer bb = ByteBuffer.wrap(buf);
        return bb.getInt();
    }

    @Override
    public short readShort() throws Exception {
        byte buf[] = new byte[2];
        read(buf, 0, 2);
        ByteBuffer bb = ByteBuffer.wrap(buf);
        return bb.getShort();
    }

    public void refreshGatt() {
        BleLog.d(TAG, "refreshGatt");
        // refreshGatt is called at construction and in onConnected, so the stored references
        // follow the handle that BleHelpUtils holds at those moments.
        mBluetoothGatt = BleHelpUtils.getInstance().getmBluetoothGatt();
        mCharacteristicReadFifo = BleHelpUtils.getInstance().getmOTAGattCharacterRead();
        mCharacteristicWriteFifo = BleHelpUtils.getInstance().getmOTAGattCharacterWrite();


    }

    @Override
    public void write(byte[] b) throws Exception {
        // When add refuses the data, it is logged and reported to the caller with an exception; the data is not queued.
        if (mWriteBuffer.add(b)) {
            BleLog.d(TAG, "write suc");
        } else {
            BleLog.d(TAG, "too much command, dump:" + b.toString());
            throw new Exception("write buffer full, data not queued");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
}
