/*
 * Callback for a value written to the device at the given address.
 */
package com.quavidex.ble.blesdk.callback;

public interface WriteDataCallback {
    void onDataWrite(String deviceAddress, byte[] value);
}
