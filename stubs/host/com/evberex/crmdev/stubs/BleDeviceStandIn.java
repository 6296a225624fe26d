/*
 * Stand-in for the radio side of a BLE recorder device (base of the B1 pen and GP badge stand-ins),
 * played on Robolectric's Bluetooth shadows.
 */
package com.evberex.crmdev.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for a BLE recorder device (the radio side of the B1 pen and the GP badge) on
 * Robolectric's Bluetooth shadows: the adapter on, an advertisement in the LE scanner's results,
 * a GATT server whose services the app discovers, each write handed to the device, and the
 * device's notifications sent on one radio thread in order.
 */
public abstract class BleDeviceStandIn {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int ADVERTISEMENTS = 600;

    private final String name;
    private final String address;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private volatile int writeStatus = BluetoothGatt.GATT_SUCCESS;
    /** Bytes per notification: what one ATT packet carries at the MTU in use (23 until one is agreed). */
    protected volatile int notifySize = 20;

    protected BleDeviceStandIn(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The device's side of a write: the characteristic written and the bytes it got. */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    protected BluetoothGattService service(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    protected BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /**
     * Powers the device on: it advertises its name and first service (in the LE scanner's results,
     * and every 100 ms for a minute at most to each legacy LE scan running), and accepts a connection.
     */
    public BleDeviceStandIn start() {
        Shadow.<org.robolectric.shadows.ShadowPackageManager>extract(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadow.<ShadowBluetoothAdapter>extract(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onConnect);
        Shadow.<ShadowBluetoothLeScanner>extract(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos()));
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        Handler main = new Handler(Looper.getMainLooper());
        byte[] record = advertisement();
        main.post(new Runnable() {
            int count;

            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, -50, record);
                }
                if (++count < ADVERTISEMENTS) {
                    main.postDelayed(this, 100);
                }
            }
        });
        return this;
    }

    /** Flags, the first service's 128-bit UUID and the complete local name, as AD structures. */
    protected byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        UUID uuid = services.get(0).getUuid();
        out.write(17);
        out.write(0x07);
        for (int i = 0; i < 16; i++) {
            long half = i < 8 ? uuid.getLeastSignificantBits() : uuid.getMostSignificantBits();
            out.write((int) (half >>> (8 * (i % 8))));
        }
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    /** A GATT client was made for this device: serve the services, then report the link up. */
    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        for (BluetoothGattService s : services) {
            shadowGatt.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadowGatt.allowCharacteristicNotification(c);
            }
        }
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
    }

    /** From now on each write is refused with GATT_FAILURE (true) or taken (false). */
    public void failWrites(boolean fail) {
        writeStatus = fail ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS;
    }

    /** Sends the bytes as notifications of the characteristic, notifySize bytes each. */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] data) {
        notify(characteristic, data, notifySize);
    }

    protected void notify(BluetoothGattCharacteristic characteristic, byte[] data, int size) {
        radio.execute(() -> {
            for (int i = 0; i < data.length; i += size) {
                characteristic.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    /** Sits between the shadow GATT and the app's callback, so the device sees each write. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            int result = writeStatus;
            if (result == BluetoothGatt.GATT_SUCCESS) {
                radio.execute(() -> onWrite(c, value));
            }
            app.onCharacteristicWrite(g, c, result);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifySize = mtu - 3;
            }
            app.onMtuChanged(g, mtu, status);
        }
    }
}
