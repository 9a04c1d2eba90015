/*
 * Persists app settings through static getters and setters over Android SharedPreferences and
 * keeps no instance state. Each call fetches the preference file again through the
 * CSmartApplication singleton, so that application must exist before any method runs. Most values
 * live in the file named by SHARE_CSMART. The last played online music is serialized with Gson
 * into the separate file named by SHARE_PREFERENCE_BTSMART. Every write uses commit(), which saves
 * synchronously on the calling thread.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.google.gson.Gson;

public class SharePreferecnceUtils {

    /**
     * Name of the main preference file. The key constants below are stored strings, so editing any
     * of them leaves values saved under the old string unreachable.
     */
    private static final String SHARE_CSMART = "csmart";
    private static final String SHART_FIRST_START = Constants.PACKAGE + "share.fisrt.start";
    private static final String SHARE_LOGIN_STATE = Constants.PACKAGE + "share.state";
    private static final String SHARE_LOGIN = Constants.PACKAGE + "share.login";
    private static final String SHARE_SOURCE = Constants.PACKAGE + "share.source";
    /**
     * Used only by the recent-music methods, and as a preference file name rather than as a key.
     */
    private static final String SHARE_PREFERENCE_BTSMART = Constants.PACKAGE + "SHARE_PREFERENCE_C_SMART";

    //上一次播放的在线音乐
    private static final String RECENT_ONLINE_MUSIC_JSON = Constants.PACKAGE + "recent_online_music_json";
    //是否授权登录
    private static final String SHARE_AUTHORIZATIONLOGOIN = Constants.PACKAGE + "share.authorizationlogin";
    //语音控制历史总数
    private static final String SHARE_SPEECHCTRHISTORYALLCOUNT = Constants.PACKAGE + "share.speechctrhistoryallcount";
    private static final String SHARE_PERMISSION_CONFIRM = Constants.PACKAGE + "share.permission.confirm";

    /**
     * 设置当前音源
     *
     * @param source
     */
    public static void setSource(int source) {
        CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).edit().putInt(SHARE_SOURCE, source).commit();
    }

    public static int getSource() {
        // Returns 0 when no source has ever been saved.
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).getInt(SHARE_SOURCE, 0);
    }

    public static void setLoginState(boolean isLogin) {
        CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).edit().putBoolean(SHARE_LOGIN_STATE, isLogin).commit();
    }

    public static boolean getLoginState() {
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).getBoolean(SHARE_LOGIN_STATE, false);
    }

    public static void setLoginInfo(String json) {
        CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).edit().putString(SHARE_LOGIN, json).commit();
    }

    public static String getLoginInfo() {
        // Returns null until setLoginInfo has stored a value, so callers must handle null.
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).getString(SHARE_LOGIN, null);
    }

    public static void setAuthorizationLogin(boolean authorizationLogin) {
        CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).edit().putBoolean(SHARE_AUTHORIZATIONLOGOIN, authorizationLogin).commit();
    }

    public static boolean getAuthorizationLogin() {
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).getBoolean(SHARE_AUTHORIZATIONLOGOIN, false);
    }

    public static void setSpeechCtrHistoryAllCount(int count) {
        CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).edit().putInt(SHARE_SPEECHCTRHISTORYALLCOUNT, count).commit();
    }

    public static int getSpeechCtrHistoryAllCount() {
        // Returns 0 before any count has been saved.
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).getInt(SHARE_SPEECHCTRHISTORYALLCOUNT, 0);
    }

    public static void setFirstStart(boolean isFirstStart) {
        CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).edit().putBoolean(SHART_FIRST_START, isFirstStart).commit();
    }

    public static boolean getFirstStart() {
        // Defaults to true, so a fresh install reads as a first start until setFirstStart(false)
        // is committed.
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).getBoolean(SHART_FIRST_START, true);
    }

    /**
     * Opens any named private preference file through the application context. setShareName only
     * forwards to this method.
     */
    private static SharedPreferences getSharedPreferences(String name) {
        return getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Context getApplicationContext() {
        return CSmartApplication.getInstance().getApplicationContext();
    }

    private static SharedPreferences setShareName(String name) {
        return getSharedPreferences(name);
    }

    /**
     * 设置最近播放音乐
     *
     * @param messageEven
     */
    public static void setRecentMusic(MessageEven messageEven) {
        SharedPreferences.Editor editor = setShareName(SHARE_PREFERENCE_BTSMART).edit();
        // A null event stores an empty string, which getRecentMusic reads back as null, so passing
        // null clears the saved track.
        String json = "";
        if (messageEven != null) {
            json = new Gson().toJson(messageEven);
            Log.e("dev", "setRecentMusic: " + json);
        }
        editor.putString(RECENT_ONLINE_MUSIC_JSON, json);
        editor.commit();
    }

    /**
     * 获取最近播放音乐
     *
     * @return MessageEven
     */
    public static MessageEven getRecentMusic() {
        String recentMusic = setShareName(SHARE_PREFERENCE_BTSMART).getString(RECENT_ONLINE_MUSIC_JSON, "");
        Log.e("dev", "getRecentMusic: " + recentMusic);

        // A missing key and an empty string both give null. Any other value must be JSON that Gson
        // can map onto MessageEven, or fromJson throws.
        if (!TextUtils.isEmpty(recentMusic)) {

            return new Gson().fromJson(recentMusic, MessageEven.class);
        }
        return null;
    }

    /**
     * 同意申请
     */
    public static void setPermissionConfirm() {
        // Only ever writes true, and no method here resets the flag.
        getEditor().putBoolean(SHARE_PERMISSION_CONFIRM, true).commit();
    }

    /**
     * 获取同意状态
     */
    public static boolean getPermissionConfirm() {
        return getSharedPreferences().getBoolean(SHARE_PERMISSION_CONFIRM, false);
    }

    private static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * This overload takes no name and opens the main SHARE_CSMART file, the same file the earlier
     * setters open inline.
     */
    private static SharedPreferences getSharedPreferences() {
        return CSmartApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE);
    }

}
