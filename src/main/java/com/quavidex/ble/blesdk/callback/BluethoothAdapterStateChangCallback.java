/*
 * Callback for a change in the Bluetooth adapter state, passed as int.
 */
package com.quavidex.ble.blesdk.callback;

public interface BluethoothAdapterStateChangCallback {
    void onBluethoothAdapterState(int state);
}
