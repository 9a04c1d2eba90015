/*
 * Callback for data received from a device, passed as its GATT characteristic.
 */
package com.quavidex.ble.blesdk.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface ReceiveDataCallback {
    void onReceiveData(String deviceAddress, BluetoothGattCharacteristic characteristic);
}
