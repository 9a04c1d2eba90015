/*
 * Keeps the adaptor and context that init stores and forwards each login query and action to that
 * adaptor, so calls made before init get null, false or an error instead. login, logout and
 * refreshSession wrap the caller's callback in LoggedInCallback or LoggedOutCallback, built with
 * this instance. Status listeners sit in a list guarded by its own lock; notifyLoginChanged copies
 * that list and calls each listener either on the caller's thread or through
 * ThreadTools.runOnUiThread.
 */
package com.aliyun.alink.business.login;

import android.content.Context;

import com.aliyun.alink.linksdk.LoggedInCallback;
import com.aliyun.alink.linksdk.LoggedOutCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Login state of the Alink SDK, read from the adaptor given to AlinkSDK.init; tells the
 * registered listeners when the user logs in or out.
 */
public class AlinkLoginBusiness {
    private static final String TAG = "AlinkLoginBusiness";
    private static final AlinkLoginBusiness instance = new AlinkLoginBusiness();

    /**
     * Null until init; every method that uses it checks for null first.
     */
    private IAlinkLoginAdaptor adaptor;
    private Context context;
    private final List<ListenerHolder> listeners = new ArrayList<>();

    public static AlinkLoginBusiness getInstance() {
        return instance;
    }

    public void init(Context context, IAlinkLoginAdaptor adaptor) {
        this.context = context;
        this.adaptor = adaptor;
    }

    /**
     * Before init this gives false rather than throwing; the string getters below likewise give
     * null.
     */
    public boolean isLogin() {
        return adaptor != null && adaptor.isLogin();
    }

    public String getUserID() {
        return adaptor != null ? adaptor.getUserID() : null;
    }

    public String getSessionID() {
        return adaptor != null ? adaptor.getSessionID() : null;
    }

    public String getAccountType() {
        return adaptor != null ? adaptor.getAccountType() : null;
    }

    public void login(Context context, IAlinkLoginCallback callback) {
        // Without an adaptor the call is only logged and the callback is never called, whereas
        // refreshSession below reports a failure.
        if (adaptor == null) {
            ALog.e(TAG, "login(): AlinkSDK.init has not been called");
            return;
        }
        adaptor.login(context, new LoggedInCallback(this, callback));
    }

    public void logout(Context context, IAlinkLoginCallback callback) {
        if (adaptor == null) {
            ALog.e(TAG, "logout(): AlinkSDK.init has not been called");
            return;
        }
        adaptor.logout(context, new LoggedOutCallback(this, callback));
    }

    /**
     * Called when the server reports the session as invalid.
     */
    public void refreshSession() {
        // Uses the context saved by init, flag 0 and no callback, so no caller hears the outcome
        // directly.
        refreshSession(context, 0, null);
    }

    public void refreshSession(Context context, int flag, IAlinkLoginCallback callback) {
        if (adaptor == null) {
            ALog.e(TAG, "refreshSession(): AlinkSDK.init has not been called");
            // The callback may be null here; when it is set it gets code -1.
            if (callback != null) {
                callback.onFailure(-1, "login adaptor not set");
            }
            return;
        }
        adaptor.refreshSession(context, flag, new LoggedInCallback(this, callback));
    }

    /**
     * @param uiThread tell this listener on the main thread
     */
    public void registerLoginListener(IAlinkLoginStatusListener listener, boolean uiThread) {
        // A null listener is ignored rather than stored.
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // Duplicates are matched by identity, so registering the same listener again keeps its
            // first uiThread choice.
            for (ListenerHolder holder : listeners) {
                if (holder.listener == listener) {
                    return;
                }
            }
            listeners.add(new ListenerHolder(listener, uiThread));
        }
    }

    public void unregisterLoginListener(IAlinkLoginStatusListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // Walks backwards so that removing an entry does not shift the next one past the
            // index; every entry holding this listener is removed.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public void notifyLoginChanged(final boolean isLogin) {
        List<ListenerHolder> copy;
        synchronized (listeners) {
            // The copy lets a listener register or unregister from inside onLoginChanged, and no
            // listener runs while the lock is held.
            copy = new ArrayList<>(listeners);
        }
        for (final ListenerHolder holder : copy) {
            if (holder.uiThread) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.listener.onLoginChanged(isLogin);
                    }
                });
            } else {
                // Runs synchronously on whatever thread called notifyLoginChanged.
                holder.listener.onLoginChanged(isLogin);
            }
        }
    }

    /**
     * Pairs a listener with the thread choice made when it was registered.
     */
    private static class ListenerHolder {
        final IAlinkLoginStatusListener listener;
        final boolean uiThread;

        ListenerHolder(IAlinkLoginStatusListener listener, boolean uiThread) {
            this.listener = listener;
            this.uiThread = uiThread;
        }
    }
}
