/*
 * Returns the app's private SharedPreferences file under one fixed name, so every caller reads and
 * writes the same settings.
 */
package com.demo.sisyphus.hellorobot.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    private static final String PREFERENCES_NAME = "hellorobot";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
