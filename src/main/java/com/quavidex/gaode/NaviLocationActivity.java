/*
 * Plans a driving route from the current position to the latitude and longitude passed in the
 * intent, and starts GPS navigation once planning succeeds. The shared AMapNavi instance reports
 * to two listeners: this activity, which only reacts to route results, arrival and init failure,
 * and TTSController, which gets the destination name and voices the prompts. onDestroy undoes
 * every registration and releases the speech controller. Every other callback of AMapNaviListener
 * is implemented as a no-op.
 */
package com.quavidex.gaode;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.gaode.gutils.TTSController;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives from the current position to the chosen place; TTSController speaks the navigation
 * prompts. Closes when the route cannot be planned or the destination is reached.
 */
public class NaviLocationActivity extends Activity implements AMapNaviListener {
    /**
     * Strategy value passed to calculateDriveRoute.
     */
    private static final int DRIVING_DEFAULT_STRATEGY = 0;

    private AMapNavi mAMapNavi;
    private TTSController mTtsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, so the route is planned to latitude 0, longitude 0.
        double latitude = getIntent().getDoubleExtra(Constants.INTENT_LATITUDE, 0);
        double longitude = getIntent().getDoubleExtra(Constants.INTENT_LONGITUDE, 0);
        String destination = getIntent().getStringExtra(Constants.INTENT_DESTINATION);

        mTtsController = TTSController.getInstance(this);
        mTtsController.setDestination(destination);
        // Obtained with the application context. The instance is shared and outlives the activity,
        // which is why both listeners are removed in onDestroy.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(mTtsController);
        mAMapNavi.addAMapNaviListener(this);

        List<NaviLatLng> to = new ArrayList<>();
        to.add(new NaviLatLng(latitude, longitude));
        // Only the destination list is passed and the way-point list is null, so the route runs
        // from the current location. The result arrives through onCalculateRouteSuccess or
        // onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(to, null, DRIVING_DEFAULT_STRATEGY);
    }

    @Override
    protected void onDestroy() {
        // Stops guidance before the listeners go. Without removing them, the shared navigator
        // would keep calling a destroyed activity and a destroyed speech controller.
        mAMapNavi.stopNavi();
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNavi.removeAMapNaviListener(mTtsController);
        mTtsController.stopSpeaking();
        mTtsController.destroy();
        super.onDestroy();
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // routeIds is not read. Navigation starts in GPS mode as soon as planning ends, with no
        // preview step.
        mAMapNavi.startNavi(NaviType.GPS);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // errorCode is not shown or logged; the screen simply closes.
        finish();
    }

    @Override
    public void onArriveDestination() {
        finish();
    }

    @Override
    public void onInitNaviFailure() {
        finish();
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onGetNavigationText(String text) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {
    }

    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross modelCross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo facilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] facilityInfos) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo facilityInfo) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {
    }

    @Override
    public void notifyParallelRoad(int parallelRoadType) {
    }

    @Override
    public void onPlayRing(int ringType) {
    }
}
