/*
 * Callback for raw bytes received from the device at the given address.
 */
package com.quavidex.ble.callback;

public interface ReceiveDataCallback {
    void onReceiveData(String deviceAddress, byte[] value);
}
