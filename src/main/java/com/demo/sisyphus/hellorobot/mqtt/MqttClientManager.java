/*
 * Keeps one process-wide MQTT connection. init reads a client id and topic from ARSUtil and builds
 * the connect options and the Android client with its callback; connect then opens the session.
 * After every completed connect or automatic reconnect, the callback subscribes to the stored
 * topic and retries a failed subscribe before giving up and disconnecting. Messages on that topic
 * go to the handler given to setReceiveHandler as PACKET messages, and a successful connect posts
 * CONNECTED there. A failed connect schedules another connect on the internal handler after the
 * connection timeout.
 */
package com.demo.sisyphus.hellorobot.mqtt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.demo.sisyphus.hellorobot.Util.ARSUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttClientManager {
    private static final String TAG = MqttClientManager.class.getSimpleName();

    /**
     * Kinds of message sent to the receive handler. Each ordinal is used as the message's what, so
     * reordering the constants changes the codes that receivers see.
     */
    public enum Message {
        MUSIC,
        PACKET,
        CONNECTED,
        DISCONNECTED;

        /**
         * Maps a received what back to a constant and returns null for any out-of-range value,
         * such as -1 or 4.
         */
        public static Message valueOf(int value) {
            return (value < 0 || value >= values().length) ? null : values()[value];
        }
    }

    private Context context;
    private static MqttClientManager mMqttManager;
    /**
     * The what code on mHander that triggers connect. It is kept separate from the receive
     * handler's codes.
     */
    private static final int WHAT_RECONNECT = 100;

    private MqttConnectOptions conOpt;
    private static final String passWord = "YOUR_MQTT_PASSWORD";
    private String clientID = "app_";
    private MqttAndroidClient mClient;
    /**
     * The only topic that is subscribed after each connect, and the only one whose messages are
     * forwarded.
     */
    private static String sTulingTopic;
    private ARSUtil mArsUtil;
    private Handler mReceiveHandler;
    /**
     * Counts failed subscribe attempts per topic. A topic that is absent has had no failure yet.
     */
    private Map<String, Integer> reSubscribeNum = new HashMap<>();//重订阅次数

    /**
     * Runs on the looper of the thread that created this object and acts only on WHAT_RECONNECT,
     * by calling connect.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (WHAT_RECONNECT == msg.what) {
                connect();
            }
        }
    };

    /**
     * The lock on the class makes concurrent first calls share one instance.
     */
    public static MqttClientManager getInstance() {
        synchronized (MqttClientManager.class) {
            if (mMqttManager == null) {
                mMqttManager = new MqttClientManager();
            }
        }
        return mMqttManager;
    }

    private MqttClientManager() {
        Log.e(TAG, "MqttClientManager: hashCode:  " + hashCode());
    }

    /**
     * Must run before connect or subscribe, because mClient and conOpt are created only here;
     * while mClient is null, both of those methods just return or log.
     */
    public void init(Context context) {
        this.context = context;
        //初始化相关配置
        initOptions();
    }

    private static final String host = "tcp://mqtt.ai.tuling123.com:10883";
    private static final String userName = "YOUR_MQTT_USERNAME";

    /**
     * Reads the client id and topic and then clears them in ARSUtil, so the stored values are
     * consumed once and a second init reads whatever ARSUtil holds after clearing.
     */
    private void initOptions() {
        //配置
        mArsUtil = ARSUtil.getInstatnce(context);
        //先获取到clientId和topic
        clientID = mArsUtil.getClientId();
        Log.e(TAG, "ClientId: " + clientID);
        sTulingTopic = mArsUtil.getTopic();
        //get之后清空clientId和Topic
        mArsUtil.setTopic(null);
        mArsUtil.setClientId(null);
        Log.e(TAG, "Topic: " + sTulingTopic);

        // A clean session means the broker keeps no subscriptions between sessions, which is why
        // connectComplete subscribes again every time.
        conOpt = new MqttConnectOptions();
        conOpt.setCleanSession(true);
        // The 10-second timeout also sets the retry delay in mIMqttActionListener: 10 * 1000 =
        // 10000 ms.
        conOpt.setConnectionTimeout(10);
        conOpt.setKeepAliveInterval(30);
        conOpt.setUserName(userName);
        conOpt.setPassword(passWord.toCharArray());
        // With automatic reconnect, the library reconnects by itself after a loss and then calls
        // connectComplete with reconnect=true.
        conOpt.setAutomaticReconnect(true);

        mClient = new MqttAndroidClient(context, host, clientID);
        mClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Log.e(TAG, "[zys-->connectComplete] reconnect=" + reconnect);
                // If every subscribe retry fails, disconnectRun is posted to mHander, so the
                // client stays disconnected until connect is called again.
                subscribe(sTulingTopic, new BaseDeviceControlManager.OnSubscribeListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {
                        Log.e(TAG, "OnSubscribeListener onFailure");
                        mHander.post(disconnectRun);
                    }
                });
            }

            @Override
            public void connectionLost(Throwable cause) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                Log.e(TAG, "[zys-->messageArrived]:topic=" + topic);
                // With an empty stored topic nothing is forwarded, and messages on other topics
                // are only logged.
                if (!TextUtils.isEmpty(sTulingTopic) && !TextUtils.isEmpty(topic) && topic.equals(sTulingTopic)) {
                    // The payload bytes are decoded with the platform default charset.
                    String payload = new String(message.getPayload());
                    Log.w(TAG, "[zys-->] payload=" + payload);
                    if (mReceiveHandler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topic", topic);
                        bundle.putString("payload", payload);
                        android.os.Message msg = mReceiveHandler.obtainMessage();
                        // A receiver recognises the message by what == 1, the ordinal of PACKET,
                        // and reads the topic and payload from the bundle.
                        msg.what = Message.PACKET.ordinal();
                        msg.setData(bundle);
                        mReceiveHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.e(TAG, "[zys-->deliveryComplete]");
            }
        });
    }

    public void connect() {
        if (null != mClient) {
            try {
                Log.e(TAG, "Connect !!!");
                // Disconnecting first also cancels a pending reconnect, so repeated calls do not
                // stack retries. The outcome arrives asynchronously in mIMqttActionListener.
                disconnect();
                mClient.connect(conOpt, this, mIMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        Log.e(TAG, "disconnect");
        // Removing the pending reconnect keeps an explicit disconnect from being undone by a retry
        // that was already scheduled.
        mHander.removeMessages(WHAT_RECONNECT);
        // An IllegalArgumentException from the client calls is logged and swallowed here, unlike
        // in isConnected, which rethrows it.
        try {
            if (null != mClient && mClient.isConnected()) {
                try {
                    mClient.disconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "disconnect error" + e.getMessage());
        }
    }

    public boolean isConnected() {
        try {
            return mClient != null && mClient.isConnected();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "isConnected error" + e.getMessage());
            throw e;
        }
    }

    /**
     * Subscribes asynchronously at QoS 1. When the client is missing or not connected it only
     * logs, and the listener is never called.
     */
    public void subscribe(final String topic, final BaseDeviceControlManager.OnSubscribeListener listener) {
        try {
            if (null != mClient && mClient.isConnected()) {
                Log.e(TAG, "subscribe: " + topic);
                try {
                    IMqttActionListener iMqttActionListener = new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(TAG, "subscribe: " + topic + " :success");
                            reSubscribeNum.remove(topic);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "subscribe: " + topic + " :fail: " + exception.getMessage());
                            // The first failure stores 0 and later failures add 1. Failures at
                            // counts 0, 1 and 2 retry, so the fourth failure (count 3) clears the
                            // entry and reports onFailure.
                            if (reSubscribeNum.containsKey(topic)) {
                                reSubscribeNum.put(topic, reSubscribeNum.get(topic) + 1);
                            } else {
                                reSubscribeNum.put(topic, 0);
                            }
                            if (reSubscribeNum.get(topic) < 3) {
                                // The retry goes through the same connected check, so if the
                                // connection drops in between, the retries stop without calling
                                // the listener.
                                subscribe(topic, listener);
                            } else {
                                reSubscribeNum.remove(topic);
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        }
                    };
                    mClient.subscribe(topic, 1, null, iMqttActionListener);
                } catch (MqttException e) {
                    e.printStackTrace();
                    Log.e(TAG, "subscribe error: " + topic);
                }
            } else if (mClient == null) {
                Log.e(TAG, "subscribe error: mClient == null");
            } else {
                Log.e(TAG, "subscribe error: mClient.isConnected():" + mClient.isConnected());
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "subscribe error" + e.getMessage());
        }
    }

    /**
     * Unsubscribes asynchronously, and its result is only logged; callers get no notification.
     */
    public void unsubscribe(final String topic) {
        try {
            if (null != mClient && mClient.isConnected()) {
                Log.e(TAG, "unsubscribe: " + topic);
                try {
                    IMqttActionListener iMqttActionListener = new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(TAG, "unsubscribe: " + topic + " :success");
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "unsubscribe: " + topic + " :fail: " + exception.getMessage());
                        }
                    };
                    mClient.unsubscribe(topic, null, iMqttActionListener);
                } catch (MqttException e) {
                    e.printStackTrace();
                    Log.e(TAG, "unsubscribe error: " + topic);
                }
            } else if (mClient == null) {
                Log.e(TAG, "unsubscribe error: mClient == null");
            } else {
                Log.e(TAG, "unsubscribe error: mClient.isConnected():" + mClient.isConnected());
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unsubscribe error" + e.getMessage());
        }
    }

    /**
     * Receives the result of connect. Success notifies the receive handler, and failure schedules
     * a retry.
     */
    IMqttActionListener mIMqttActionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.e(TAG, "[zys-->onSuccess]");
            if (null != mReceiveHandler) {
                // Removing any queued CONNECTED first leaves at most one of them pending on the
                // receive handler.
                mReceiveHandler.removeMessages(Message.CONNECTED.ordinal());
                mReceiveHandler.obtainMessage(Message.CONNECTED.ordinal()).sendToTarget();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.e(TAG, "[zys-->onFailure]");
            Log.e(TAG, "[zys-->onFailure]" + exception.getMessage());
            // Clearing before sending leaves at most one reconnect pending, due 10000 ms later
            // with the 10-second timeout.
            mHander.removeMessages(WHAT_RECONNECT);
            mHander.sendEmptyMessageDelayed(WHAT_RECONNECT, conOpt.getConnectionTimeout() * 1000L);
        }
    };

    public void setReceiveHandler(Handler handler) {
        mReceiveHandler = handler;
    }

    /**
     * Posted to mHander when subscribing finally fails, so the disconnect runs on that handler's
     * thread.
     */
    Runnable disconnectRun = new Runnable() {
        @Override
        public void run() {
            try {
                disconnect();
                Log.e(TAG, "[zys-->disconnectRun]");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "[zys-->disconnectRun]" + e.getMessage());
            }
        }
    };
}
