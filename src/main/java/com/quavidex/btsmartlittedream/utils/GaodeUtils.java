/*
 * Lazily created singleton around an AMap location client configured for single fixes. Each
 * startLocation call requests one fix. The listener keeps the result only when its error code is
 * 0, and getaMapLocation returns that last good fix. Before any success it returns null.
 */
package com.quavidex.btsmartlittedream.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quavidex.btsmartlittedream.CSmartApplication;

/**
 * 高德定位：保存最近一次成功的定位结果
 */
public class GaodeUtils {

    private static final String TAG = GaodeUtils.class.getSimpleName();

    private static GaodeUtils mInstance;

    private AMapLocationClient mLocationClient;

    private AMapLocation aMapLocation;

    private GaodeUtils() {
        mLocationClient = new AMapLocationClient(CSmartApplication.getInstance());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Once-location mode means each startLocation delivers one fix and stops. Callers must
        // call startLocation again to refresh.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A failed fix is only logged. The previously stored location stays in place.
                if (location != null && location.getErrorCode() == 0) {
                    aMapLocation = location;
                } else if (location != null) {
                    Log.e(TAG, "location error: " + location.getErrorCode() + ", " + location.getErrorInfo());
                }
            }
        });
    }

    public static synchronized GaodeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GaodeUtils();
        }
        return mInstance;
    }

    public AMapLocation getaMapLocation() {
        // May be null, and may be older than the latest startLocation call if that call failed or
        // has not finished yet.
        return aMapLocation;
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }
}
