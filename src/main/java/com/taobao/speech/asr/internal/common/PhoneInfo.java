/*
 * Holds device facts for the whole process. init fills appVersion and stores the application
 * context. Until init runs, appVersion is empty and getIMEI returns an empty string.
 */
package com.taobao.speech.asr.internal.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device facts sent with each recognition session.
 */
public class PhoneInfo {
    private static final PhoneInfo sInstance = new PhoneInfo();
    private static Context sContext;

    public String osVersion = Build.VERSION.RELEASE;
    public String appVersion = "";

    public static PhoneInfo getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field holds
        // nothing shorter-lived.
        sContext = context.getApplicationContext();
        try {
            sInstance.appVersion = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sInstance.appVersion = "";
        }
    }

    public String getIMEI() {
        return sContext == null ? "" : DeviceId.getDeviceId(sContext);
    }

    public String getUserInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
