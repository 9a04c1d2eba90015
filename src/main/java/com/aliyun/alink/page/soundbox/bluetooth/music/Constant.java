/*
 * Shared keys and codes: string keys for a music URL and title, and integer codes 101 to 104 for
 * Bluetooth connection and SCO events.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

public class Constant {
    //Music
    public static final String MUSIC_URL = "music_url";
    public static final String MUSIC_TITLE = "music_title";
    //Receiver
    public static final int STATUS_BLE_CONNECT = 101; //蓝牙连接
    public static final int STATUS_BLE_DISCONNECT = 102; //蓝牙断开
    public static final int STATUS_BLE_START_SCO = 103; //开启sco
    public static final int STATUS_BLE_STOP_SCO = 104; //结束sco
}
