/*
 * Caches a token string in a static field backed by SharedPreferences, and drives the calls that
 * fetch it. refreshSession asks the login business to refresh the session; its callback then calls
 * registerIotToken, which sends a login request whose callback saves the token. The static
 * refreshing flag is set when either call starts and is cleared by those callbacks. The listeners
 * list is shared with the callbacks and guarded by synchronizing on the list itself. The callbacks
 * notify registered listeners alongside the listener passed to a call, so a caller can observe a
 * refresh it did not start.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.List;

public class IotTokenHelper {
    public interface IotTokenListener {
        void onSuccess(String token);
        void onFailure(int code, String msg);
    }

    static String logTag = ALog.makeLogTag(IotTokenHelper.class);
    /**
     * Set true when a refresh or a registration starts, and cleared by
     * RefreshSessionCallback.onFailure and by both RegisterIotTokenCallback outcomes. It is read
     * through isRefreshing.
     */
    static boolean refreshing = false;
    /**
     * Filled through updateListener. The callbacks copy it under its lock, then call the listeners
     * from the copy.
     */
    static List<IotTokenListener> listeners = new ArrayList<>();
    /**
     * In-memory copy of the token. While it is null or empty, getIotToken reloads it from
     * preferences.
     */
    private static String token;

    /**
     * Memory is updated first, so the new token is still served when no Context is available to
     * persist it.
     */
    static void saveIotToken(String newToken) {
        token = newToken;
        //存储在SharedPreferences中
        if (LinkSDK.getContext() == null) {
            return;
        }
        SharedPreferences prefs = LinkSDK.getContext().getSharedPreferences("iotTokenPre", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit().putString("iotToken", newToken).apply();
        }
    }

    public static String getIotToken() {
        // Lazy load: preferences are read only while the cached token is null or empty. A stored
        // null leaves it null, so the read repeats on the next call.
        if (TextUtils.isEmpty(token) && LinkSDK.getContext() != null) {
            SharedPreferences prefs = LinkSDK.getContext().getSharedPreferences("iotTokenPre", Context.MODE_PRIVATE);
            if (prefs != null) {
                token = prefs.getString("iotToken", null);
            }
        }
        return token;
    }

    public static boolean isRefreshing() {
        return refreshing;
    }

    public static void clearIotToken() {
        token = null;
        // Null is written under the same key, so a later reload in getIotToken also finds nothing.
        SharedPreferences prefs = LinkSDK.getContext().getSharedPreferences("iotTokenPre", Context.MODE_PRIVATE);
        prefs.edit().putString("iotToken", null).apply();
    }

    /**
     * Null is ignored. Adding the same listener twice keeps two entries, and removing drops only
     * the first occurrence.
     */
    public static void updateListener(IotTokenListener listener, boolean isAdd) {
        if (listener != null) {
            synchronized (listeners) {
                if (isAdd) {
                    listeners.add(listener);
                }
                else {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * @param flag 刷新session时传入的标签
     */
    public static void refreshSession(Context context, int flag, final IotTokenListener listener) {
        ALog.d(logTag, "refreshAccountAndIotToken, type=" + flag);
        // The flag goes up before the asynchronous refresh. RefreshSessionCallback then either
        // chains into registerIotToken or clears the flag on failure.
        refreshing = true;
        AlinkLoginBusiness.getInstance().refreshSession(context, flag, new RefreshSessionCallback(listener));
    }

    public static void registerIotToken(final IotTokenListener listener) {
        ALog.d(logTag, "registerIotToken");
        // Without a login, no request is sent. Only the passed listener hears the failure, with
        // code -1, and refreshing is not touched.
        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            TrackingHelper.record("TotToken.registerIotToken", -1, "account not login");
            if (listener != null) {
                listener.onFailure(-1, "account not login");
            }
            return;
        }

        // The old token is dropped before sending, so getIotToken returns null until
        // RegisterIotTokenCallback saves the new one.
        clearIotToken();
        refreshing = true;
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.auth.user.login");
        // Session id, user id and account type come from the current login; the client id comes
        // from the device identifier.
        request.putParam("bizToken", AlinkLoginBusiness.getInstance().getSessionID());
        request.putParam("clientId", UTDevice.getUtdid(null));
        request.putParam("userId", AlinkLoginBusiness.getInstance().getUserID());
        request.putParam("type", AlinkLoginBusiness.getInstance().getAccountType());
        request.putOpts("post", "1");
        request.putOpts("session", "false");
        request.needToken = false;
        AlinkSenderHelper.getInstance().asyncSend(request, new RegisterIotTokenCallback(listener));
    }

    /**
     * Sends a logout request with no parameters. Unlike registration, it does not check the login,
     * clear the cached token or change refreshing.
     */
    public static void unregisterIotToken(final IotTokenListener listener) {
        ALog.d(logTag, "unregisterIotToken");
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.auth.user.logout");
        request.putOpts("post", "1");
        request.putOpts("session", "false");
        AlinkSenderHelper.getInstance().asyncSend(request, new UnregisterIotTokenCallback(listener));
    }
}
