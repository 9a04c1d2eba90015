/*
 * Connects the robot's dialogue service to local audio playback. Requests for text, audio state,
 * binding, topic/client id and media go out through TulingManager. Their replies come back on the
 * shared mAsyncPostCallback, and recognition results arrive through complete(String). readJSON
 * turns each reply into a prompt sound, a listener call, or a queue of TTS URL lists in mTtsUrls.
 * The SoundPlayerEx completion listener walks that queue through playTts and id_play. A
 * main-looper handler re-sends the bind-status and topic requests every five seconds until a
 * matching reply removes its pending message.
 */
package com.demo.sisyphus.hellorobot.Util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.demo.sisyphus.hellorobot.R;
import com.demo.sisyphus.hellorobot.callback.AllOnCompletionListener;
import com.demo.sisyphus.hellorobot.callback.AsyncCallback;
import com.demo.sisyphus.hellorobot.callback.AsyncPostCallback;
import com.demo.sisyphus.hellorobot.manager.TulingManager;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.model.ParentsEven;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.demo.sisyphus.hellorobot.system.SoundPlayerEx;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. initAlexaAndroid registers it with AVSUtil as the AsyncCallback, so
 * recognition JSON reaches complete(String).
 */
public class ARSUtil implements AsyncCallback {
    private final Context mAppContext;
    private static ARSUtil mInstatnce;
    private ConnectivityManager mConnectivityManager;
    /**
     * Index of the URL list in mTtsUrls that is playing now. clearTTs resets it to 0, and it is
     * overwritten with playTts's return value after each clip.
     */
    int id_play = 0;
    private boolean longSpeech;
    /**
     * Time of the last accepted startClickSpeech call, used to ignore taps that come within three
     * seconds of it.
     */
    private long lastDeviceTime;
    private String mVoice;
    /**
     * Each message re-issues its request. The requests post the same message again before checking
     * the network, so the loop repeats every TIMEOUT_MILLIS until a successful reply or
     * clearBindDeviceHandler removes it. Only identifiers starting with "ai00" are retried.
     */
    Handler mHandlerARS = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (GET_TOPIC_CLIENTID ==what){
                if (android_ID.startsWith("ai00")){
                    getTopicClientId();
                }
            }else if (SET_BIND_DEVICE==what){
                if (android_ID.startsWith("ai00")){
                    setBindDevice();
                }
            }

        }
    };

    private AllOnCompletionListener mAllOnCompletionListener;
    /**
     * Set by complete(String) just before readJSON runs; readJSON clears it after it calls
     * showSpeaking once.
     */
    private boolean isComplete;
    /**
     * SoundPlayerEx calls this when a clip ends. playTts starts the next URL or ends the reply,
     * and its returned index is stored back into id_play.
     */
    MediaPlayer.OnCompletionListener OnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("cxj", "onCompletion: ");
            id_play = playTts(id_play);
            Log.e("cxj", "onCompletion: " + id_play);
        }
    };
    /**
     * One entry per voice or URL list found in a reply. playTts moves across entries with id_play
     * and within an entry with SoundPlayerEx's music id.
     */
    private ArrayList<List<String>> mTtsUrls;
    /**
     * Intent code of a knowledge-library reply. The emotion of its action may carry one of the
     * four music commands below.
     */
    public static final int ACTION_LIBRARYOFKNOW = 100302;
    public static final String ACTION_TULINGMUSIC_NEXT = "quavidex_music_next";
    public static final String ACTION_TULINGMUSIC_PRE = "quavidex_music_pre";
    public static final String ACTION_TULINGMUSIC_PLAY = "quavidex_music_play";
    public static final String ACTION_TULINGMUSIC_PAUSE = "quavidex_music_pause";

    public String getClientId() {
        return mClientId;
    }

    public void setTopic(String mTopic) {
        this.mTopic = mTopic;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    public String getTopic() {
        return mTopic;
    }

    private String mClientId;
    private String mTopic;
    /**
     * Delay before the handler re-sends a bind-status or topic request.
     */
    private static final long TIMEOUT_MILLIS = 5000;
    private static final int GET_TOPIC_CLIENTID = 12;
    private static final int SET_BIND_DEVICE = 13;


    /**
     * Keeps the application context rather than the caller's, because the instance lives on in a
     * static field.
     */
    private ARSUtil(Context context) {
        mAppContext = context.getApplicationContext();
        initAlexaAndroid();
    }

    private String text;
    private String tuling_web_id;
    private boolean isMusicInfo = false;

    /**
     * One callback shared by every TulingManager request. success dispatches on PostTypeMessage to
     * the matching parser. failure and complete are empty, so a failed request leaves any pending
     * retry message to fire.
     */
    AsyncPostCallback<String, Exception> mAsyncPostCallback = new AsyncPostCallback<String, Exception>() {
        @Override
        public void start() {
        }


        @Override
        public void success(String s, TulingManager.PostTypeMessage postTypeMessage) {
            if (postTypeMessage == TulingManager.PostTypeMessage.AUDIOMESSAGE) {
                readJSONAudioMessage(s);
            } else {
                if (postTypeMessage == TulingManager.PostTypeMessage.AUDIOOPERATESTATE) {
                    // A reply delivered here clears isComplete. A reply delivered through
                    // complete(String) sets it, so only that path makes readJSON call
                    // showSpeaking().
                    isComplete = false;
                    mAllOnCompletionListener.puaseOtherMusic();
                    mAllOnCompletionListener.complete(s);
                    readJSON(s);
                } else if (postTypeMessage == TulingManager.PostTypeMessage.AUDIOSTATE) {
                    Log.e("cxj", "TulingManager.PostTypeMessage.AUDIOSTATE==" + s);
                } else if (postTypeMessage == TulingManager.PostTypeMessage.TOPICCLIENTID) {
                    readJSONMqtt(s);

                } else if (postTypeMessage == TulingManager.PostTypeMessage.BINDDEVICESTATUS) {
                    setBindDevice(s);
                } else if (postTypeMessage == TulingManager.PostTypeMessage.BINDDEVICE) {
                    resultBind(s);
                }

            }
        }

        @Override
        public void failure(Exception e) {

        }

        @Override
        public void complete() {

        }
    };

    public String getTuling_web_id() {
        return tuling_web_id;
    }

    public void setTuling_web_id(String tuling_web_id) {
        this.tuling_web_id = tuling_web_id;
    }

    public boolean isMusicInfo() {
        return isMusicInfo;
    }

    public void setMusicInfo(boolean musicInfo) {
        isMusicInfo = musicInfo;
    }

    public void setOnCompletionListener(AllOnCompletionListener allOnCompletionListener) {
        mAllOnCompletionListener = allOnCompletionListener;
    }


    /**
     * Drops both pending retry messages; requests already sent are not affected.
     */
    public void clearBindDeviceHandler() {
        mHandlerARS.removeMessages(SET_BIND_DEVICE);
        mHandlerARS.removeMessages(GET_TOPIC_CLIENTID);
    }

    /**
     * The context argument is unused. Returns the identifier last set by setDefaultANDROID_ID or
     * setANDROID_ID, or null if neither has run.
     */
    public String getUid(Context context) {
        return android_ID;
    }

    public void setDefaultANDROID_ID(Context context) {
        // The retry handler and setBindDevice(String) only act when this value starts with "ai00".
        android_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("cxj", "ANDROID_ID==" + android_ID);

    }


    public void setANDROID_ID(String ANDROID_ID) {
        android_ID = ANDROID_ID;
    }

    private String android_ID;

    public String getUrl() {
        return TulingManager.getInstance(mAppContext).getLoginUrl();
    }

    private AVSUtil mAVSUtil;
    private SoundPlayerEx mSoundPlayerEx;

    /**
     * Registers this object with AVSUtil for recognition results. Attaches the completion listener
     * to AVSUtil's SoundPlayerEx, which lets clips played through that player chain via playTts.
     * Also caches the ConnectivityManager that checkNetWork needs.
     */
    private void initAlexaAndroid() {
        mAVSUtil = AVSUtil.getInstatnce(mAppContext);
        mAVSUtil.getMainAsyncCallback().onAsyncCallback(this);
        mSoundPlayerEx = AVSUtil.getInstatnce(mAppContext).getSoundPlayerEx();
        mSoundPlayerEx.setOnCompletionListener(OnCompletionListener);
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * Later calls ignore their context argument; the first call fixes the instance.
     */
    public static ARSUtil getInstatnce(Context context) {
        if (mInstatnce == null) {
            mInstatnce = new ARSUtil(context);
        }
        return mInstatnce;
    }

    /**
     * Sends the text with operate state 1100. The reply comes back as AUDIOOPERATESTATE and is
     * parsed by readJSON.
     */
    public void startTexts(String texts, int action) {
        setAudioOperateState(texts, action, 1100);
    }

    /**
     * Stops playback and empties the queue before sending. No callback is passed, so this call's
     * reply is not routed through mAsyncPostCallback.
     */
    public void startTexts(String texts) {
        stopSound();
        clearTTs();
        try {
            text = TulingManager.getInstance(mAppContext)
                    .setData(texts);
            Log.e("cxj", "startTexts: " + text);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }

    }

    /**
     * Stopping and clearing first keeps URLs queued from an earlier reply from resuming when new
     * audio finishes.
     */
    public void setAudioOperateState(String texts, int action, int operateState) {
        stopSound();
        clearTTs();
        try {
            text = TulingManager.getInstance(mAppContext)
                    .setAudioOperateState(texts, action, operateState, mAsyncPostCallback);
            Log.e("cxj", "setAudioOperateState: " + text);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Ends the AVSUtil interaction before stopping the player. Does nothing before
     * initAlexaAndroid has set the player.
     */
    public void stopSound() {
        if (mSoundPlayerEx != null) {
            AVSUtil.getInstatnce(mAppContext).finishInteraction();
            mSoundPlayerEx.stopSound();
        }
    }


    public void pauseSound() {
        if (mSoundPlayerEx != null) {
            mSoundPlayerEx.pauseSound();
        }
    }

    public void pauseStart() {
        if (mSoundPlayerEx != null) {
            mSoundPlayerEx.pauseStart();
        }
    }

    public boolean isPause() {
        if (mSoundPlayerEx != null) {
            return mSoundPlayerEx.isPause();
        } else {
            return false;
        }

    }

    /**
     * Posts its own retry before checking the network. With no network, a toast shows and the
     * handler tries again five seconds later. The reply arrives as BINDDEVICESTATUS and goes to
     * setBindDevice(String).
     */
    public void setBindDevice() {
        try {
            mHandlerARS.removeMessages(SET_BIND_DEVICE);
            mHandlerARS.sendEmptyMessageDelayed(SET_BIND_DEVICE, TIMEOUT_MILLIS);
            if (!checkNetWork()) {
                return;
            }
            text = TulingManager.getInstance(mAppContext)
                    .setBindDeviceStatus(mAsyncPostCallback);
            Log.e("cxj", "setBindDevicestring: " + text);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * A single attempt; unlike binding, no retry message is scheduled.
     */
    public void unbindDevice() {
        try {
            String s = TulingManager.getInstance(mAppContext)
                    .setUnBindDevice(mAsyncPostCallback);
            Log.e("cxj", "setUnBindDevicestring: " + s);
        } catch (Exception e) {

        }
    }


    /**
     * Same retry pattern as setBindDevice(). The reply arrives as TOPICCLIENTID, and readJSONMqtt
     * ends the loop once both client id and topic are present.
     */
    public void getTopicClientId() {
        try {
            mHandlerARS.removeMessages(GET_TOPIC_CLIENTID);
            mHandlerARS.sendEmptyMessageDelayed(GET_TOPIC_CLIENTID, TIMEOUT_MILLIS);
            if (!checkNetWork()) {
                return;
            }
            text = TulingManager.getInstance(mAppContext)
                    .getTopicClientId(mAsyncPostCallback);
            Log.e("cxj", "stringgetTopicClientId: " + text);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }
    /**
     * Passes a null callback, so this call's reply is not routed through mAsyncPostCallback. The
     * retry it schedules runs getTopicClientId(), which does pass the callback.
     */
    public void getMqttTopicClientId() {
        try {
            mHandlerARS.removeMessages(GET_TOPIC_CLIENTID);
            mHandlerARS.sendEmptyMessageDelayed(GET_TOPIC_CLIENTID, TIMEOUT_MILLIS);
            if (!checkNetWork()) {
                return;
            }
            text = TulingManager.getInstance(mAppContext)
                    .getTopicClientId(null);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }


    /**
     * Empty input is ignored. The fields are overwritten even when the payload is incomplete. Only
     * when both client id and topic are non-empty does it stop retries and reconnect MQTT.
     */
    private void readJSONMqtt(String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        Gson gson = new Gson();
        Log.e("cxj", "readJSONMqtt: " + string);
        ParentsEven parentsEven = gson.fromJson(string, ParentsEven.class);
        if (parentsEven != null && parentsEven.getPayload() != null) {
            ParentsEven.PayloadBean payload = parentsEven.getPayload();
            mClientId = payload.getClientId();
            Log.e("cxj", "mClientId: " + mClientId);
            mTopic = payload.getTopic();
            if (!TextUtils.isEmpty(mClientId) && !TextUtils.isEmpty(mTopic)) {
                mHandlerARS.removeMessages(GET_TOPIC_CLIENTID);
                if (MqttClientManager.getInstance().isConnected()) {
                    MqttClientManager.getInstance().disconnect();
                }
                // init and connect run 500 ms after the disconnect, on a Handler bound to the
                // calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MqttClientManager.getInstance().init(mAppContext);
                        MqttClientManager.getInstance().connect();
                    }
                }, 500);
            }
        }
    }

    /**
     * Reports a media state to the service; the AUDIOSTATE reply is only logged.
     */
    public void setAudioState(MessageEven message, int musicState) {
        try {
            text = TulingManager.getInstance(mAppContext)
                    .setAudioState(message, musicState, mAsyncPostCallback);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Called before a new recognition so stale queue entries and cached strings do not carry over.
     */
    private void reset() {
        clearTTs();
        mVoice = "";
        text = "";
    }

    /**
     * Decides what a reply plays. Error or empty replies give a prompt sound. Library music
     * commands go to the listener. Otherwise voice and URL lists are collected into mTtsUrls, and
     * the first URL is started unless recording is in progress.
     */
    public void readJSON(String strJson) {
        Log.e("cxj", "strJson: " + strJson);
        clearTTs();
        Gson gson = new Gson();
        TulingEven tv = gson.fromJson(strJson, TulingEven.class);
        // Stays 0 when the intent is missing, and 0 is then handled as an error below.
        int code = 0;
        if (tv != null && tv.getIntent() != null) {
            code = tv.getIntent().getCode();
        }
        // Example: code 40004 plays SOUND_OVERTIMES; 40007 plays SOUND_CANT_HEART; a missing
        // intent (code 0) or an empty result list plays SOUND_CANT_NO_HEART. No completion is
        // reported on this path.
        if (tv == null || tv.getResults() == null || tv.getResults().size() == 0 ||
                code == 0 || code == 40010 || code == 40011 || code == 40002 || code == 40001 || code == 40005 ||
                code == 40007 || code == 40008 || code == 40004) {
            mAllOnCompletionListener.puaseOtherMusic();
            if (code == 40004) {
                mSoundPlayerEx.playSound(SoundPlayerEx.SOUND_OVERTIMES, false);
            } else if (code == 40010 || code == 40007 || code == 40008 || code == 40011) {
                mSoundPlayerEx.playSound(SoundPlayerEx.SOUND_CANT_HEART, false);
            } else {
                mSoundPlayerEx.playSound(SoundPlayerEx.SOUND_CANT_NO_HEART, false);
            }
        } else {
            if (tv == null || tv.getResults() == null) {
                mAllOnCompletionListener.OnCompletion();
                return;
            }
            boolean isVoiceCode = false;
            Log.e("cxj", "code: " + code);
            // Codes 200101 and 200201 mark voice replies, whose operate state drives MODE, the
            // music index and the checks further down.
            if (code == 200101 || code == 200201) {
                isVoiceCode = true;
            }
            boolean isLibraryAction = false;
            if (code == ACTION_LIBRARYOFKNOW) {
                isLibraryAction = true;
            }
            // A new list for this reply; clearTTs above only emptied the previous one, which the
            // completion listener also read.
            mTtsUrls = new ArrayList<>();
            AVSUtil.getInstatnce(mAppContext).setBrightnessVolume(tv);
            if (isVoiceCode) {
                // Example: operate state 3001 sets MODE to 3001; 1100 sets MODE to 3003 and the
                // music index to 1; 1200 also tells the listener the user paused.
                if (tv.getIntent().getOperateState() == 3002 ||
                        tv.getIntent().getOperateState() == 3001 ||
                        tv.getIntent().getOperateState() == 3003) {
                    TulingEven.MODE = tv.getIntent().getOperateState();
                } else {
                    TulingEven.MODE = 3003;
                }
                if (tv.getIntent().getOperateState() == 1200) {
                    mAllOnCompletionListener.pauseByUser();
                }
                if (tv.getIntent().getOperateState() == 1100 ||
                        tv.getIntent().getOperateState() == 1101 ||
                        tv.getIntent().getOperateState() == 1010) {
                    TulingsMusic.getInstatnce().setIsTuringMusicIndex(1);
                }
            } else {
                TulingEven.MODE = 3003;
            }
            // Only the most recently set of these two flags is in effect
            boolean isTuling = false;
            boolean isTtsUrl = false;
            // First pass, library replies only. Next or previous hands the reply to playVoice and
            // finishes at once. Pause or play also finishes at once unless isMusicInfo is true. In
            // that case isTtsUrl is set, so playVoice runs again after the second pass unless that
            // pass resets the flag.
            for (int i = 0; i < tv.getResults().size(); i++) {
                if (isLibraryAction && tv.getResults().get(i).getValues().getAction() != null) {
                    String play = tv.getResults().get(i).getValues().getAction().getEmotion();
                    if (!TextUtils.isEmpty(play) && (ACTION_TULINGMUSIC_NEXT.equals(play)
                            || ACTION_TULINGMUSIC_PRE.equals(play)
                            || ACTION_TULINGMUSIC_PAUSE.equals(play)
                            || ACTION_TULINGMUSIC_PLAY.equals(play))) {
                        mAllOnCompletionListener.playVoice(tv);
                        if (ACTION_TULINGMUSIC_NEXT.equals(play)
                                || ACTION_TULINGMUSIC_PRE.equals(play)) {
                            mAllOnCompletionListener.OnCompletion();
                            return;
                        } else if (ACTION_TULINGMUSIC_PAUSE.equals(play)
                                || ACTION_TULINGMUSIC_PLAY.equals(play)) {
                            if (!isMusicInfo) {
                                mAllOnCompletionListener.OnCompletion();
                                return;
                            } else {
                                isTtsUrl = true;
                            }

                        }
                    }
                }
            }
            // A voice reply with operate state 2005, 2006, 1200 or 1300 and no music info stops
            // here. It plays SOUND_NOSONG, or passes the reply to the listener when the music
            // index is 3.
            if ((tv.getIntent().getOperateState() == 2006 || tv.getIntent().getOperateState() == 2005
                    || tv.getIntent().getOperateState() == 1200 || tv.getIntent().getOperateState() == 1300) && isVoiceCode) {
                if (!isMusicInfo) {
                    if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() != 3) {
                        mSoundPlayerEx.playSound(SoundPlayerEx.SOUND_NOSONG, false);
                    } else {
                        mAllOnCompletionListener.playVoice(tv);
                        mAllOnCompletionListener.OnCompletion();
                    }
                    return;
                }
            }
            // Second pass. In non-voice replies, each non-empty voice becomes its own one-URL
            // list. Each non-empty ttsUrl list is added as it is, so a result with both adds two
            // entries. Empty text or missing asrs raise isTuling; a voice in a voice reply raises
            // isTtsUrl instead.
            for (int i = 0; i < tv.getResults().size(); i++) {
                Log.e("cxj", "getResults: " + i);
                String text = tv.getResults().get(i).getValues().getText();
                List<String> ttsurl = tv.getResults().get(i).getValues().getTtsUrl();
                String voice = tv.getResults().get(i).getValues().getVoice();
                List<String> asrs = tv.getIntent().getAsrs();
                if (TextUtils.isEmpty(text) || asrs == null || asrs.size() == 0) {
                    isTuling = true;
                    isTtsUrl = false;
                }
                if (isVoiceCode) {
                    if (!TextUtils.isEmpty(voice)) {
                        isTtsUrl = true;
                        isTuling = false;
                    }
                } else {
                    if (!TextUtils.isEmpty(voice)) {
                        ArrayList<String> vs = new ArrayList<>();
                        vs.add(voice);
                        mTtsUrls.add(vs);
                    }
                }
                Log.e("cxj", "readJSON: ");
                if (ttsurl != null && ttsurl.size() > 0) {
                    mTtsUrls.add(ttsurl);
                }
            }
            if (isTtsUrl) {
                mAllOnCompletionListener.playVoice(tv);

            }
            // Unless the music index is 1, operate states 2005 and 2006 end the reply here and the
            // collected URLs are not played.
            if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() != 1 ){
                if ((tv.getIntent().getOperateState() == 2006
                        || tv.getIntent().getOperateState() == 2005)) {
                    mAllOnCompletionListener.OnCompletion();
                    return;
                }
            }



            // Only the first URL of the first list starts here; OnCompletionListener chains the
            // rest through playTts. While recording, nothing starts but the queue is kept.
            if (mTtsUrls != null && mTtsUrls.size() > 0) {
                if (isComplete) {
                    AVSUtil.getInstatnce(mAppContext).showSpeaking();
                    isComplete = false;
                }
                mAllOnCompletionListener.puaseOtherMusic();
                boolean startRecord = AVSUtil.getInstatnce(mAppContext).isStartRecord();
                if (!startRecord) {
                    mSoundPlayerEx.playSound(mTtsUrls.get(0).get(0), 0);
                }
                Log.e("cxj", "mTtsUrl: " + mTtsUrls.toString());
            } else {
                // Nothing to play: codes 40010 and 50001, or a set isTuling, give
                // SOUND_CANT_HEART. Any other case stays silent and reports no completion.
                if (code == 40010 || code == 50001 || isTuling) {
                    mAllOnCompletionListener.puaseOtherMusic();
                    mSoundPlayerEx.playSound(SoundPlayerEx.SOUND_CANT_HEART, false);
                }
            }
        }
    }

    /**
     * Tells the listener that playback for the whole reply is finished.
     */
    public void setOnComplete() {
        mAllOnCompletionListener.OnCompletion();
    }

    /**
     * The same handler also receives MQTT messages and the MUSIC messages from
     * readJSONAudioMessage, so it must be set before audio-message replies arrive.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
        MqttClientManager.getInstance().setReceiveHandler(mHandler);
    }

    /**
     * reset() runs on every tap, but recognition starts only if more than 3000 ms have passed.
     * Example: accepted at t=10000, a tap at 12500 is ignored and one at 13001 starts recognition.
     */
    public void startClickSpeech() {
        reset();
        long now = System.currentTimeMillis();
        if (now - lastDeviceTime > 3 * 1000) {
            longSpeech = false;
            mAVSUtil.speechRecognition();
            lastDeviceTime = now;

        }

    }


    private Handler mHandler;

    /**
     * Posting to the main-looper handler runs the listener calls, parsing and playback on the main
     * thread, whatever thread calls this.
     */
    @Override
    public void complete(final String strJson) {
        mHandlerARS.post(new Runnable() {
            @Override
            public void run() {
                mAllOnCompletionListener.puaseOtherMusic();
                mAllOnCompletionListener.complete(strJson);
                isComplete = true;
                readJSON(strJson);
            }
        });
    }

    /**
     * Increments SoundPlayerEx's music id and plays that URL of list id_play. When the list is
     * used up, it resets the id to -1 and recurses into the next list. Example: with lists
     * [[a,b],[c]] and the id at 0 while a plays, b plays next. After b, the id reaches 2, moves to
     * list 1 and plays c. Past the last list it stops, clears and reports completion.
     */
    private int playTts(int id_play) {
        if (mTtsUrls != null && mTtsUrls.size() > id_play) {
            List<String> mTtsUrl = mTtsUrls.get(id_play);
            mSoundPlayerEx.setMusicid(mSoundPlayerEx.getMusicid() + 1);
            if (mTtsUrl.size() > mSoundPlayerEx.getMusicid()) {
                mSoundPlayerEx.playSound(mTtsUrl.get(mSoundPlayerEx.getMusicid()));
            } else {
                mSoundPlayerEx.setMusicid(-1);
                id_play++;
                Log.e("cxj", "playTts: " + id_play);
                playTts(id_play);
            }
        } else {
            id_play = 0;
            stopSound();
            clearTTs();
            setOnComplete();
            Log.e("cxj", "playTts:setOnComplete ");
        }
        return id_play;
    }

    /**
     * Resets id_play only when a queue exists; SoundPlayerEx's music id is left unchanged.
     */
    private void clearTTs() {
        if (mTtsUrls != null) {
            mTtsUrls.clear();
            id_play = 0;
        }
    }

    /**
     * The reply arrives as AUDIOMESSAGE and is handled by readJSONAudioMessage.
     */
    public void getAudioResources(int id) {
        try {
            text = TulingManager.getInstance(mAppContext)
                    .getAudioMessage(id, mAsyncPostCallback);
            Log.e("cxj", "getAudioResources: " + text);
        } catch (Exception e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Requires setHandler to have run. Builds a type-1 MessageEven with operate 1 from the
     * payload, reports it through setAudioState and forwards it to mHandler as a MUSIC message.
     * Without a URL nothing happens.
     */
    private void readJSONAudioMessage(String strJson) {
        Gson gson = new Gson();
        ParentsEven parentsEven = gson.fromJson(strJson, ParentsEven.class);
        Log.e("cxj", "parentsEven: " + parentsEven);
        if (parentsEven != null && parentsEven.getPayload() != null) {
            ParentsEven.PayloadBean payload = parentsEven.getPayload();
            String url = payload.getUrl();
            if (!TextUtils.isEmpty(url)) {
                MessageEven messageEven = new MessageEven();
                messageEven.setType(1);
                MessageEven.MessageBean messageBean = new MessageEven.MessageBean();
                messageBean.setMediaId(payload.getId());
                messageBean.setArg(payload.getName());
                messageBean.setOperate(1);
                messageBean.setUrl(url);
                messageBean.setTip(payload.getTip());
                messageEven.setMessage(messageBean);
                setAudioState(messageEven, messageBean.getOperate());
                Message msg = mHandler.obtainMessage();
                msg.what = MqttClientManager.Message.MUSIC.ordinal();
                msg.obj = messageEven;
                mHandler.sendMessage(msg);

            }
        }
    }

    /**
     * A "desc" of "success" stops the bind retries and broadcasts ACTION_REPLACEFRAGMENT. A
     * missing "desc" throws JSONException, which is only printed, and the retry continues.
     */
    private void resultBind(String s) {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(s);
            String string = jsonDevice.getString("desc");
            Log.e("cxj", "run: " + string);
            if (string.equals("success")) {
                mHandlerARS.removeMessages(SET_BIND_DEVICE);
                mAppContext.sendBroadcast(new Intent(Cts.ACTION_REPLACEFRAGMENT));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Payload 0 sends the bind request (only for "ai00" identifiers), and its reply goes to
     * resultBind. Payload 1 stops retries and broadcasts ACTION_REPLACEFRAGMENT. Any other value
     * leaves the retry running.
     */
    private void setBindDevice(String s) {
        Log.e("cxj", "setBindDevicestring123: " + s);
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(s);
            int payload = jsonDevice.getInt("payload");
            if (payload == 0) {
                if (ARSUtil.getInstatnce(mAppContext).getUid(mAppContext).startsWith("ai00")) {
                    text = TulingManager.getInstance(mAppContext)
                            .setBindDevice(mAsyncPostCallback);
                }
            } else if (payload == 1) {
                mHandlerARS.removeMessages(SET_BIND_DEVICE);
                mAppContext.sendBroadcast(new Intent(Cts.ACTION_REPLACEFRAGMENT));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Counts only connected Wi-Fi or mobile networks as online. When neither is connected it shows
     * a toast and returns false, and the callers then wait for their next retry.
     */
    private boolean checkNetWork() {
        boolean iswifi = false;
        boolean isNetwork = true;
        NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        iswifi = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isGprs = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
        if (!iswifi && !isGprs) {
            Toast.makeText(mAppContext, R.string.network, Toast.LENGTH_LONG).show();
        }
        Log.e("[zys-->] isWifitrue=", iswifi + ", isGprstrue=" + isGprs);
        if (!iswifi && !isGprs) {
            isNetwork = false;
        }
        return isNetwork;
    }
}
