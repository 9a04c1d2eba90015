/*
 * Short-lived service whose creation starts the music library scan. onCreate builds a
 * TrackController, which scans on its own thread, and registers it with TrackManager. When the
 * scan finishes, the controller stops this service.
 */
package com.quavidex.btsmartlittedream.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.btsmartlittedream.music.TrackController;
import com.quavidex.btsmartlittedream.music.TrackManager;

/**
 * Be responsible for the retrievaling of music.
 */
public class RetrievalService extends Service {
    private static final String TAG = RetrievalService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logShow("onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed before the
        // controller stops it.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        logShow("onStart");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logShow("onCreate");
        //receive track
        TrackController mTrackController = new TrackController();
        // Registering here lets TrackManager.deleteError reach the controller's cached track list.
        TrackManager.getInstance().setTrackController(mTrackController);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logShow("onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void logShow(String message) {
        Log.e(TAG, message);
    }

    private boolean noNull(Object object) {
        return object != null;
    }
}
