// Stand-in for the AMap Navi SDK (com.amap.api.navi, engine and route service not served): no routing engine here, so every route calculation is reported to the listeners as failed.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /**
     * Error code of a route calculation that could not reach the route service.
     */
    public static final int CALCULATE_ERROR_NETWORK = 2;

    private static AMapNavi sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<AMapNaviListener> mListeners = new CopyOnWriteArrayList<>();

    private AMapNavi(Context context) {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AMapNavi(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : mListeners) {
                    listener.onCalculateRouteFailure(CALCULATE_ERROR_NETWORK);
                }
            }
        });
        return true;
    }

    /**
     * Always false in this stub, which starts nothing; the SDK starts GPS or emulated navigation
     * here.
     */
    public boolean startNavi(int naviType) {
        return false;
    }

    public void stopNavi() {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        synchronized (AMapNavi.class) {
            sInstance = null;
        }
    }
}
