package com.quavidex.tuling.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.callback.AllOnCompletionListener;
import com.demo.sisyphus.hellorobot.manager.TulingManager;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.google.gson.Gson;
import com.quavidex.tuling.util.SaveTtsHistory;

/**
 * Carries the Tuling assistant's replies into the online player: music paused while a reply
 * speaks and resumed after, a reply's music commands handed to OnlineMediaManager, each reply kept
 * in the speech history, and tracks pushed over MQTT or fetched from the audio list played.
 */
public class TulingVoiceListener extends Handler implements AllOnCompletionListener {
    private final Context mContext;

    private TulingVoiceListener(Context context) {
        // Bound to the main looper, so pushed messages reach the player on the main thread
        // whichever thread sends them.
        super(Looper.getMainLooper());
        // Application context, since this listener is held by ARSUtil beyond any single activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Hands the assistant its key, the device id (the one set, else the phone's), this listener and
     * push handler, then starts the binding check and the MQTT topic request.
     */
    public static void start(Context context) {
        TulingManager.getInstance(context).setmApiKey(false);
        ARSUtil ars = ARSUtil.getInstatnce(context);
        // Falls back to the phone's id only when no uid is stored.
        if (ars.getUid(context) == null) {
            ars.setDefaultANDROID_ID(context);
        }
        ars.setTuling_web_id(ars.getUid(context));
        TulingVoiceListener listener = new TulingVoiceListener(context);
        ars.setOnCompletionListener(listener);
        ars.setHandler(listener);
        ars.setBindDevice();
        ars.getTopicClientId();
    }

    @Override
    public void handleMessage(Message msg) {
        MessageEven even = null;
        // MUSIC messages carry the event object; PACKET messages carry it as JSON under "payload".
        // Other message kinds are ignored.
        if (msg.what == MqttClientManager.Message.MUSIC.ordinal()) {
            even = (MessageEven) msg.obj;
        } else if (msg.what == MqttClientManager.Message.PACKET.ordinal()) {
            even = new Gson().fromJson(msg.getData().getString("payload"), MessageEven.class);
        }
        // Events without a message are dropped.
        if (even != null && even.getMessage() != null) {
            OnlineMediaManager.getInstance().intiOnlineMusic(even);
        }
    }

    @Override
    public void complete(String what) {
        SaveTtsHistory.saveContent(mContext, what);
    }

    @Override
    public void pauseByUser() {
        OnlineMediaManager.getInstance().pauseMusicUser();
    }

    @Override
    public void puaseOtherMusic() {
        OnlineMediaManager.getInstance().pauseMusicSynchronous(true);
    }

    @Override
    public void OnCompletion() {
        OnlineMediaManager.getInstance().playVoice(mContext);
    }

    @Override
    public void playVoice(TulingEven te) {
        OnlineMediaManager.getInstance().intiPlayVoice(te, mContext);
    }
}
