/*
 * Captures logcat output into a timestamped .log file under /CSmartLog/ on external storage, for
 * up to five minutes. onCreate builds the file name, passes it and a catch-log flag to the
 * application, starts a worker thread that runs run(), and schedules stopSelf. The worker dumps
 * logcat once and appends each line to the file. onDestroy clears the flag, cancels the timer and
 * broadcasts ACTION_LOG_STOP.
 */
package com.quavidex.btsmartlittedream.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Be responsible for catch logs and write into sd card, auto stops after five minutes.
 */
public class LogObserverService extends Service implements Runnable {
    private String TAG = LogObserverService.class.getSimpleName();
    private String fileName;
    private File path;
    /**
     * Appended to the external storage root path to form the log directory.
     */
    private final String FILE_PATH = "/CSmartLog/";

    private boolean isObserverLog = false;
    private StringBuffer logContent = null;
    private Bundle mBundle = null;
    private Intent mIntent = null;

    /**
     * Produces a 14-digit year-to-second stamp that becomes the log file's base name.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

    Handler mHandler = new Handler();
    private Runnable mRunnable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e(TAG,"rao:onStartCommand");
        // The system does not recreate this service after killing it, so a capture never restarts
        // by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mIntent = new Intent();
        mBundle = new Bundle();
        logContent = new StringBuffer();
        // If storage is not mounted, fileName stays null and no directory is made; writeToSdCard
        // repeats the same mounted check before writing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String curDate = formatter.format(new Date());
            String mSdcardPath = Environment.getExternalStorageDirectory().getPath() + FILE_PATH;
            fileName = mSdcardPath + curDate + ".log";
            CSmartApplication.getInstance().setLogUrl(fileName);
            path = new File(mSdcardPath);
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        CSmartApplication.getInstance().setCatchLog(true);

        startLogObserver();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"rao:stopSelf");
                stopSelf();//停止服务
            }
        };
        // 5 * 60000 = 300,000 ms, which is five minutes.
        mHandler.postDelayed(mRunnable, 5 * 60000);
    }

    public void startLogObserver() {
        Log.i(TAG, "startObserverLog");
        isObserverLog = true;
        new Thread(this).start();
    }

    public void stopLogObserver() {
        isObserverLog = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLogObserver();
        sendBroadcast(new Intent(Constants.ACTION_LOG_STOP));//发送广播
        CSmartApplication.getInstance().setCatchLog(false);
        // Removes the pending stop callback so it cannot fire after the service has already been
        // destroyed by another path.
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable);
        Log.e(TAG,"rao onDestroy");
    }

    /**
     * Reuses the same Intent and Bundle on each call, overwriting the "log" extra each time.
     */
    private void sendLogContent(String log) {
        mBundle.putString("log", log);
        mIntent.putExtras(mBundle);
        mIntent.setAction("LOG_ACTION");
        sendBroadcast(mIntent);
    }

    @Override
    public void run() {
        // With -d, logcat dumps the current buffer and exits, so the read loop ends when the dump
        // ends.
        String cmds = "logcat -d";
        BufferedReader br = null;
        try {
            Process p = Runtime.getRuntime().exec(cmds);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String line;
        try {
            while ((line = br.readLine()) != null) {
                // The buffer is cleared on each line, so each write carries exactly one line plus
                // a newline.
                logContent.delete(0, logContent.length());
                logContent.append(line);
                logContent.append("\n");
                writeToSdCard(logContent.toString());
                Thread.yield();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeToSdCard(String data) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // Opens in append mode and closes after each line, so lines build up in one file
                // across calls.
                FileOutputStream out = new FileOutputStream(this.fileName, true);
                out.write(data.getBytes());
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
