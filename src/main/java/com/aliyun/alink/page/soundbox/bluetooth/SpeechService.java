/*
 * Ties the speech engine to this Android service's lifecycle: onCreate passes the service as
 * context to SpeechManager's initSpeech, onDestroy calls destroySpeech, and each start command
 * calls stopBlueSco. Binding returns a Messenger over a handler that accepts messages but takes no
 * action on any of them.
 */
package com.aliyun.alink.page.soundbox.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;

public class SpeechService extends Service {
    @Override
    public void onDestroy() {
        SpeechManager.getInstance().destroySpeech();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        SpeechManager.getInstance().initSpeech(this);
        super.onCreate();
    }

    /**
     * These are 101, 102 and 103 in hex; handleMessage names only the first, and its branch is
     * empty.
     */
    public static final int MSG_SERVICE_FROM_ACTIVITY = 0x65;
    public static final int MSG_SERVICE_FROM_RECEIVER = 0x66;
    public static final int MSG_SERVICE_TO_ACTIVITY = 0x67;
    public static final String KEY_ACTIVITY_TOKEN = "token";
    public static final String KEY_ACTIVITY_DATA = "data";      //数据key

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SpeechManager.getInstance().stopBlueSco();
        return super.onStartCommand(intent, flags, startId);
    }

    // Incoming messages are currently not handled
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVICE_FROM_ACTIVITY:
                    break;
                default:
                    break;
            }
        }
    };

    private final Messenger mServiceMessenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        // Clients send Messages through this binder, and they arrive on handler.
        return mServiceMessenger.getBinder();
    }
}
