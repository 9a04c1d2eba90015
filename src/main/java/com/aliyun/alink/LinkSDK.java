package com.aliyun.alink;

import android.content.Context;

/**
 * Holds the application context of the Alink SDK parts; set by AlinkSDK.init.
 */
public class LinkSDK {
    static Context context;

    public static Context getContext() {
        return context;
    }
}
