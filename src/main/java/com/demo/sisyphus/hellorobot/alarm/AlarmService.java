/*
 * A service started by AlarmMgr's pending intents. A start-alarm start passes its token to
 * AlarmMgr.alertStarted, and a notification start is only logged. It stops itself after each
 * start, and only for that start ID.
 */
package com.demo.sisyphus.hellorobot.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.demo.sisyphus.hellorobot.Util.DebugLog;

/**
 * Started by PendingIntents from AlarmMgr; a start-alarm start hands the token to AlarmMgr.
 */
public class AlarmService extends Service {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NOTIF_ID = "notif_id";

    /**
     * Used in both the extras and the PendingIntent setup; any other value, including the -1
     * default, is ignored.
     */
    public static final int TYPE_START_ALARM = 0x1;
    public static final int TYPE_SHOW_NOTIFICATION = 0x2;
    public AlarmService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.i("[zys-->onCreate]");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra(EXTRA_TYPE, -1);
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (DebugLog.isDebuggable()) {
                DebugLog.i("[zys-->onStartCommand] type=" + type + ", token=" + token);
            }
            if (TYPE_START_ALARM == type) {
                //通知闹钟启动
                DebugLog.i("[zys-->AlarmService] TYPE_START_ALARM");
                // The alarm's time has come: AlarmMgr starts it.
                AlarmMgr.getInstance(this).alertStarted(token);
            } else if (TYPE_SHOW_NOTIFICATION == type) {
                DebugLog.i("[zys-->AlarmService] TYPE_SHOW_NOTIFICATION");
            }
            // stopSelf with the start ID leaves the service running if a newer start has already
            // arrived.
            stopSelf(startId);
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DebugLog.i("[zys-->onDestroy]");
        super.onDestroy();
    }
}
