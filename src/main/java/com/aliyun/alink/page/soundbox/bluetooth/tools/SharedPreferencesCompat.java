/*
 * Saves preference edits through Editor.apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
