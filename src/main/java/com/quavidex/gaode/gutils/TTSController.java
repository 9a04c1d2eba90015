/*
 * Turns navigation events into spoken prompts that play one at a time. Arrival, route-failure,
 * reroute and guidance-text callbacks append strings to wordList and post CHECK_TTS_PLAY to a
 * handler. That message posts TTS_PLAY only when no call is active and the new Alink mode is off.
 * TTS_PLAY removes the head of the queue and speaks it through AlinkUtils.playTTSText, and
 * onCompleted posts TTS_PLAY again to move on to the next prompt. A lazily created singleton holds
 * this state until destroy.
 */
package com.quavidex.gaode.gutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.aliyun.alink.pal.business.ALinkManager;
import com.amap.api.navi.AMapNaviListener;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.util.LinkedList;

/**
 * 合成管理器
 */
public class TTSController implements AMapNaviListener, ICallBack {
    private static final String TAG = TTSController.class.getSimpleName();
    /**
     * Shared instance: getInstance creates it on first use, and destroy resets it to null so that
     * the next getInstance builds a fresh controller.
     */
    public static TTSController ttsManager = null;
    private Context mContext;
    /**
     * FIFO of prompts waiting to be spoken: callbacks append at the tail and TTS_PLAY takes from
     * the head.
     */
    private LinkedList<String> wordList = new LinkedList<String>();
    /**
     * Milliseconds at which the departure prompt arrived; onReCalculateRouteForYaw ignores
     * reroutes within two seconds of it.
     */
    private long startTime;
    private String destination;

    @Override
    public void onCompleted(int code) {
        if (handler != null) {
            handler.obtainMessage(TTS_PLAY).sendToTarget();
        }
    }

    public static enum TTSType {
        IFLYTTS, SYSTEMTTS
    }

    private final int TTS_PLAY = 1;
    private final int CHECK_TTS_PLAY = 2;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the controller; getInstance must first run on a thread that has one, such as the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TTS_PLAY:

                    if (wordList.size() > 0) {
                        String wordlog = wordList.removeFirst();
                        // The gate is checked again here because call state or mode can change
                        // between the CHECK_TTS_PLAY and TTS_PLAY messages.
                        if (!AppUtil.isInCall() && !CSmartApplication.getInstance().isNewAlinkMode()) {
                            AlinkUtils.playTTSText(wordlog, false);
                        }

                    }

                    break;
                case CHECK_TTS_PLAY:
                    if (!AppUtil.isInCall() && !CSmartApplication.getInstance().isNewAlinkMode()) {
                        handler.obtainMessage(TTS_PLAY).sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Must be set before the departure prompt arrives; while it is still null, the concatenation
     * in onGetNavigationText inserts the text null.
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    public static TTSController getInstance(final Context conext) {
        if (ttsManager == null) {
            ttsManager = new TTSController(conext);
        }
        return ttsManager;
    }

    private TTSController(Context context) {
        // Keeping only the application context stops the static singleton from holding an
        // Activity; destroy uses it for its broadcast.
        mContext = context.getApplicationContext();
    }

    /**
     * 停止播报，清空待播队列
     */
    public void stopSpeaking() {
        Log.e(TAG, "stopSpeaking");
        // Only the pending queue is cleared; a prompt already handed to playTTSText is not stopped
        // here.
        wordList.clear();
    }

    public void destroy() {
        // Clearing the static reference first makes a later getInstance create a new controller;
        // messages already posted to this handler still run against this instance's emptied queue.
        ttsManager = null;
        wordList.clear();
        // Marks cloud media paused, releases the Alink TTS engine and broadcasts
        // ACTION_TTS_STOP_PLAYMUSIC to other components.
        MediaManager.getInstance().markCloudPaused();
        ALinkManager.getInstance().releaseTTS(true);
        mContext.sendBroadcast(new Intent(Constants.ACTION_TTS_STOP_PLAYMUSIC));
    }

    @Override
    public void onArriveDestination() {
        logShow("onArriveDestination");
        if (wordList != null) {
            // The closing prompt is queued 500 ms after arrival rather than immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wordList.addLast("为您关闭导航功能");
                    handler.obtainMessage(CHECK_TTS_PLAY).sendToTarget();
                }
            }, 500);
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Log.e(TAG, "onCalculateRouteFailure");
        if (wordList != null) {
            wordList.addLast("路线规划失败,请稍后重试");
            handler.obtainMessage(CHECK_TTS_PLAY).sendToTarget();
        }
    }

    @Override
    public void onEndEmulatorNavi() {
        logShow("onEndEmulatorNavi");
    }

    @Override
    public void onInitNaviFailure() {
        Log.e(TAG, "onInitNaviFailure");
        if (wordList != null) {
            wordList.addLast("导航功能异常，请稍后重试");
            handler.obtainMessage(CHECK_TTS_PLAY).sendToTarget();
        }
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        if (wordList != null) {
            wordList.addLast("前方路线拥堵，路线重新规划");
            handler.obtainMessage(CHECK_TTS_PLAY).sendToTarget();
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {
        if (wordList != null) {
            // Suppresses reroute prompts within two seconds of departure. With startTime 10000 and
            // a yaw at 11500, the difference of 1500 is not above 2000, so nothing is queued.
            // Before any departure prompt, startTime is 0, so every yaw is announced.
            if (System.currentTimeMillis() - startTime > 2 * 1000) {
                wordList.addLast("路线重新规划");
                handler.obtainMessage(CHECK_TTS_PLAY).sendToTarget();
            }
        }
    }

    @Override
    public void onGetNavigationText(String s) {
        logShow("playText: " + s);
        if (wordList != null) {
            // A guidance text that starts with the departure phrase records startTime and gets the
            // destination prepended; every other text is queued unchanged.
            if(s.startsWith("准备出发")) {
                startTime = System.currentTimeMillis();
                wordList.addLast("目的地是 " + "  " + destination + "," + s);
            } else {
                wordList.addLast(s);
            }
        }
        // Each guidance text posts its own CHECK_TTS_PLAY, which yields one TTS_PLAY and so one
        // dequeue when the gate is open.
        handler.obtainMessage(CHECK_TTS_PLAY).sendToTarget();
    }

    /**
     * This override and the empty ones after it only satisfy AMapNaviListener; these events
     * produce no prompt.
     */
    @Override
    public void onArrivedWayPoint(int wayPointIndex) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onStartNavi(int naviType) {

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
    public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(
            AimLessModeCongestionInfo congestionInfo) {

    }

    private void logShow(String logstr) {
        Log.e(TAG, logstr);
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {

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
    public void OnUpdateTrafficFacility(
            AMapNaviTrafficFacilityInfo[] facilityInfos) {

    }

    @Override
    public void notifyParallelRoad(int parallelRoadType) {

    }

    @Override
    @Deprecated
    public void OnUpdateTrafficFacility(TrafficFacilityInfo facilityInfo) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * This overload is empty; spoken guidance arrives only through onGetNavigationText(String).
     */
    @Override
    public void onGetNavigationText(int type, String data) {

    }

    /**
     * Ring events are ignored, so nothing is queued for them.
     */
    @Override
    public void onPlayRing(int ringType) {

    }
}
