/*
 * Acts as the Alink login adaptor backed by the app's own account login, with one process-wide
 * instance. Account fields come from the login reply saved in SharePreferecnceUtils:
 * refreshContent parses it into memory and writes a login flag, and isLogin reads that flag back.
 * init starts the member SDK and passes its result to both the caller and any callback registered
 * earlier through setInitResultCallback. login, refreshSession and logout open no screen; they
 * only report or clear the saved state.
 */
package com.quavidex.btsmartlittedream.aliyun;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.InitResultCallback;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.config.Environment;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有账号登录业务，交给 AlinkSDK.init 作为登录适配器。
 * 登录状态取自账号服务器登录成功后保存的回复：{"ret":0,"data":{"userId","token","nickName","avatarUrl","platform"}}。
 * 淘宝授权（doLogin）走阿里百川账号 SDK，结果由调用方再交给账号服务器的第三方登录。
 */
public class CustomLoginBusiness implements IAlinkLoginAdaptor {

    private static final String TAG = CustomLoginBusiness.class.getSimpleName();

    private static CustomLoginBusiness mInstance;

    /**
     * Set by setInitResultCallback; while it is null, only the callback passed to init hears the
     * SDK result.
     */
    private IAlinkLoginCallback initCallback;

    private String userId;
    private String sessionId;
    private String nickName;
    private String avatarUrl;
    /**
     * 0 手机号，1 淘宝，2 新浪，3 微信
     */
    private int platform;

    private CustomLoginBusiness() {
    }

    public static synchronized CustomLoginBusiness getInstance() {
        if (mInstance == null) {
            mInstance = new CustomLoginBusiness();
        }
        return mInstance;
    }

    public void init(Context context, final IAlinkLoginCallback callback) {
        // The environment is set before MemberSDK.init runs.
        MemberSDK.setEnvironment(Environment.ONLINE);
        MemberSDK.init(context, new InitResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                if (initCallback != null) {
                    initCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
                if (initCallback != null) {
                    initCallback.onFailure(code, msg);
                }
            }
        });
        // Runs right after SDK init starts, without waiting for its result, so the saved account
        // is loaded even if init later fails.
        refreshContent();
    }

    /**
     * 从保存的登录回复刷新账号信息；有用户 id 即记为已登录
     */
    public void refreshContent() {
        // Fields are cleared first so that a missing, empty or malformed saved reply leaves no
        // values from an earlier account.
        userId = null;
        sessionId = null;
        nickName = null;
        avatarUrl = null;
        platform = 0;
        String loginInfo = SharePreferecnceUtils.getLoginInfo();
        if (!TextUtils.isEmpty(loginInfo)) {
            try {
                JSONObject data = new JSONObject(loginInfo).optJSONObject("data");
                if (data != null) {
                    // isNull turns a JSON null into a Java null rather than the text optString
                    // would return. Example: {"ret":0,"data":{"userId":"42","token":"t"}} gives
                    // userId "42", sessionId "t", nickName and avatarUrl null, platform 0, and a
                    // stored login state of true.
                    userId = data.isNull("userId") ? null : data.optString("userId");
                    sessionId = data.isNull("token") ? null : data.optString("token");
                    nickName = data.isNull("nickName") ? null : data.optString("nickName");
                    avatarUrl = data.isNull("avatarUrl") ? null : data.optString("avatarUrl");
                    platform = data.optInt("platform", 0);
                }
            } catch (JSONException e) {
                Log.e(TAG, "refreshContent: " + e);
            }
        }
        // The login flag follows the user id alone: invalid JSON or a reply without userId stores
        // false.
        SharePreferecnceUtils.setLoginState(!TextUtils.isEmpty(userId));
    }

    /**
     * 淘宝授权登录
     */
    public void doLogin(LoginCallback callback) {
        MemberSDK.getService(LoginService.class).auth(callback);
    }

    public void cleanLoginInfo() {
        SharePreferecnceUtils.setLoginInfo(null);
        refreshContent();
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Reads the member SDK's current session, which is separate from the saved account reply;
     * returns null when there is no session.
     */
    public String getTaobaoUserID() {
        Session session = MemberSDK.getService(LoginService.class).getSession();
        if (session != null) {
            return session.userid;
        }
        return null;
    }

    @Override
    public String getSessionID() {
        return sessionId;
    }

    @Override
    public String getUserID() {
        return userId;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public boolean isLogin() {
        return SharePreferecnceUtils.getLoginState();
    }

    @Override
    public String getAccountType() {
        // Always reports TAOBAO, whatever value platform holds.
        return "TAOBAO";
    }

    @Override
    public void refreshSession(Context context, int flag, IAlinkLoginCallback callback) {
        // The flag argument is not used; refreshing means only re-reading the saved reply and then
        // reporting the login state.
        refreshContent();
        login(context, callback);
    }

    @Override
    public void setInitResultCallback(IAlinkLoginCallback callback) {
        this.initCallback = callback;
    }

    /**
     * 账号登录由登录页完成，这里只报告当前是否已登录
     */
    @Override
    public void login(Context context, IAlinkLoginCallback callback) {
        if (isLogin()) {
            callback.onSuccess();
        } else {
            // -1 is the failure code this adaptor gives when the stored login flag is false.
            callback.onFailure(-1, "not logged in");
        }
    }

    @Override
    public void logout(Context context, IAlinkLoginCallback callback) {
        cleanLoginInfo();
        callback.onSuccess();
    }
}
