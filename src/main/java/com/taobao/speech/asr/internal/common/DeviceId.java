/*
 * Picks a device identifier by trying sources in order: the telephony device id, then the Wi-Fi
 * MAC address, then the secure Android id. When the Android id is missing or rejected, a random
 * hex value is used instead. A value already stored in system settings wins over regeneration, and
 * a freshly generated one is written back. getDeviceId is the only public entry, and the private
 * helpers form that chain.
 */
package com.taobao.speech.asr.internal.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Resolves the device id once per process: cached in a static field and persisted in system
 * settings under DEVICE_ID_KEY where the platform allows the write.
 */
public class DeviceId {
    /**
     * Stays null or empty until a lookup succeeds; because of the emptiness check, a null or empty
     * result is looked up again on the next call.
     */
    private static String sDeviceId;
    private static final String DEVICE_ID_KEY = "TAOBAO_SPEECH_DEVICE_ID";
    private static final int MIN_ID_LENGTH = 10;

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = getDeviceIdFromSettings(context);
        }
        return sDeviceId;
    }

    private static String getDeviceIdFromSettings(Context context) {
        // A stored value is returned as is, without the MIN_ID_LENGTH check that is applied to
        // freshly read sources.
        String deviceId = Settings.System.getString(context.getContentResolver(), DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId(context);
        }

        return deviceId;
    }

    private static boolean needRecalcDeviceId(String id) {
        if (TextUtils.isEmpty(id) || id.length() < MIN_ID_LENGTH) {
            return true;
        }
        return false;
    }

    private static String generateDeviceId(Context context) {

        String deviceId = getIMEI(context);

        if (needRecalcDeviceId(deviceId)) {
            deviceId = getMacId(context);
        }

        if (needRecalcDeviceId(deviceId)) {
            // The Android id is not length-checked here, because getAndroidId applies its own
            // 15-character minimum.
            deviceId = getAndroidId(context);
        }

        // A failed write only prints the stack trace, so the id is still returned, but a later
        // process will generate it again.
        try {
            Settings.System.putString(context.getContentResolver(), DEVICE_ID_KEY, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    private static String getAndroidId(Context context) {
        String Id = Settings.Secure.getString(
            context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(Id) ||
                "9774d56d682e549c".equals(Id) || Id.length() < 15) {
            SecureRandom secureRandom = new SecureRandom();
            // These are 64 random bits printed in base 16 without leading zeros, giving up to 16
            // hex digits; any value below 2^60 gives 15 or fewer.
            Id = new BigInteger(64, secureRandom).toString(16);
        }
        return Id;
    }

    private static String getMacId(Context context) {
        String macId = null;
        try {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return macId;
            }
            WifiInfo info = wifi.getConnectionInfo();
            if(info == null){
                return macId;
            }
            macId = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macId;
    }

    private static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return null;
        }
        return tm.getDeviceId();
    }


}
