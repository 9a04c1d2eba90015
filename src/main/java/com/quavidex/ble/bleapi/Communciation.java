package com.quavidex.ble.bleapi;

/**
 * Per-address communication channels of the BLE API.
 *
 * @param <T> channel type
 */
public interface Communciation<T> {

    /**
     * The same per-address hooks BlePublicApi declares, plus a channel lookup.
     */
    T getCommunicationChannel(String addr);

    void commucateInitAall();

    void commucateInit(String addr);

    boolean getCommunication(String addr);

    boolean isCommunicte(String addr);
}
