/*
 * Stores one music play parameter string per target in a private SharedPreferences file, using a
 * key made by appending a fixed suffix to the target name.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.aliyun.alink.page.soundbox.bluetooth.tools.SharedPreferencesCompat;

public class MusicSharedPreference {
	public static final String BLUETOOTH_PLAYER_PREFS_FILE = "bluetooth_player_preference";
	private static final String MUSIC_PLAY_PARAMS = "music_play_params";
	
	private static SharedPreferences sPrefs;

	/**
	 * Opens the file on first use with the context from SpeechManager and caches it, so that
	 * context must be available before the first read or write.
	 */
	private static SharedPreferences initSharedPreferences() {
		if (sPrefs == null) {
			Context context = SpeechManager.getInstance().getContext();
			sPrefs = context.getSharedPreferences(BLUETOOTH_PLAYER_PREFS_FILE,Activity.MODE_PRIVATE);
		}
		return sPrefs;
	}
	public static void setMusicPlayParams(String target, String params) {
		Editor editor = initSharedPreferences().edit();
		editor.putString(target+MUSIC_PLAY_PARAMS, params);
		SharedPreferencesCompat.apply(editor);
	}
	
	public static String getMusicPlayParams(String target) {
		// Returns an empty string when nothing was stored for the target.
		return initSharedPreferences().getString(target+MUSIC_PLAY_PARAMS, "");
	}
}
