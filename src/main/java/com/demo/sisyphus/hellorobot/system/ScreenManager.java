/*
 * Static helpers that read and write the system screen brightness and brightness mode through
 * Settings.System. After each write, observers of that setting's URI are notified.
 */
package com.demo.sisyphus.hellorobot.system;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class ScreenManager {

    /**
     * Returns -1 when the setting does not exist; otherwise it returns the stored mode value.
     */
    public static int getScreenMode(Context activity) {
        int screenMode = -1;
        try {
            screenMode = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenMode;
    }

    /**
     * Returns -1 when the setting is missing; otherwise it returns the stored brightness value.
     */
    public static int getScreenBrightness(Context activity) {
        int nowBrightnessValue = -1;
        try {
            nowBrightnessValue = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * Any exception from the write is printed and swallowed, so the caller cannot tell whether it
     * failed.
     */
    public static void setScreenMode(Context activity, int mode) {
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
            // Notifying the setting URI lets content observers registered on it react to the new
            // value.
            activity.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setScreenMode, exceptions from the write propagate to the caller.
     */
    public static void setScreenBrightness(Context activity, int brightness) {
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        activity.getContentResolver().notifyChange(
                uri, null);
    }

}
