/*
 * Callback for a connection status change of the device at the given address.
 */
package com.quavidex.ble.blesdk.callback;

public interface ConnectStateCallback {
    void onConnectStateCallback(String deviceAddress, int status);
}
