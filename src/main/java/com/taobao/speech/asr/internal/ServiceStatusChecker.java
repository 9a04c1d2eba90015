/*
 * Keeps process-wide flags saying whether the speech service and its RPC side are available. check
 * sets both from the network state, plus an HTTP probe when a check URL has been set. Until the
 * first check finishes, both flags stay false.
 */
package com.taobao.speech.asr.internal;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.speech.asr.internal.common.PhoneInfo;
import com.taobao.speech.asr.internal.utils.JoyPrint;
import com.taobao.speech.asr.internal.utils.NetCheck;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the speech service can be used: the network must be up and, when a check URL is set,
 * that URL must answer 200.
 */
public class ServiceStatusChecker {
    private static final String TAG = "ServiceStatusChecker";
    /**
     * Applied separately to the connect and the read, so a probe can take about ten seconds at
     * worst.
     */
    private static final int TIMEOUT = 5000;

    public interface ServiceStatusListener {
        void onServiceStatus(boolean isStreamAvailable, boolean isRpcAvailable);
    }

    /**
     * Volatile because the probe thread writes them while other threads read them.
     */
    private static volatile boolean sServiceAvailable;
    private static volatile boolean sRpcAvailable;
    private static volatile String sServiceCheckUrl;

    public static void setServiceCheckUrl(String url) {
        sServiceCheckUrl = url;
    }

    public static boolean isServiceAvailable() {
        return sServiceAvailable;
    }

    public static boolean isRpcAvailable() {
        return sRpcAvailable;
    }

    public static void check(final ServiceStatusListener listener, Context context) {
        NetCheck.init(context);
        PhoneInfo.init(context);
        // Read once into a local, so a setServiceCheckUrl call during the probe does not change
        // which URL is tested.
        final String url = sServiceCheckUrl;
        if (TextUtils.isEmpty(url)) {
            // Without a URL, the result and the listener call happen synchronously on the caller's
            // thread.
            update(NetCheck.isNetActive(), listener);
            return;
        }
        new Thread("ServiceStatusChecker") {
            @Override
            public void run() {
                // The listener runs on this background thread, not the caller's. If the network is
                // down, the probe is skipped by short-circuit.
                update(NetCheck.isNetActive() && answers(url), listener);
            }
        }.start();
    }

    private static void update(boolean available, ServiceStatusListener listener) {
        sServiceAvailable = available;
        // Both flags always get the same value, and the listener receives it twice.
        sRpcAvailable = available;
        JoyPrint.d(TAG, "service available: " + available);
        if (listener != null) {
            listener.onServiceStatus(available, available);
        }
    }

    private static boolean answers(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, including other 2xx codes such as 204, counts as
            // unavailable.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            JoyPrint.e(TAG, "check failed: " + e);
            // Any failure, such as a bad URL, a timeout or no route, counts as unavailable instead
            // of being thrown.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
