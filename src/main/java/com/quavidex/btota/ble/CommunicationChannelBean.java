package com.quavidex.btota.ble;

/**
 * One device's communication channel, kept per address by CommunciationImp.
 */
public class CommunicationChannelBean {
}
