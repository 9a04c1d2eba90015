/*
 * MRecognizer runs one voice recognition session on Android and also sends single WebSocket
 * requests to a speech gateway. A VoiceRecorder feeds audio frames to onRecorded, which passes
 * them to a VoiceActDetector. Voiced byte chunks arrive in onVoiceDetected and go either to a
 * SpeechServiceConnector or, with the connector disabled, into a local buffer. Results come back
 * through the ConnectorCallback methods and are posted to the listeners on the Handler's thread.
 * The static NLP name, the app key and secret arrays and their selected indices are shared by
 * every instance, and the constructors read them, so configure and the initWith methods must run
 * before newInstance. Each gateway request builds a signed JSON message when the socket connects,
 * hands the first text reply to the event listener and disconnects.
 */
package com.taobao.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taobao.speech.asr.internal.ServiceStatusChecker;
import com.taobao.speech.asr.internal.SpeechServiceConnector;
import com.taobao.speech.asr.internal.VoiceActDetector;
import com.taobao.speech.asr.internal.VoiceRecorder;
import com.taobao.speech.asr.internal.common.Config;
import com.taobao.speech.asr.internal.common.EngineResultFlag;
import com.taobao.speech.asr.internal.config.SessionConfig;
import com.taobao.speech.asr.internal.config.StorageHelper;
import com.taobao.speech.asr.internal.config.Version;
import com.taobao.speech.asr.internal.connector.ConnectorCallback;
import com.taobao.speech.asr.internal.connector.FrameDataPosterFactory;
import com.taobao.speech.asr.internal.connector.websockets.WebSocketClient;
import com.taobao.speech.asr.internal.recorder.VoiceRecorderCallback;
import com.taobao.speech.asr.internal.utils.HttpUtils;
import com.taobao.speech.asr.internal.utils.JoyPrint;
import com.taobao.speech.asr.internal.vad.VoiceActDetectorCallback;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Acts as the callback target for the recorder, the detector and the connector at once, so every
 * stage reports back into this one object. The mIsStarted and mIsCancelled flags decide whether
 * late callbacks still count.
 */
public class MRecognizer implements VoiceRecorderCallback,
        VoiceActDetectorCallback, ConnectorCallback {


    /**
     * Session type codes stored in mType and passed on to the connector. newInstance(Context, ...)
     * always uses TYPE_APP, and a RecParams caller may choose any of these.
     */
    public static final int TYPE_APP = 101;
    public static final int TYPE_DEV = 102;
    public static final int TYPE_SOUND_BAR = 103;
    public static final int TYPE_OPEN_APP = 104;

    private static final String TAG = "MRecognizer";
    /**
     * Service name passed to every connector. It stays at its default until configure replaces it.
     */
    private static String mNLP = "tb";
    /**
     * Key and secret tables stay empty until configure fills them. Indexing an empty table throws
     * ArrayIndexOutOfBoundsException, and the constructors catch that case.
     */
    private static String[] mAppKeys = new String[]{};
    private static String[] mAppSecs = new String[]{};
    /**
     * Positions of the selected key and secret, chosen by initWithAppKey and initWithAppSec. They
     * are static, so one choice applies to every instance, including requests already in flight
     * that read them in onConnect.
     */
    private static int mUseAppKeyIdx = 0;
    private static int mUseAppSecIdx = 0;
    // Setting: the fixed address can be pointed elsewhere with -Dtaobao.speech.url (runs and tests).
    private static String URL = System.getProperty("taobao.speech.url", "ws://10.218.129.125:80/websocket");
    /**
     * TLS endpoint, used when Config.DAILY_SERVER is false. setHost overwrites it and URL for
     * every instance, because both fields are static.
     */
    private static String URL_TLS = "speech.example:443/websocket";

    /**
     * Device id sent as "uuid" in every request and signature, and handed to the connector at
     * construction.
     */
    private String mUuid;
    /**
     * Token passed to the connector. The v2 request handlers may replace it with the
     * RecognizerManager token on connect.
     */
    private String mToken;
    private String mContextStr;

    /**
     * Session type passed to the connector. It is not read again after construction.
     */
    private int mType;
    /**
     * Set only by setHost. Every request method except requestSong returns at once while it is
     * null or empty.
     */
    private String mHost;

    /**
     * Context kept for checkService; the RecParams constructor takes it from the params.
     */
    private Context          mContext          = null;
    private Handler mUIHandler = null;
    private StageListener       mStageListener       = null;
    private RecognizeListener   mRecognizeListener   = null;
    private RecEventListener    mRecEventListener    = null;

    /**
     * The most recent request client. Each request method replaces it, so it never tracks more
     * than one connection at a time.
     */
    private WebSocketClient mWebSocketClient;

    static {
        // Logging starts disabled for the whole class until openLog(true) is called.
        JoyPrint.closePrint();
    }

    /**
     * <EM>语音识别的现阶段进展</EM>
     */
    private VoiceRecorder         mVoiceRecorder    = null;
    /**
     * Created and opened by the constructor. release closes it and sets it to null, and finalize
     * closes it through close.
     */
    private VoiceActDetector      mVoiceActDetector = null;
    /**
     * Streams voiced audio to the service. It is set up in onRecorderReady, fed in onVoiceDetected
     * and closed or shut down when the session ends.
     */
    private SpeechServiceConnector mConnector        = null;
    /**
     * Holds voiced chunks only while the connector is disabled. start clears it, and
     * onRecorderStop hands its contents to the stage listener; 64 KiB is only the starting
     * capacity, and it grows as needed.
     */
    private ByteArrayOutputStream mEncodedVoiceBytes = new ByteArrayOutputStream(
            64 * 1024);

    /**
     * Atomic so that two concurrent start calls cannot both win compareAndSet and start the
     * recorder twice.
     */
    private AtomicBoolean mIsStarted = new AtomicBoolean(false);
    /**
     * Minimum gap in milliseconds between two onVoiceVolume reports.
     */
    private int           mMinVoiceValueInterval     = 200;
    /**
     * Time of the last volume report. Starting at 0 means the first report always passes the gap
     * check.
     */
    private long          mLastVoiceValueTime        = 0;

    /**
     * volatile, so a cancel on one thread is seen by onRecognizeResult on any other thread, which
     * then drops late results.
     */
    volatile private boolean mIsCancelled           = false;
    /**
     * Milliseconds compared with the detector's record time in stop. setMinimalSpeechLength
     * changes it.
     */
    private int              mMinimalSpeechLength   = 500;

    /**
     * <p/>
     * 是否启动和服务器的连接，如果为false，则只进行录音，不与服务器连接
     */
    private boolean mIsConnectorEnabled = true;

    /**
     * Set when the recorder starts. The first voiced chunk clears it and opens the socket, so the
     * connection is made only once speech is present; stopRec and onRecorderStop clear it as well.
     */
    private boolean mIsNeedConnectSocket = false;

    /**
     * Builds a session from separate arguments. If the secret index is out of range, secret stays
     * null; if the key lookup throws, the connector is rebuilt with fixed fallback credentials
     * instead. This path never sets mRecEventListener, so request replies are not delivered.
     */
    private MRecognizer(Context context, String uuid, String token, String contextStr,
                        int type, RecognizeListener rcl, StageListener sl) {

        mUuid = uuid;
        mToken = token;
        mContextStr = contextStr;
        mType = type;

        mStageListener = sl;
        mRecognizeListener = rcl;

        // Handler() binds to the Looper of the constructing thread, so the constructor must run on
        // a thread that has one. All listener callbacks are later posted to that thread.
        mUIHandler = new Handler();

        mContext = context;

        mVoiceActDetector = new VoiceActDetector(this);
        mVoiceActDetector.open();

        mVoiceRecorder = new VoiceRecorder(1, 16000, 2, 2, this);
        String secret = null;
        // Leaves secret null when the secrets table is empty or the index is past its end.
        try {
            secret = mAppSecs[mUseAppSecIdx];
        } catch (Throwable t) {
        }
        FrameDataPosterFactory.PosterType posterType = FrameDataPosterFactory.sDefaultPosterType;

        // Throws when mAppKeys is empty, null or shorter than the index, which sends construction
        // into the fallback branch below.
        try {
            mConnector = new SpeechServiceConnector(context,
                    mNLP, mAppKeys[mUseAppKeyIdx], secret, mUuid, mToken, mContextStr, mType, this,
                    posterType);
        } catch (Throwable t) {
            mConnector = new SpeechServiceConnector(context,
                    mNLP, "123456", "654321", mUuid, mToken, mContextStr, mType, this, posterType);
        }
        // Posted rather than called directly, so the listener hears the cached service status on
        // the handler thread after the constructor returns.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRecognizeListener != null) {
                    mRecognizeListener.onServiceStatChanged(isSerivceAvailable(),
                            ServiceStatusChecker.isRpcAvailable());
                }
            }

        });
    }

    /**
     * Same setup as the other constructor, except that it also copies mRecEventListener and hands
     * the whole RecParams to the connector.
     */
    private MRecognizer(RecParams params) {

        mUuid = params.mUUID;
        mToken = params.mToken;
        mContextStr = params.mContextStr;
        mType = params.mType;

        mStageListener = params.mStageListener;
        mRecognizeListener = params.mRecognizeListener;
        mRecEventListener = params.mRecEventListener;

        mUIHandler = new Handler();

        mContext = params.mContext;

        mVoiceActDetector = new VoiceActDetector(this);
        mVoiceActDetector.open();

        mVoiceRecorder = new VoiceRecorder(1, 16000, 2, 2, this);
        String secret = null;
        try {
            secret = mAppSecs[mUseAppSecIdx];
        } catch (Throwable t) {
        }
        // The poster type comes from a static default in FrameDataPosterFactory, so every session
        // built here uses the same one.
        FrameDataPosterFactory.PosterType posterType = FrameDataPosterFactory.sDefaultPosterType;

        try {
            mConnector = new SpeechServiceConnector(
                    mNLP, mAppKeys[mUseAppKeyIdx], secret, params, this,
                    posterType);
        } catch (Throwable t) {
            mConnector = new SpeechServiceConnector(
                    mNLP, "123456", "654321", params, this, posterType);
        }
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mRecognizeListener != null) {
                    mRecognizeListener.onServiceStatChanged(isSerivceAvailable(),
                            ServiceStatusChecker.isRpcAvailable());
                }
            }

        });
    }

    /**
     * Switches JoyPrint output on or off for the whole process.
     */
    public static void openLog(boolean enable) {
        if (enable)
            JoyPrint.openPrint();
        else
            JoyPrint.closePrint();
    }

    /**
     * Replaces the static credentials and service name but keeps the selected indices, so call
     * initWithAppKey and initWithAppSec afterwards if the tables changed. It also starts a service
     * check with no listener, initialises storage and loads the session config.
     */
    public static void configure(Context context, String nlp, String[] appKeys, String[] appSecs) {
        mNLP = nlp;
        mAppKeys = appKeys;
        mAppSecs = appSecs;

        ServiceStatusChecker.check(null, context);
        StorageHelper.init(context);
        SessionConfig.load();
    }

    /**
     * Scans mAppKeys in order, and the first equal entry sets the index. For keys {"a","b"} and
     * "b" it returns true and sets the index to 1. When nothing matches or a table is null it
     * returns false and keeps the old index; both tables must be non-null even though only keys
     * are searched.
     */
    public static boolean initWithAppKey(String appKey) {
        if (mAppKeys == null || mAppSecs == null || appKey == null) {
            return false;
        }

        for (int i = 0; i < mAppKeys.length; ++i) {
            if (appKey.equals(mAppKeys[i])) {
                mUseAppKeyIdx = i;
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan over mAppSecs. The first match wins, and the index is unchanged when it returns
     * false.
     */
    public static boolean initWithAppSec(String appSec) {
        if (mAppKeys == null || mAppSecs == null || appSec == null) {
            return false;
        }

        for (int i = 0; i < mAppSecs.length; ++i) {
            if (appSec.equals(mAppSecs[i])) {
                mUseAppSecIdx = i;
                return true;
            }
        }

        return false;
    }


    /**
     * <EM>建立一个实例</EM>
     *
     * @param context
     * @return MRecognizer
     */
    public static MRecognizer newInstance(Context context, String uuid, String token, String contextStr,
                                          RecognizeListener rel, StageListener sl) {
        // This shortcut leaves mRecEventListener unset, so TTS, bind, music and product replies
        // reach no listener unless the instance is built from a full RecParams.
        RecParams params = new RecParams();
        params.mContext = context;
        params.mUUID = uuid;
        params.mToken = token;
        params.mContextStr = contextStr;
        params.mType = TYPE_APP;
        params.mRecognizeListener = rel;
        params.mStageListener = sl;

        return new MRecognizer(params);
    }

    /**
     * Builds a session from prepared parameters, including the event listener for request replies.
     */
    public static MRecognizer newInstance(RecParams params) {
        return new MRecognizer(params);
    }

    /**
     * Resets and closes the detector, then drops it. Later calls that use it without a null check
     * rely on it still being present.
     */
    public void release() {
        if (mVoiceActDetector != null) {
            mVoiceActDetector.reset();
            mVoiceActDetector.close();
        }
        mVoiceActDetector = null;
    }

    /**
     * Returns whatever byte array the detector exposes; the detector must not have been released.
     */
    public byte[] getObject() {
        return mVoiceActDetector.getObject();
    }

    public void setHost(String host) {
        mHost = host;
        URL = "ws://" + host;
        URL_TLS = "wss://" + host;
        if (mConnector != null)
            mConnector.setHost(host);
    }

    /**
     * Updates the stored context and the live connector, so later recognitions carry the new
     * string.
     */
    public void setContextStr(String contextStr) {
        mContextStr = contextStr;
        if (mConnector != null)
            mConnector.setContextStr(mContextStr);
    }

    /**
     * Static Config flag, so it affects every instance.
     */
    public static void setAutoLoadLibs(boolean toLoad) {
        Config.AUTO_LOAD_LIBS = toLoad;
    }

    /**
     * Forwards the URL to ServiceStatusChecker, which is shared by all instances.
     */
    public static void setServiceCheckUrl(String url) {
        ServiceStatusChecker.setServiceCheckUrl(url);
    }

    /**
     * Returns ServiceStatusChecker's stored stream status; this does not contact the service.
     * start refuses to run while it is false.
     */
    public static boolean isSerivceAvailable() {
        return ServiceStatusChecker.isServiceAvailable();
    }

    /**
     * <EM>设定onVoiceValue的最小调用间隔</EM>
     *
     * @param ms
     */
    public void setMinVoiceValueInterval(int ms) {
        // With 200 ms, volume reports come at most about five times a second. 0 or a negative
        // value lets every frame through.
        mMinVoiceValueInterval = ms;
    }

    /**
     * <EM>设置本次语音输入的最小时长</EM>
     *
     * @param mTime
     */
    public void setMinRecordTime(int mTime) {
        // Writes a static detector field, so the limit applies to every instance, including ones
        // already running.
        VoiceActDetector.minRecordTime = mTime;
    }

    /**
     * <EM>设置本次语音输入的最大时长</EM>
     *
     * @param mTime
     */
    public void setMaxRecordTime(int mTime) {
        // Also static on VoiceActDetector, so it is shared by all sessions.
        VoiceActDetector.maxRecordTime = mTime;
    }

    /**
     * <EM>设置连续静音的最大时长</EM>
     *
     * @param ms
     */
    public void setMaxStallTime(int ms) {
        // Integer division turns milliseconds into a gate count. For example, 1000 ms gives 50 and
        // 30 ms gives 1, while anything under 20 gives 0.
        int gate = ms / 20;
        mVoiceActDetector.setMuteGate(gate);
    }

    /**
     * <EM>设置一句话语音输入的最小时长</EM>
     *
     * @param ms
     */
    public void setMinimalSpeechLength(int ms) {
        mMinimalSpeechLength = ms;
    }

    /**
     * <EM>音量阈值</EM>
     *
     * @param value
     */
    public void setMinMuteValue(int value) {
        // Skipped after release, because the detector is then null.
        if (mVoiceActDetector != null) {
            mVoiceActDetector.setVADParam(2, value);
        }
    }

    /**
     * <EM>设置是否启动Connector</EM>
     *
     * @param enable
     */
    public void setConnectorEnabled(boolean enable) {
        // Read in onRecorderReady, onRecorderStop, onVoiceDetected and onRealRecogizeEnd, so
        // change it only between sessions to keep those paths consistent.
        mIsConnectorEnabled = enable;
    }

    public boolean isConnectorEnabled() {
        return mIsConnectorEnabled;
    }

    /**
     * TTS
     * @param msg
     * @param context
     */
    public void getTTSResult(String msg, String context) {
        // Needs setHost first, because without a host it returns quietly and no reply is ever
        // reported.
        if (TextUtils.isEmpty(mHost)) {
            return;
        }

        try {
            URI uri;
            // Config.DAILY_SERVER picks the plain ws endpoint, and otherwise the TLS one; both are
            // static and may have been rewritten by setHost.
            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
            } else {
                uri = new URI(URL_TLS);
            }
            JoyPrint.d(TAG, "getTTSResult");
            // A one-element final array lets the anonymous listener reach the client that is only
            // created after the listener itself, which a plain local variable captured by the
            // inner class could not do.
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    // A non-empty token from RecognizerManager replaces mToken permanently, so
                    // later requests and signatures use it too.
                    if (!TextUtils.isEmpty(RecognizerManager.getInstance().getToken())) {
                        mToken = RecognizerManager.getInstance().getToken();
                    }
                    long time = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    // The fields are joined in a fixed order and hashed with MD5 into "sign", and
                    // the secret goes only into that hash. time is in seconds and nonce in
                    // milliseconds; for example, 12345678 ms gives time 12345 and nonce 12345678.
                    String sign = "version=" + Config.VERSION_2_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx] + "&uuid=" + mUuid + "&time=" + (time / 1000)
                            + "&nonce=" + time + "&gw_command=getTts&token=" + mToken;
                    // the sign source holds the app secret and token, so it is not logged
                    JoyPrint.d(TAG, "getTTSResult sign prepared");
                    try {
                        jsonObject.put("version", Config.VERSION_2_0)
                                .put("app_key", mAppKeys[mUseAppKeyIdx])
                                .put("uuid", mUuid)
                                .put("time", time / 1000)
                                .put("nonce", time)
                                .put("sign", HttpUtils.getMD5(sign))
                                .put("gw_service", "getTts?text=" + msg)
                                .put("context", context);
                        String param = jsonObject.toString();
                        JoyPrint.d(TAG, "getTTSResult param: " + param);
                        // Sends the request through the array slot, which was filled before
                        // connect was called.
                        client[0].send(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        mRecEventListener.onTTSResult(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {

                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            // Must be assigned before connect, because onConnect reads client[0] and would
            // otherwise see null.
            client[0] = mWebSocketClient;
            mWebSocketClient.connect();
        } catch (Exception error) {
            // A malformed URI or a failing constructor lands here. It is only printed, so the
            // caller gets no callback.
            error.printStackTrace();
        }
    }

    /**
     * BindInfo
     * @param uuid
     * @param appkey
     * @param appsecret
     */
    public void getBindInfo(String uuid, final String appkey, final String appsecret) {
        if (TextUtils.isEmpty(mHost)) {
            return;
        }
        try {
            URI uri;
            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
            } else {
                uri = new URI(URL_TLS);
            }

            final String checkUUID = uuid;
            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long time = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    String sign = "version=" + Config.VERSION_1_0 + "&app_key=" + appkey
                            + "&app_secret=" + appsecret + "&uuid=" + checkUUID + "&time=" + (time / 1000)
                            + "&nonce=" + time + "&gw_command=getBindInfo";
                    try {
                        jsonObject.put("version", Config.VERSION_1_0)
                                .put("app_key", appkey)
                                .put("uuid", checkUUID)
                                .put("time", time / 1000)
                                .put("nonce", time)
                                .put("sign", HttpUtils.getMD5(sign))
                                .put("gw_service", "getBindInfo?uuid=" + checkUUID)
                                .put("context", "");
                        String param = jsonObject.toString();
                        client[0].send(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        mRecEventListener.onBindInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {

                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0] = mWebSocketClient;
            mWebSocketClient.connect();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * BindInfo
     * @param uuid
     */
    public void getBindInfo(String uuid) {
        // Uses the statically selected key and secret, which throws ArrayIndexOutOfBoundsException
        // here if configure has not filled the tables.
        getBindInfo(uuid, mAppKeys[mUseAppKeyIdx], mAppSecs[mUseAppSecIdx]);
    }

    /**
     * Search
     * @param playType
     * @param channelId
     * @param itemId
     * @param id
     */
    public void requestSong(int playType, int channelId, int itemId, int id) {
        try {
            URI uri;
            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
            } else {
                uri = new URI(URL_TLS);
            }

            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long time = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    String sign = "version=" + Config.VERSION_1_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx] + "&uuid=" + mUuid
                            + "&time=" + (time / 1000) + "&nonce=" + time + "&gw_command=getPlayMeta";
                    try {
                        jsonObject.put("version", Config.VERSION_1_0)
                                .put("app_key", mAppKeys[mUseAppKeyIdx])
                                .put("uuid", mUuid)
                                .put("time", time / 1000)
                                .put("nonce", time)
                                .put("sign", HttpUtils.getMD5(sign))
                                .put("gw_service", "getPlayMeta?needTTS=true&needErrorTTS=true&uuid=" + mUuid
                                        + "&channelId=" + channelId + "&itemId=" + itemId
                                        + "&playType=" + playType + "&id=" + id)
                                .put("context", "");
                        client[0].send(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        mRecEventListener.onMusicInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {

                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0] = mWebSocketClient;
            mWebSocketClient.connect();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Search
     * @param id
     */
    public void getMusicDetail(String id) {
        // Also a getPlayMeta request, with channelId 0, playType 6 and id 0 fixed and the given id
        // sent as itemId. The reply goes to onMusicInfo.
        if (TextUtils.isEmpty(mHost)) {
            return;
        }

        try {
            URI uri;
            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
            } else {
                uri = new URI(URL_TLS);
            }

            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    long time = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    String sign = "version=" + Config.VERSION_1_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx] + "&uuid=" + mUuid
                            + "&time=" + (time / 1000) + "&nonce=" + time + "&gw_command=getPlayMeta";
                    try {
                        jsonObject.put("version", Config.VERSION_1_0)
                                .put("app_key", mAppKeys[mUseAppKeyIdx])
                                .put("uuid", mUuid)
                                .put("time", time / 1000)
                                .put("nonce", time)
                                .put("sign", HttpUtils.getMD5(sign))
                                .put("gw_service", "getPlayMeta?needTTS=true&needErrorTTS=true&uuid=" + mUuid
                                        + "&channelId=0&itemId=" + id + "&playType=6&id=0")
                                .put("context", "");
                        client[0].send(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        mRecEventListener.onMusicInfo(message);
                    }
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {

                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0] = mWebSocketClient;
            mWebSocketClient.connect();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Buy
     * @param sequence
     */
    public void getProductDetail(String sequence) {
        // Sends setBuySequence, signed with version 2.0 and the current token. The listener works
        // through the mWebSocketClient field, and the reply goes to onProductInfo.
        if (TextUtils.isEmpty(mHost)) {
            return;
        }
        try {
            URI uri;
            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
            } else {
                uri = new URI(URL_TLS);
            }

            mWebSocketClient = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    if (!TextUtils.isEmpty(RecognizerManager.getInstance().getToken())) {
                        mToken = RecognizerManager.getInstance().getToken();
                    }
                    long time = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    String sign = "version=" + Config.VERSION_2_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx] + "&uuid=" + mUuid
                            + "&time=" + (time / 1000) + "&nonce=" + time + "&gw_command=setBuySequence"
                            + "&token=" + mToken;
                    try {
                        jsonObject.put("version", Config.VERSION_2_0)
                                .put("app_key", mAppKeys[mUseAppKeyIdx])
                                .put("uuid", mUuid)
                                .put("time", time / 1000)
                                .put("nonce", time)
                                .put("sign", HttpUtils.getMD5(sign))
                                .put("gw_service", "setBuySequence?uuid=" + mUuid
                                        + "&sequence=" + sequence)
                                .put("context", "");
                        mWebSocketClient.send(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (mRecEventListener != null) {
                        mRecEventListener.onProductInfo(message);
                    }
                    mWebSocketClient.disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {

                }

                @Override
                public void onError(Exception error) {
                    if (mWebSocketClient.isConnected()) {
                        mWebSocketClient.disconnect();
                    }
                }
            }, null);
            mWebSocketClient.connect();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Sends the recognized text to nlpService under version 2.0 with the token. The first text
     * reply closes the connection.
     */
    public void getResultByAsr(String asr) {
        if (TextUtils.isEmpty(mHost)) {
            return;
        }
        try {
            URI uri;
            if (Config.DAILY_SERVER) {
                uri = new URI(URL);
            } else {
                uri = new URI(URL_TLS);
            }

            final WebSocketClient[] client = new WebSocketClient[1];
            mWebSocketClient = new WebSocketClient(uri, new WebSocketClient.Listener() {
                @Override
                public void onConnect() {
                    if (!TextUtils.isEmpty(RecognizerManager.getInstance().getToken())) {
                        mToken = RecognizerManager.getInstance().getToken();
                    }
                    long time = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    String sign = "version=" + Config.VERSION_2_0 + "&app_key=" + mAppKeys[mUseAppKeyIdx]
                            + "&app_secret=" + mAppSecs[mUseAppSecIdx] + "&uuid=" + mUuid
                            + "&time=" + (time / 1000) + "&nonce=" + time + "&gw_command=nlpService"
                            + "&token=" + mToken;
                    try {
                        jsonObject.put("version", Config.VERSION_2_0)
                                .put("app_key", mAppKeys[mUseAppKeyIdx])
                                .put("uuid", mUuid)
                                .put("time", time / 1000)
                                .put("nonce", time)
                                .put("sign", HttpUtils.getMD5(sign))
                                .put("gw_service", "nlpService?text=" + asr
                                        + "&uuid=" + mUuid + "&appkey=" + mAppKeys[mUseAppKeyIdx])
                                .put("context", "");
                        client[0].send(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    client[0].disconnect();
                }

                @Override
                public void onMessage(byte[] data) {

                }

                @Override
                public void onDisconnect(int code, String reason) {

                }

                @Override
                public void onError(Exception error) {
                    if (client[0].isConnected()) {
                        client[0].disconnect();
                    }
                }
            }, null);
            client[0] = mWebSocketClient;
            mWebSocketClient.connect();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * <EM>检查服务状态</EM>
     */
    public void checkService() {
        // Runs a fresh check and posts both availability flags to the listener on the handler
        // thread.
        ServiceStatusChecker.check(new ServiceStatusChecker.ServiceStatusListener() {
            @Override
            public void onServiceStatus(
                    final boolean isStreamAvailable, final boolean isRpcAvailable) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecognizeListener != null) {
                            mRecognizeListener
                                    .onServiceStatChanged(isStreamAvailable, isRpcAvailable);
                        }
                    }

                });
            }
        }, mContext);
    }

    /**
     * Posts to the handler instead of running inline, so callbacks from recorder or network
     * threads reach listeners on the handler's thread in posting order.
     */
    private void runOnUIThread(Runnable r) {
        if (mUIHandler != null) {
            mUIHandler.post(r);
        }
    }

    /**
     * <EM>MRecognizer开始录音</EM>
     *
     * @return
     */
    public boolean start() {

        // Fails fast on the cached service status before touching any state, so a refused start
        // leaves the session idle.
        if (!MRecognizer.isSerivceAvailable()) {
            JoyPrint.e(TAG, "Start failed: service unavailable");
            return false;
        }

        // Only the caller that flips false to true resets the detector and buffer and starts
        // recording; a second call while running returns false.
        if (mIsStarted.compareAndSet(false, true)) {
            mIsCancelled = false;
            mVoiceActDetector.reset();
            mEncodedVoiceBytes.reset();
            mVoiceRecorder.start();
            JoyPrint.d(TAG, "engine Started");
            return true;
        } else {
            JoyPrint.e(TAG, "Start failed: already started");
            return false;
        }
    }

    /**
     * Stops the recorder but leaves mIsStarted alone. onRecognizeResult clears the flag before
     * calling this, and with no session running it still stops the recorder if one exists.
     */
    public void stop() {
        JoyPrint.e(TAG, "stop is called");
        if (mIsStarted.get()) {
            if (mVoiceActDetector.getRecordTime() < mMinimalSpeechLength) {
                mVoiceRecorder.immediateStop();
            } else {
                mVoiceRecorder.immediateStop();
            }
        } else if (mVoiceRecorder != null) {
            mVoiceRecorder.immediateStop();
        }
    }

    /**
     * Ends the session without a result callback. It stops the recorder, clears the started and
     * socket flags and closes the connector, and it does nothing when not started.
     */
    public void stopRec() {
        if (mIsStarted.get()) {
            JoyPrint.e(TAG, "stopRec is called");
            mVoiceRecorder.immediateStop();

            mIsStarted.compareAndSet(true, false);
            mIsNeedConnectSocket = false;
            if (mConnector != null)
                mConnector.close();
        } else {
            JoyPrint.e(TAG, "stop: the mrecognizer isn't started");
        }

    }

    /**
     * Reached only from finalize, and it swallows any error so that finalization cannot fail.
     */
    private void close() {
        JoyPrint.e(TAG, "close is called");

        if (mVoiceActDetector != null) {
            try {
                mVoiceActDetector.close();
            } catch (Throwable t) {
            }
        }
    }

    public boolean isStarted() {
        return mIsStarted.get();
    }

    /**
     * <EM>取消MRecognizer本次所做所有工作</EM>
     */
    public void cancel() {
        // The flags change at once, but the USER_CANCEL callback and the end-of-recognition work
        // are posted, so they run later on the handler thread. Any result that arrives in between
        // is dropped because mIsCancelled is already set.
        JoyPrint.e(TAG, "cancel is called mUIHandler " + mUIHandler);
        if (mIsStarted.get()) {
            mVoiceRecorder.immediateStop();
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JoyPrint.d(TAG, "cancel mRecognizeListener " + String.valueOf(mRecognizeListener));
                        mRecognizeListener.onRecognizingResult(ErrorCode.USER_CANCEL, null);
                        onRealRecogizeEnd();

                        JoyPrint.e(TAG, "cancel: engine end");
                    }

                });
            }

            JoyPrint.e(TAG, "cancel: come");
            mIsStarted.compareAndSet(true, false);
            JoyPrint.e(TAG, "cancel: come1");
            mIsCancelled = true;
        } else {
            JoyPrint.e(TAG, "cancel: the mrecognizer isn't started");
        }
    }

    @Override
    public boolean onRecorderStart() {
        // 先连接Socket，等真正有数据过来的时候在真正去发送数据
        mIsNeedConnectSocket = true;

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onStartRecording(MRecognizer.this);
                }
                JoyPrint.d(TAG, "onRecorderStart");
            }
        });
        return true;
    }

    @Override
    public boolean onRecorderReady() {
        if (this.isConnectorEnabled()) {
            JoyPrint.d(TAG, "onRecorderReady: start connector");
            return mConnector.startup();

        } else {
            JoyPrint.d(TAG, "onRecorderReady: connector already started");
        }
        return true;
    }

    @Override
    public void onVoiceStart() {

    }

    @Override
    public void onRecorderStop() {
        mIsNeedConnectSocket = false;

        if (this.isConnectorEnabled()) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        mStageListener.onStopRecording(MRecognizer.this);
                    }
                }
            });

            JoyPrint.d(TAG, "onRecorderStop: close connector");
            mConnector.close();
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        mStageListener
                                .onStopRecording(mEncodedVoiceBytes.toByteArray());
                    }
                }
            });
            JoyPrint.d(TAG, "onRecorderStop: connector is not opened");
            // 自己提供假的onRecognizeStart和onRecognizeEnd事件
            onRecognizeStart();
            onRecognizeEnd();
        }
    }

    @Override
    public void onRecorded(final short[] wave) {
        if (!isStarted()) {
            return;
        }

        mVoiceActDetector.update(wave);
        onVoiceValue(mVoiceActDetector.getVoiceValue());

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onVoiceData(wave,
                            wave == null ? 0 : wave.length);
                }
            }
        });
    }

    @Override
    public void onVoiceValue(final int value) {
        long last = mLastVoiceValueTime;
        long now = System.currentTimeMillis();
        long gap = now - last;
        if (gap < mMinVoiceValueInterval) {
            return;
        }
        mLastVoiceValueTime = now;
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onVoiceVolume(value);
                }
            }

        });
    }

    @Override
    public void onRecordedFail(final int error) {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mRecognizeListener != null) {
                    mRecognizeListener.onRecognizingResult(ErrorCode.RECORDING_ERROR, null);
                }

            }

        });

        JoyPrint.d(TAG, "onRecorderFailed");
    }

    @Override
    public void onVoiceEnd() {
        JoyPrint.d(TAG, "onVoiceEnd");
        mVoiceRecorder.stop();
    }

    @Override
    public void onVoiceDetected(final byte[] buf, final int bytesRead) {
        if (!isStarted()) {
            return;
        }

        if (this.isConnectorEnabled()) {
            mConnector.send(buf, bytesRead);
            if (mIsNeedConnectSocket) {
                mIsNeedConnectSocket = false;
                mConnector.connectSocket();
            }
        } else {
            // The local copy is kept for onRecorderStop, while the listener also gets each chunk
            // as it arrives.
            mEncodedVoiceBytes.write(buf, 0, bytesRead);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mStageListener != null) {
                        mStageListener.onVoiceDetected(buf, bytesRead);
                    }
                }
            });
        }
    }

    @Override
    public void onRecognizeStart() {
        JoyPrint.d(TAG, "onRecognizeStart");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onStartRecognizing(MRecognizer.this);
                }
            }
        });
    }

    @Override
    public void onRecognizeResult(final RecognizeListener.RecognizedResult recognizedResult, final int status,
                                  String msg) {

        JoyPrint.d(TAG, "onRecognizeResult come: parsing flag : " + status);

        if (!mIsCancelled) {
            if (mIsStarted.get()) {
                if (recognizedResult == null
                        || "1".equals(recognizedResult.finish)) {

                    mIsStarted.compareAndSet(true, false);
                    stop();
                    onRealRecogizeEnd();
                }
                JoyPrint.d(TAG, "onRecognizeResult 22: parsing flag : " + status);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        JoyPrint.d(TAG, "onRecognizeResult: parsing result : " + String.valueOf(recognizedResult));
                        if (recognizedResult != null) {
                            JoyPrint.d(TAG, "onRecognizeResult: parsing result.result : " + recognizedResult.result);
                        }
                        // A result with text is reported as SUCCESS. Otherwise the status is
                        // mapped; for example, EngineResultFlag.NOTHING becomes ErrorCode.NOTHING.
                        if (recognizedResult != null && recognizedResult.result != null) {
                            JoyPrint.d(TAG, "onRecognizeResult SUCCESS 1");
                            if (mRecognizeListener != null) {
                                mRecognizeListener.onRecognizingResult(ErrorCode.SUCCESS,
                                        recognizedResult);
                            }
                        } else {
                            if (mRecognizeListener != null) {
                                JoyPrint.d(TAG, "onRecognizeResult getErrorCode 1");
                                if (mRecognizeListener != null)
                                    mRecognizeListener.onRecognizingResult(ErrorCode.getErrorCode(status), recognizedResult);
                            }
                        }
                    }
                });
            }
        }

        JoyPrint.d(TAG, "onRecognizeResult parsed");
    }


    @Override
    public void onRecognizeEnd() {
        JoyPrint.e(TAG, "onRecognizeEnd ");
    }

    private void onRealRecogizeEnd() {
        // Shared by cancel and the final result. It notifies the stage listener on the handler
        // thread and shuts down the connector only when it is enabled.
        JoyPrint.d(TAG, "onRealRecogizeEnd");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mStageListener != null) {
                    mStageListener.onStopRecognizing(MRecognizer.this);
                }
            }
        });

        if (this.isConnectorEnabled()) {
            mConnector.shutdown();
        }

    }

    /**
     * Fixed key=value query fragments kept as public constants.
     */
    public class Define {
        public static final String HTTP_CSR_OFF = "csr=0";
        public static final String HTTP_CSR_ON = "csr=1";
        public static final String HTTP_CSR_ON2 = "csr=2";
        public static final String HTTP_IO_CHEN = "io=chen";
        public static final String HTTP_IO_ENCH = "io=ench";
        public static final String HTTP_I_CH = "i=ch";
        public static final String HTTP_I_EN = "i=en";
        public static final String HTTP_SC = "sc=opu";
        public static final String HTTP_TYPE_S2N = "t=s2n";
        public static final String HTTP_TYPE_S2T = "t=s2t";
        public static final String HTTP_TYPE_SR = "t=sr";
        public static final String HTTP_TYPE_T2S = "t=t2s";
    }

    /**
     * Result codes given to RecognizeListener.onRecognizingResult.
     */
    public static class ErrorCode {
        // recognize error
        public static final int SUCCESS         = 0;
        public static final int RECOGNIZE_ERROR = 1;
        public static final int RECORDING_ERROR = 2;
        public static final int USER_CANCEL     = 3;
        public static final int NOTHING     = 4;

        /**
         * 将MRecognizer内部结束类型转为外部错误码
         *
         * @param exitCode
         * @return 错误码,见{@link ErrorCode}
         */
        static int getErrorCode(int exitCode) {
            // Maps the engine's end flags to public codes. Any flag not listed, including unknown
            // values, becomes RECOGNIZE_ERROR.
            switch (exitCode) {
                case EngineResultFlag.OVER:
                    return SUCCESS;
                case EngineResultFlag.NOTHING:
                    return NOTHING;
                case EngineResultFlag.RECORDING_ERROR:
                    return RECORDING_ERROR;
                case EngineResultFlag.CANCEL:
                    return USER_CANCEL;
            }
            return RECOGNIZE_ERROR;
        }
    }

    public static String getBuildTime() {
        return Version.BuildTime;
    }

    public static String getBuildVersion() {
        return Version.BuildVersion;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

}
