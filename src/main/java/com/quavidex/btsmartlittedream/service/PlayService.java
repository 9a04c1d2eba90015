/*
 * Hosts playback for the app as a sticky, foreground service. onCreate makes it foreground, using
 * a notification channel on API 26 and later. It creates the local and online player controllers
 * and hands them to their managers. It also registers a phone-state receiver and enables the
 * audio-manager listener; onDestroy clears the local controller, the listener and the receiver. As
 * the local controller's event listener, it records errors in the application, broadcasts
 * ACTION_START_PLAYER 100 ms after preparation when a start is pending and no error is set, and
 * broadcasts ACTION_UPDATE_GUI when a track completes.
 */
package com.quavidex.btsmartlittedream.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.music.PlayerController;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.quavidex.tuling.music.OnlinePlayerController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PlayService extends Service implements PlayerController.onMusicEventListener {
    private static final String TAG = PlayService.class.getSimpleName();
    private PlayerController mPlayerController;
    private boolean isMusicError;
    private MyReceiver myReceiver;
    private OnlinePlayerController mOnlinePlayerController;
    private Handler mHanler = new Handler();
    /**
     * Used both to create the channel and to build the foreground notification, so the two must
     * match.
     */
    String channelID = "1";
    String channelName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logShow("onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // The system recreates this service after killing it.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        logShow("onStart");
        // Below API 26 the service goes foreground through ForegroundService's helper, then starts
        // ForegroundService. That service takes the same notification id and stops itself.
        if (Build.VERSION.SDK_INT < 26) {
            ForegroundService.startForeground(this);
            Intent intentStop = new Intent(this, ForegroundService.class);
            startService(intentStop);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logShow("onCreate");
        channelName = CSmartApplication.getInstance().getResources().getString(R.string.app_name);
        // From API 26 a notification must name an existing channel, so the channel is created
        // before the notification is built.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = null;
            //channel id，channel名字，通知的重要程度
            mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), channelID).build();
            startForeground(1, notification);
        }
        mPlayerController = new PlayerController();
        mPlayerController.setMusicEventListener(this);
        // Gives MediaManager the controller whose events come back to this service's listener
        // methods.
        MediaManager.getInstance().setPlayerController(mPlayerController);

        mOnlinePlayerController = new OnlinePlayerController();
        OnlineMediaManager.getInstance().setPlayerController(mOnlinePlayerController);

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // This same receiver instance is unregistered in onDestroy.
        this.registerReceiver(myReceiver, filter);

        MusicUtils.getInstance().adjustAudioManagerListener(true);
    }

    /**
     * On API 19 and later, this builds a SubtitleController through reflection, injects a new
     * Handler into it, and sets it as the player's subtitle anchor. Below 19, or when any
     * reflective step fails, the plain MediaPlayer is returned; failures are only logged.
     */
    private MediaPlayer getMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT < 19) {
            return mediaPlayer;
        }
        try {
            Class<?> mediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> subtitleController = Class.forName("android.media.SubtitleController");
            Class<?> anchorInterface = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> listenerInterface = Class.forName("android.media.SubtitleController$Listener");
            Constructor constructor = subtitleController.getConstructor(new Class[]{Context.class, mediaTimeProvider, listenerInterface});
            Object subtitleInstance = constructor.newInstance(context, null, null);
            Field handlerField = subtitleController.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            try {
                // new Handler() binds to the calling thread's looper.
                handlerField.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mediaPlayer;
            } finally {
                // Restores the field's accessibility flag whether or not the set succeeded.
                handlerField.setAccessible(false);
            }
            Method method = mediaPlayer.getClass().getMethod("setSubtitleAnchor", subtitleController, anchorInterface);
            method.invoke(mediaPlayer, subtitleInstance, null);
        } catch (Exception e) {
            logShow("getMediaPlayer crash ,exception = " + e);
        }
        return mediaPlayer;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        logShow("onDestroy");
        MediaManager.getInstance().setPlayerController(null);
        MusicUtils.getInstance().adjustAudioManagerListener(false);
        this.unregisterReceiver(myReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPlayMusicOnError() {
        logShow("onPlayMusicOnError");
        // Setting this flag stops mRunnable from sending the start broadcast.
        CSmartApplication.getInstance().setMusicError(true);
    }

    @Override
    public void OnPlayMusicPrepared() {
        logShow("OnPlayMusicPrepared");
        // Removing before posting merges prepared events that arrive close together. For example,
        // events at 0 ms and 50 ms give one run at 150 ms.
        mHanler.removeCallbacks(mRunnable);
        mHanler.postDelayed(mRunnable, 100);

    }

    /**
     * Set when the service object is constructed, so it is already non-null when
     * OnPlayMusicPrepared first uses it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (CSmartApplication.getInstance().isStartPlayer() && !CSmartApplication.getInstance().isMusicError()) {
                sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
                // Clearing the pending-start flag makes the broadcast fire once per start request.
                CSmartApplication.getInstance().setStartPlayer(false);
                logShow("ACTION_START_PLAYER");
            }
        }
    };

    @Override
    public void onPlayMusicComplete() {
        logShow("onPlayMusicComplete");
        Intent gui = new Intent(Constants.ACTION_UPDATE_GUI);
        sendBroadcast(gui);

    }

    /**
     * Intercept the incoming call state
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
                        .getSystemService(TELEPHONY_SERVICE);
                // Reads the current state from TelephonyManager instead of from the intent's
                // extras.
                int state = telephonyManager.getCallState();
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        logShow("CALL_STATE_IDLE");
                        // When a call ends, the speaker is turned off; the off-hook and ringing
                        // states are only logged.
                        MusicUtils.getInstance().setSpeakOn(false);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        logShow("CALL_STATE_OFFHOOK");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        logShow("CALL_STATE_RINGING");
                        break;
                }
            }
        }

    }

    private void logShow(String message) {
        Log.e(TAG, message);
    }

    private boolean noNull(Object object) {
        return object != null;
    }
}
