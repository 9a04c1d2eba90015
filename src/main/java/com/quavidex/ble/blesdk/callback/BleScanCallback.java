/*
 * Callback for a scanned device with its signal strength and raw scan record.
 */
package com.quavidex.ble.blesdk.callback;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);
}
