/*
 * Callback for the result status of a reliable write of values to a device.
 */
package com.quavidex.ble.callback;

public interface ReliableWriteDataCallback {
    void onWriteDateResult(String deviceAddress, byte[] values, int status);
}
