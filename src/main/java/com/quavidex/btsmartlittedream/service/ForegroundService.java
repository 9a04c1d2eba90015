/*
 * Puts a given service into the foreground with a minimal-priority notification titled with the
 * app name. When this service is started, it goes foreground itself and then stops immediately,
 * and onDestroy removes its notification. PlayService uses this pair on API levels below 26.
 */
package com.quavidex.btsmartlittedream.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;

public class ForegroundService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(this);
        stopSelf();
    }

    public static void startForeground(Service context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(CSmartApplication.getInstance().getString(R.string.app_name))
                .setContentText("")
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true);

        // Every caller passes the same notification id 423, so PlayService and this service share
        // one notification slot.
        context.startForeground(423, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
