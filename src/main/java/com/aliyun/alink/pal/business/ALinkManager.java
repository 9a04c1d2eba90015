/*
 * Holds one process-wide instance that runs an ALink device session, simple Bluetooth socket work
 * and music or TTS control. Two worker threads share the TaskHandler switch: a long-lived one made
 * in the constructor, and an ALink thread that startALink replaces on every start. The path is
 * startALink, then MSG_START_ALINK starting AlinkDevice, then login posting MSG_UPDATE_UUID, then
 * updateUUID creating a BluetoothDeviceBusiness and checking the user's binding. Pushed server
 * commands go to the ALink thread as MSG_NATIVE_CALLBACK, and data from the business goes back out
 * as postDeviceData requests. Playback calls go to the MusicPlaybackService and the business when
 * these are set, and do nothing otherwise.
 */
package com.aliyun.alink.pal.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.device.AlinkDevice;
import com.aliyun.alink.device.AlinkDeviceParams;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.device.alink.DeviceLinkRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.page.soundbox.bluetooth.music.BluetoothDeviceBusiness;
import com.aliyun.alink.page.soundbox.bluetooth.music.MusicPlaybackService;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.taobao.speech.asr.RecognizerManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ALinkManager {

    /**
     * Both worker threads use the single TaskHandler switch, so any code could be sent to either.
     * In this class the ALink thread gets start, stop, unregister, send and native-callback codes,
     * and the constructor's thread gets the Bluetooth, token, track and uuid codes. Codes must
     * stay distinct because removeMessages and hasMessages match on them.
     */
    private static final int MSG_NATIVE_CALLBACK = 105;
    private static final int MSG_SEND_MSG = 104;
    private static final int MSG_STOP_ALINK = 102;
    private static final int MSG_START_ALINK = 101;
    private static final int MSG_BLUETOOTH_CONNECT = 106;
    private static final int MSG_BLUETOOTH_DISCONNECT = 107;
    private static final int MSG_BLUETOOTH_CREATE_BOND = 108;
    private static final int MSG_DISCOVER_BLUETOOTH = 109;
    private static final int MSG_SET_BACK_DATA = 110;
    private static final int MSG_CANCEL_BLUETOOTH = 113;
    private static final int MSG_UPDATE_TOKEN = 114;
    private static final int MSG_MUSIC_PRE = 115;
    private static final int MSG_MUSIC_NEXT = 116;
    private static final int MSG_POST_DEVICE_STATUS = 112;
    private static final int MSG_GET_DEVICE_STATUS = 111;
    private static final int MSG_UPDATE_UUID = 117;
    private static final int MSG_UNREGISTER_ALINK = 103;
    private HandlerThread mHandlerThread;
    private TaskHandler mThreadHandler;
    /**
     * Set and cleared on the worker thread by the connect and disconnect messages, and read from
     * callers' threads by isConnected and isEquals.
     */
    private BluetoothSocket bluetoothSocket;
    private onBluetoothEventListener mBluetoothEventListener;
    private AudioManager mAudioManager;
    private MusicPlaybackService mMusicPlaybackService;
    private BluetoothDeviceBusiness mBluetoothDeviceBusiness;
    private onDeviceEventListener mOnDeviceEventListener;
    /**
     * Set by updateUUID after a login and set back to null by MSG_STOP_ALINK.
     */
    private String mUUID;
    private String mToken;
    private Map<String, Object> mJsonMap = new LinkedHashMap<>();
    private onALinkEventListener mALinkEventListener;
    /**
     * Set to true by startALink and to false by stopALink. It blocks a second start, and it is
     * cleared before the queued stop has run.
     */
    private boolean mIsALinkStart;
    private IOnPushListener mPushListener;
    /**
     * Parameters of the last accepted startALink. They are kept so that unRegisterALink can still
     * send model, sn and mac after the session has stopped.
     */
    private AlinkParams mAlinkParams;
    /**
     * Replaced on each accepted startALink. Its handler is bound to this thread's looper, so a
     * message sent after the thread quits is not handled.
     */
    private HandlerThread mStartALinkHandlerThread;
    private TaskHandler mStartALinkThreadHandler;
    /**
     * Counts the startALink calls that pass both guards and gives each new thread a unique name,
     * e.g. the third such call gives "startALinkThread3".
     */
    private int count;

    /**
     * The worker thread starts here, so Bluetooth, token and track requests can be posted before
     * any ALink session exists.
     */
    private ALinkManager() {
        initHandler();
    }

    public static ALinkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.mAudioManager = audioManager;
    }

    public void setDeviceEventListener(onDeviceEventListener s) {
        mOnDeviceEventListener = s;
    }

    public void setMusicPlaybackService(MusicPlaybackService s) {
        mMusicPlaybackService = s;
    }

    public boolean isALinkStart() {
        return mIsALinkStart;
    }

    public interface onALinkEventListener {
        void onNativeCallback(String command);

        void onStopALinkEnd();

        void onStartALinkEnd();

        void setBackData(String data);
    }

    public void setALinkEventListener(onALinkEventListener listener) {
        mALinkEventListener = listener;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setBluetoothEventListener(onBluetoothEventListener listener) {
        mBluetoothEventListener = listener;
    }

    /**
     * Hands each pushed command to the ALink thread, so it is handled in order with outgoing data
     * and the stop message. Before the first startALink that thread does not exist, and the
     * command is dropped.
     */
    private void onServerCallback(String msg) {
        if (mStartALinkThreadHandler != null) {
            Message message = new Message();
            message.what = MSG_NATIVE_CALLBACK;
            message.obj = msg;
            mStartALinkThreadHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the worker thread after each login result. It stores the uuid, then makes sure a
     * player exists (only one is built per session), then checks the user's binding, then tells
     * the device listener.
     */
    public void updateUUID(String uuid) {
        LogUtils.debug("ALinkManager", "onNativeALinkStart : " + uuid);
        mUUID = uuid;
        this.startALinkPlayer(uuid);
        this.checkDeviceStatus(uuid);
        if (mOnDeviceEventListener != null) {
            mOnDeviceEventListener.onReceiveDeviceUUID(uuid);
        }
    }

    public void destroyMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.destroyMusic();
        }
    }

    public void releaseTTS(boolean b) {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.releaseTTS(b);
        }
    }

    /**
     * Unlike pauseMusic, this does not mark the pause as made by the user. It first copies the
     * current user-pause flag into the pause-before-recognition flag, so the flag holds the state
     * before this pause. It then pauses only the playback service.
     */
    public void pauseMusicBeforeRec() {
        if (mMusicPlaybackService != null && mBluetoothDeviceBusiness != null) {
            boolean isActivePause = mBluetoothDeviceBusiness.isActivePause();
            mBluetoothDeviceBusiness.setPauseBeforeRec(isActivePause);
        }

        pauseWhenRec();
    }

    /**
     * Marks the pause as made by the user and tells the device business, in addition to pausing
     * local playback.
     */
    public void pauseMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseMusic();
        }

        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setActivePause(true);
            mBluetoothDeviceBusiness.sendPauseMusicMsg();
        }
    }

    private void pauseWhenRec(){
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseMusic();
        }
    }

    /**
     * The service is restarted at pos only if it is paused, and a playing service is left alone.
     * The device business is told to resume in either case.
     */
    public void startMusic(int pos) {
        if (mMusicPlaybackService != null && mMusicPlaybackService.isPause()) {
            mMusicPlaybackService.startMusic(pos);
        }

        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.resumeStartStatus();
            mBluetoothDeviceBusiness.sendStartMusicMsg();
        }
    }

    public boolean isPlaying() {
        if (mMusicPlaybackService != null) {
            return mMusicPlaybackService.isPlaying();
        }
        return false;
    }

    public boolean isPause() {
        if (mMusicPlaybackService != null) {
            return mMusicPlaybackService.isPause();
        }
        return false;
    }

    public void seekTo(int pos) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.seekTo(pos);
        }
    }

    /**
     * Removing any queued request first keeps at most one previous-track request waiting on the
     * worker thread, so rapid taps do not pile up.
     */
    public void preMusic() {
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_MUSIC_PRE);
            mThreadHandler.sendEmptyMessage(MSG_MUSIC_PRE);
        }
    }

    /**
     * Collapses repeated requests the same way preMusic does, here for the next track.
     */
    public void nextMusic() {
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_MUSIC_NEXT);
            mThreadHandler.sendEmptyMessage(MSG_MUSIC_NEXT);
        }
    }

    public void playTTS(String s) {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.playTTS(s);
        }
    }

    public void pauseTTSOrMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseTTSOrMusic();
        }
    }

    public void startTTSOrMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.startTTSOrMusic();
        }
    }

    public boolean isRecToPause() {
        if (mBluetoothDeviceBusiness != null) {
            return mBluetoothDeviceBusiness.isRecToPause();
        }
        return false;
    }

    /**
     * Queued commands and outgoing data are dropped, so nothing reaches the business after the
     * stop. The flag is cleared at once, so startALink may run before the queued stop does, and
     * startALink handles this by moving the stop to its new thread. Nothing happens if no session
     * was started.
     */
    public void stopALink() {
        LogUtils.debug("ALinkManager", "stopALink mIsALinkStart :" + mIsALinkStart + " mStartALinkThreadHandler: " + mStartALinkThreadHandler);
        if (mIsALinkStart && mStartALinkThreadHandler != null) {
            mIsALinkStart = false;
            mStartALinkThreadHandler.removeMessages(MSG_NATIVE_CALLBACK);
            mStartALinkThreadHandler.removeMessages(MSG_SEND_MSG);
            mStartALinkThreadHandler.sendEmptyMessage(MSG_STOP_ALINK);
        }
    }

    /**
     * Sends the AlinkParams of the last startALink along; the handler skips the unregister request
     * when none are attached.
     */
    public void unRegisterALink() {
        if (mStartALinkThreadHandler != null) {
            mStartALinkThreadHandler.sendMessage(mStartALinkThreadHandler.obtainMessage(MSG_UNREGISTER_ALINK, mAlinkParams));
        }
    }

    public void setVolFall(float f) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setVolFallOff(f);
        }
    }

    public void setCloudVadClose(boolean isClose) {
        RecognizerManager.getInstance().setCloseVad(isClose);
    }

    public void adjustAudioManagerListener(boolean on) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.adjustAudioManagerListener(on);
        }
    }

    /**
     * Builds a business only when none exists, and it stays until MSG_STOP_ALINK sets it to null.
     * The audio manager and playback service are handed over only at creation, so setting them
     * later does not reach an existing business.
     */
    public void startALinkPlayer(String uuid) {
        LogUtils.debug("ALinkManager", "startALinkPlayer : " + mBluetoothDeviceBusiness);
        if (mBluetoothDeviceBusiness != null) {
            return;
        }

        mBluetoothDeviceBusiness = new BluetoothDeviceBusiness();
        mBluetoothDeviceBusiness.setOnALinkEventListener(new BluetoothDeviceBusiness.onALinkStatusEventListener() {
            @Override
            public void onTTSUrlReceive() {

            }

            @Override
            public void sendMsg(String msg) {
                LogUtils.debug("ALinkManager", "sendMsg : json " + msg);
                // Outgoing data from the business leaves through the ALink thread as a
                // postDeviceData request, and is dropped if no ALink thread exists.
                sendALinkMsg(msg);
            }

            @Override
            public void onDeviceStatusInfo(String data) {
                sendALinkMsg(data);
            }

            @Override
            public void onReceivedToken(int expiresIn, String token) {
                LogUtils.debug("ALinkManager", "onReceivedToken : " + token);
                mToken = token;
                // The recognizer gets each new token at once, and getToken also returns it.
                RecognizerManager.getInstance().setToken(mToken);
                // expiresIn is used directly as the delay in milliseconds on the worker thread. A
                // value of zero or less schedules no refresh.
                if (mThreadHandler != null && expiresIn > 0) {
                    mThreadHandler.sendEmptyMessageDelayed(MSG_UPDATE_TOKEN, expiresIn);
                }
            }
        });

        mBluetoothDeviceBusiness.setMusicPlayEventListener(new BluetoothDeviceBusiness.onMusicPlayEventListener() {
            @Override
            public void onMusicEvent(int which, int play) {
                if (mOnDeviceEventListener != null) {
                    mOnDeviceEventListener.onMusicEvent(which, play);
                }
            }

            @Override
            public void onMusicInfo(int which, String info) {
                if (mOnDeviceEventListener != null) {
                    mOnDeviceEventListener.onMusicInfo(which, info);
                }
            }
        });

        mBluetoothDeviceBusiness.setAudioManager(mAudioManager);
        mBluetoothDeviceBusiness.setMusicPlaybackService(mMusicPlaybackService);
        mBluetoothDeviceBusiness.startALinkPlayer(uuid);
    }

    public interface onBluetoothEventListener {
        void onConnectComplete();

        void onConnectError();

        void onDisConnectComplete();
    }

    public interface onDeviceEventListener {
        void onReceiveDeviceUUID(String uuid);

        void onMusicEvent(int which, int play);

        void onMusicInfo(int which, String info);
    }

    public void updateMusicVol(int vol) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.setVolume(vol);
        }
    }

    /**
     * Asks the business for a new token on the worker thread. Nothing happens if no player exists
     * yet.
     */
    public void updateASRToken() {
        if (mThreadHandler != null) {
            mThreadHandler.sendEmptyMessage(MSG_UPDATE_TOKEN);
        }
    }

    /**
     * The instance is built on the first getInstance call, through class initialization, which the
     * JVM runs only once.
     */
    private static class SingletonHolder {
        public static final ALinkManager INSTANCE = new ALinkManager();
    }

    /**
     * The JSON string is parsed only later, on the ALink thread, into the params of a
     * postDeviceData request.
     */
    public void sendALinkMsg(String json) {
        if (mStartALinkThreadHandler != null) {
            Message message = new Message();
            message.what = MSG_SEND_MSG;
            message.obj = json;
            mStartALinkThreadHandler.sendMessage(message);
        }
    }

    private void initHandler() {
        // This worker thread is never quit in this class, so it lives as long as the process.
        mHandlerThread = new HandlerThread("jnitest", Thread.MAX_PRIORITY);
        mHandlerThread.start();
        mThreadHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_ALINK:
                    LogUtils.debug("ALinkManager", "MSG_START_ALINK");
                    // msg.obj is the AlinkParams given to startALink, copied field by field.
                    // alinkKey and alinkSecret become the product key and product secret.
                    AlinkParams alinkParams = (AlinkParams) msg.obj;
                    AlinkDeviceParams alinkDeviceParams = new AlinkDeviceParams();
                    alinkDeviceParams.manufacturer = alinkParams.devManufacture;
                    alinkDeviceParams.name = alinkParams.devName;
                    alinkDeviceParams.category = alinkParams.devCategory;
                    alinkDeviceParams.type = alinkParams.devType;
                    alinkDeviceParams.model = alinkParams.devModel;
                    alinkDeviceParams.mac = alinkParams.mac;
                    alinkDeviceParams.sn = alinkParams.sn;
                    alinkDeviceParams.productKey = alinkParams.alinkKey;
                    alinkDeviceParams.productSecret = alinkParams.alinkSecret;
                    AlinkDevice.getInstance().startDevice(alinkParams.context, alinkDeviceParams, new AlinkDevice.IStartDeviceCallback() {

                        @Override
                        public void onInitResult(boolean success, AError error) {

                        }

                        @Override
                        public void onLoginResult(boolean result, String uuid, AError error) {
                            // The login callback ignores its result and uuid arguments and posts
                            // MSG_UPDATE_UUID to the worker thread, which reads the uuid back from
                            // AlinkDevice.
                            if (mThreadHandler != null) {
                                mThreadHandler.sendEmptyMessage(MSG_UPDATE_UUID);
                            }
                        }

                    });
                    break;
                case MSG_STOP_ALINK:
                    LogUtils.debug("ALinkManager", "MSG_STOP_ALINK");
                    // Setting the business to null lets the next login build a new one in
                    // startALinkPlayer. The uuid is cleared before the device is stopped.
                    if (mBluetoothDeviceBusiness != null) {
                        mBluetoothDeviceBusiness.stopALinkPlayer();
                        mBluetoothDeviceBusiness = null;
                    }
                    mUUID = null;
                    AlinkDevice.getInstance().stopDevice();
                    break;
                case MSG_UNREGISTER_ALINK:
                    AlinkParams alinkParam = (AlinkParams) msg.obj;
                    // A null payload, as sent by unRegisterALink before any startALink, sends no
                    // request.
                    if (alinkParam != null) {
                        DeviceLinkBusiness unbusiness = new DeviceLinkBusiness();
                        DeviceLinkRequest unrequest = new DeviceLinkRequest("unregisterDevice");
                        Map<String, Object> params = new HashMap<>();
                        params.put("model", alinkParam.devModel);
                        params.put("sn", alinkParam.sn);
                        params.put("mac", alinkParam.mac);
                        unrequest.setParams(params);
                        unbusiness.request(unrequest);
                    }
                    break;
                case MSG_SEND_MSG: {
                    DeviceLinkBusiness business = new DeviceLinkBusiness();
                    DeviceLinkRequest request = new DeviceLinkRequest("postDeviceData");
                    request.setParams(JSON.parseObject((String) msg.obj));
                    business.request(request);
                    break;
                }

                case MSG_NATIVE_CALLBACK:
                    try {
                        // Each command goes to the business first and then to the listener. Any
                        // exception is printed and dropped, so the thread goes on handling
                        // messages.
                        if (mBluetoothDeviceBusiness != null) {
                            mBluetoothDeviceBusiness.receiveDeviceCommand((String) msg.obj);
                        }
                        if (mALinkEventListener != null) {
                            mALinkEventListener.onNativeCallback((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_BLUETOOTH_CONNECT:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    // A fixed default service UUID. It is replaced by the first UUID the device
                    // reports when getUuids returns any.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    ParcelUuid[] uuids = device.getUuids();
                    if (uuids != null && uuids.length > 0) {
                        uuid = uuids[0].getUuid();
                    }
                    try {
                        bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                        if (!bluetoothSocket.isConnected()) {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                            // Discovery is cancelled first because a running scan slows down
                            // connect. connect blocks this worker thread until it connects or
                            // throws, which delays any token or track messages queued behind it.
                            if (adapter.isDiscovering()) {
                                adapter.cancelDiscovery();
                            }

                            bluetoothSocket.connect();
                        }

                        if (mBluetoothEventListener != null) {
                            mBluetoothEventListener.onConnectComplete();
                        }
                    } catch (Exception e) {
                        // On any failure the half-open socket is closed and dropped, so
                        // isConnected returns false. The listener is then told of the error.
                        if (bluetoothSocket != null) {
                            try {
                                bluetoothSocket.close();
                            } catch (IOException e1) {
                            }
                            bluetoothSocket = null;
                        }

                        if (mBluetoothEventListener != null) {
                            mBluetoothEventListener.onConnectError();
                        }
                    }
                    break;

                case MSG_BLUETOOTH_DISCONNECT:
                    // The field is cleared only after close returns. No listener is told of the
                    // disconnect.
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                            bluetoothSocket = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_BLUETOOTH_CREATE_BOND:
                    BluetoothDevice mDevice = (BluetoothDevice) msg.obj;
                    try {
                        // createBond is looked up and called through reflection. Any failure is
                        // printed and dropped, and the bond result is not reported here.
                        Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                        createBondMethod.invoke(mDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DISCOVER_BLUETOOTH:
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // With no adapter the message is ignored.
                    if (adapter == null) return;
                    adapter.startDiscovery();
                    break;
                case MSG_SET_BACK_DATA:
                    try {
                        // The payload is a byte array, decoded as UTF-8 before it reaches the
                        // listener.
                        String data = new String((byte[]) msg.obj, "utf-8");
                        if (mALinkEventListener != null) {
                            mALinkEventListener.setBackData(data);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    break;
                case MSG_CANCEL_BLUETOOTH:
                    // Runs after the delay given to cancelFindDevices, and only cancels a scan
                    // that is still running.
                    BluetoothAdapter adapters = BluetoothAdapter.getDefaultAdapter();
                    if (adapters == null) return;
                    if (adapters.isDiscovering()) {
                        adapters.cancelDiscovery();
                    }
                    break;

                case MSG_UPDATE_TOKEN: {
                    // The field is copied to a local because MSG_STOP_ALINK on the ALink thread
                    // may set it to null between the check and the call.
                    BluetoothDeviceBusiness tokenBusiness = mBluetoothDeviceBusiness;
                    if (tokenBusiness != null) {
                        tokenBusiness.updateToken();
                    }
                    break;
                }
                case MSG_MUSIC_PRE: {
                    // Copied to a local for the same reason as in the token case.
                    BluetoothDeviceBusiness preBusiness = mBluetoothDeviceBusiness;
                    if (preBusiness != null) {
                        preBusiness.prePlay();
                    }
                    break;
                }
                case MSG_MUSIC_NEXT: {
                    // Copied to a local for the same reason as in the token case.
                    BluetoothDeviceBusiness nextBusiness = mBluetoothDeviceBusiness;
                    if (nextBusiness != null) {
                        nextBusiness.nextPlay();
                    }
                    break;
                }
                case MSG_UPDATE_UUID:
                    // Runs updateUUID on this worker thread, so player creation and the binding
                    // check happen here and not on the login callback's thread.
                    updateUUID(AlinkDevice.getInstance().getDeviceUUID());
                    break;

                default:
                    break;
            }
        }
    }

    public void connect(BluetoothDevice device) {
        // A null device is ignored. The connection itself runs later on the worker thread, and the
        // listener calls report how it ended.
        if (device != null) {
            Message message = new Message();
            message.what = MSG_BLUETOOTH_CONNECT;
            message.obj = device;
            mThreadHandler.sendMessage(message);
        }
    }

    public void createBond(BluetoothDevice device) {
        Message message = new Message();
        message.what = MSG_BLUETOOTH_CREATE_BOND;
        message.obj = device;
        mThreadHandler.sendMessage(message);
    }

    public boolean isConnected() {
        // While a connect is still running on the worker thread, the socket already exists but
        // reports not connected, so this returns false.
        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * String.equals is case-sensitive, so mac must match the form that getAddress returns. A null
     * mac gives false.
     */
    public boolean isEquals(String mac) {
        if (bluetoothSocket != null && bluetoothSocket.getRemoteDevice() != null &&
                bluetoothSocket.getRemoteDevice().getAddress().equals(mac)) {
            return true;
        }
        return false;
    }


    public void disconnect() {
        mThreadHandler.sendEmptyMessage(MSG_BLUETOOTH_DISCONNECT);
    }

    public void discoveringDevices() {
        mThreadHandler.sendEmptyMessage(MSG_DISCOVER_BLUETOOTH);
    }

    /**
     * time is the delay in milliseconds before the scan is cancelled.
     */
    public void cancelFindDevices(int time) {
        mThreadHandler.sendEmptyMessageDelayed(MSG_CANCEL_BLUETOOTH, time);
    }

    public void updateServerVolume(int volume) {
        if (mBluetoothDeviceBusiness != null) {
            mBluetoothDeviceBusiness.updateServerVolume(volume);
        }
    }

    /**
     * Returns false when no player exists, and otherwise returns the business's answer.
     */
    public boolean receiveRecMsg(String json) {
        if (mBluetoothDeviceBusiness != null) {
            return mBluetoothDeviceBusiness.receiveRecMsg(json);
        }
        return false;
    }

    public void startALink(final AlinkParams alinkParams) {
        LogUtils.debug("ALinkManager", "startALink alinkParams : " + alinkParams + " isAlinkStart: " + isALinkStart());
        if (alinkParams == null) {
            return;
        }

        // A running session must be stopped with stopALink before another start is accepted.
        if (isALinkStart()) {
            return;
        }
        count++;
        // The previous ALink thread is quit so its looper stops. A pending stop is carried over to
        // the new thread; other messages still queued on it are discarded along with it.
        boolean stopPending = mStartALinkThreadHandler != null && mStartALinkThreadHandler.hasMessages(MSG_STOP_ALINK);
        if (stopPending) {
            mStartALinkThreadHandler.removeMessages(MSG_STOP_ALINK);
        }
        if (mStartALinkHandlerThread != null && !mStartALinkHandlerThread.isInterrupted()) {
            try {
                mStartALinkHandlerThread.quit();
                mStartALinkHandlerThread.interrupt();
                mStartALinkHandlerThread = null;
            } catch (SecurityException e) {
                // not allowed to terminate
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The stop moved from the old thread is queued on the new thread before the start message.
        // It therefore runs first and tears down the old session before the device starts again.
        mIsALinkStart = true;
        mAlinkParams = alinkParams;
        mStartALinkHandlerThread = new HandlerThread("startALinkThread" + count, Thread.MAX_PRIORITY);
        mStartALinkHandlerThread.start();
        mStartALinkThreadHandler = new TaskHandler(mStartALinkHandlerThread.getLooper());
        if (stopPending) {
            mStartALinkThreadHandler.sendEmptyMessage(MSG_STOP_ALINK);
        }

        // The previous push listener is removed, so that commands are not delivered twice after a
        // restart.
        if (mPushListener != null) {
            AlinkDevice.getInstance().unRegisterDevicePushListener(mPushListener);
            mPushListener = null;
        }
        //注册监听
        mPushListener = new IOnPushListener() {
            @Override
            public void onCommand(String cmd) {
                LogUtils.debug("ALinkManager", "onCommand: " + cmd);
                onServerCallback(cmd);
            }

            @Override
            public boolean filter(String command) {

                LogUtils.debug("ALinkManager", "filter: " + command);
                return true;
            }
        };
        if (LogUtils.mIsOpenLog) {
            ALog.setLevel((byte) 1);
        }

        // The listener is registered before the start message is queued, so commands pushed during
        // startup already reach the new ALink thread through onServerCallback.
        AlinkDevice.getInstance().registerDevicePushListener(mPushListener, false);
        mStartALinkThreadHandler.removeMessages(MSG_START_ALINK);
        Message msgs = new Message();
        msgs.what = MSG_START_ALINK;
        msgs.obj = alinkParams;
        mStartALinkThreadHandler.sendMessage(msgs);
    }

    /**
     * Quits and interrupts the ALink thread the same way startALink does, then calls onCancelled.
     * The ALink handler field is left set.
     */
    private void cancelStartALinkThread() {
        if (mStartALinkHandlerThread != null && !mStartALinkHandlerThread.isInterrupted()) {
            try {
                mStartALinkHandlerThread.quit();
                mStartALinkHandlerThread.interrupt();
                mStartALinkHandlerThread = null;
            } catch (SecurityException e) {
                // not allowed to terminate
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCancelled();
    }

    private void onCancelled() {

    }

    /**
     * Binds the device to the current user when its uuid is missing from the user's device list,
     * and records the binding in the application. An empty uuid never matches, so it triggers a
     * bind request. Failures and parse errors are ignored, so no retry happens.
     */
    private void checkDeviceStatus(final String uuid) {
        //获取用户绑定的设备列表
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.devices.getbyuser");
        request.putParam("uuid", uuid);
        ALinkBusinessEx business = new ALinkBusinessEx();
        business.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                try {
                    if (response != null && response.data != null) {
                        // response.data is read as a JSON array string of devices, each with a
                        // "uuid" field. For example, data [{"uuid":"A"},{"uuid":"B"}] with uuid
                        // "B" records a binding and sends nothing, while uuid "C" records none and
                        // calls bindDevice. A null response or null data changes nothing.
                        JSONArray array = JSONArray.parseArray((String) response.data);
                        //判断设备是否绑定
                        boolean hasUUID = false;
                        if (array != null && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject deviceObj = array.getJSONObject(i);
                                String deviceUUID = deviceObj.getString("uuid");
                                if (!TextUtils.isEmpty(uuid) && uuid.equals(deviceUUID)) {
                                    hasUUID = true;
                                    break;
                                }
                            }
                        }
                        CSmartApplication.getInstance().setHasBind(hasUUID);
                        if (!hasUUID) {
                            bindDevice(uuid);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {

            }
        });
    }

    /**
     * A success records the binding in the application. A failed bind is retried only on the next
     * login through checkDeviceStatus.
     */
    private void bindDevice(String deviceIot) {
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.user.binddevice");
        request.putParam("uuid", deviceIot);
        ALinkBusinessEx business = new ALinkBusinessEx();
        business.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                CSmartApplication.getInstance().setHasBind(true);
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {

            }
        });
    }

    /**
     * Sends an unbind request for the given uuid. Success and failure are both ignored, and the
     * binding flag in the application is not changed.
     */
    public void unBindDevice(String deviceIot) {
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.user.unbinddevice");
        request.putParam("uuid", deviceIot);
        ALinkBusinessEx business = new ALinkBusinessEx();
        business.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {

            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {

            }
        });
    }
}
