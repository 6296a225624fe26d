/*
 * Receives Bluetooth adapter and device broadcasts, logs each action, and posts the EventMsg codes
 * to the shared RxBus. The adapter-state branch posts only for the fully on and fully off states.
 * Either a device's ACL link dropping or the adapter's connection state reaching disconnected
 * posts the same code as switching off. The receiver keeps no state, and every other action is
 * only logged.
 */
package com.xf.ble_library.libs.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.utils.LogUtil;

/**
 * Turns the system's Bluetooth broadcasts into RxBus events for BleUtils: 18 when Bluetooth is
 * switched on, 19 when it is switched off or the link to a device is lost.
 */
public class BleBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BleBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d(TAG, "蓝牙广播==" + action);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // ERROR is the default, so a broadcast without the extra matches neither branch and
            // posts nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                RxBus.getInstance().post(new EventMsg("", 18));
            } else if (state == BluetoothAdapter.STATE_OFF) {
                RxBus.getInstance().post(new EventMsg("", 19));
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) == BluetoothAdapter.STATE_DISCONNECTED)) {
            RxBus.getInstance().post(new EventMsg("", 19));
        }
    }
}
