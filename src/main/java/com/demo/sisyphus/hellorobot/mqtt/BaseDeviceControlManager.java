/*
 * Acts as an Observable that turns MQTT login payloads into ChangeObject notifications for
 * registered observers, and computes a per-device id. init stores the context and androidId.
 * subscribeLogin and unsubscribeLogin format that id into the login topic and pass it to
 * MqttClientManager, so init must run first. Incoming payloads go through dealMsgLogin to
 * sendMqttMessage, which wraps them with a MqttMessgae ordinal. getUniqueId is static and hashes
 * the uid joined with the hardware serial.
 */
package com.demo.sisyphus.hellorobot.mqtt;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.demo.sisyphus.hellorobot.Util.ARSUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Observable;

public class BaseDeviceControlManager extends Observable {

    private static final String TAG = BaseDeviceControlManager.class.getSimpleName();
    private String androidId;
    private static BaseDeviceControlManager instance;
    /**
     * Interval in milliseconds, which is 22 seconds.
     */
    private static final int LOOP_CHECK_DEVICE_ONLINE_TIME = 22000;             //每隔22秒检测一次是否有设备在线
    /**
     * %s receives androidId, for example a device id "abc" yields the topic with "abc" between
     * login/ and /data.
     */
    private static final String FMD_DOWNLOAD_LOGIN = "/quavidex/smarthome/login/%s/data/download";   //协议的接收主题，详见mqtt协议
    private HashSet<String> mOnLineDevices = new HashSet<String>();
    private HashSet<String> mReallyOnLineDevices = new HashSet<>();

    private Context context;
    /**
     * Only set and cleared by the two loop methods; nothing shown reads it.
     */
    private boolean loopStartFlag = false;


    /**
     * If androidId is null, String.format later puts the text "null" into the topic.
     */
    protected void init(Context context, String androidId){
        this.context = context;
        this.androidId = androidId;

    }

    /**
     * The raw payload string becomes the obj of a LOGIN notification.
     */
    private void dealMsgLogin(String msg) {         //处理接收到的消息
        Log.e(TAG, "payload:" + msg);
        sendMqttMessage(MqttMessgae.LOGIN, msg);

    }

    /**
     * The 17 is the length of "/quavidex/smarthome/", so the result is the segment after that prefix.
     * For "/quavidex/smarthome/lamp/x" it returns "lamp". Without the prefix, indexOf gives -1 and
     * start becomes 16; without a later '/', substring throws.
     */
    private String pickUpDeviceTypeStringFromTopic(String topic) {
        int start = topic.indexOf("/quavidex/smarthome/") + 17;
        return topic.substring(start, topic.indexOf("/", start));
    }

    private void loopCheckDeviceOnLineLists() {
        if (!loopStartFlag) {
            loopStartFlag = true;
        }

    }

    private void stopLoopCheckDeviceOnLineLists() {

        loopStartFlag = false;
    }


    private void subscribeLogin() { //接收登陆信息监听
        // The subscribe call passes no listener, so its success or failure is not reported here.
        String topic = String.format(FMD_DOWNLOAD_LOGIN, androidId);
        MqttClientManager.getInstance().subscribe(topic, null);

    }


    private void unsubscribeLogin() { //取消接收登陆信息监听
        String topic = String.format(FMD_DOWNLOAD_LOGIN, androidId);
        MqttClientManager.getInstance().unsubscribe(topic);

    }


    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, and it clears
     * the flag afterwards, so each call sets it again. Observers get the ordinal in type and can
     * recover the enum with MqttMessgae.valueOf(int).
     */
    private void sendMqttMessage(MqttMessgae key, Object obj) { //发送

        setChanged();
        ChangeObject changeObject = new ChangeObject();
        changeObject.type = key.ordinal();
        changeObject.obj = obj;
        notifyObservers(changeObject);
    }

    /**
     * If MD5 is unavailable, the unhashed uid-plus-serial string is returned instead, so the
     * result is not always 32 characters.
     */
    public static String getUniqueId(Context context) { //获得设备的唯一ID--每个设备的uniqueId都是不一样的
        String id = ARSUtil.getInstatnce(context).getUid(context) + android.os.Build.SERIAL; //唯一id这里是获得TuringId加上机器码生成的
        String uniqueId = id;
        try {
            uniqueId = toMD5(id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return uniqueId;
    }

    private static String toMD5(String input) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
        // input.
        byte[] bytes = digest.digest(input.getBytes());
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0 to 255 instead of a negative int, so byte -1 becomes "ff" rather
            // than "ffffffff".
            int b = 0xff & bytes[i];
            String hex = Integer.toHexString(b);
            // Single-digit values get a leading zero, for example byte 10 gives "a" and becomes
            // "0a", which keeps the output at two hex digits per byte.
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);

        }
        return sb.toString();
    }


    /**
     * Only type is written to and read from a Parcel; obj is not, so an instance rebuilt by
     * CREATOR has obj null.
     */
    public static class ChangeObject implements Parcelable {

        public int type;
        public Object obj;

        public ChangeObject() {

        }

        protected ChangeObject(Parcel in) {
            type = in.readInt();
        }

        public static final Creator<ChangeObject> CREATOR = new Creator<ChangeObject>() {
            @Override
            public ChangeObject createFromParcel(Parcel in) {
                return new ChangeObject(in);
            }

            @Override
            public ChangeObject[] newArray(int size) {
                return new ChangeObject[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
        }
    }


    /**
     * Ordinals of these constants are what ChangeObject.type carries, so reordering them changes
     * the meaning of sent values.
     */
    public enum MqttMessgae {
        DEVICE_HEARTBEAT,               // 设备心跳包
        DEVICE_NUMBER_CHANGE,           // 设备数目发生变化
        DEVICE_STATE_CHANGE,            // 设备状态发生变化
        DEVICE_OFFLINE_LIST,            // 设备离线列表
        LOGIN, //登陆信息
        ;

        /**
         * Cached once, because values() returns a new array on each call.
         */
        private static final MqttMessgae[] values = MqttMessgae.values();

        public static MqttMessgae valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values.length) {
                return null;
            }
            return values[ordinal];
        }

    }

    interface OnSubscribeListener {
        void onSuccess();

        void onFailure();
    }

    public interface OnPublishListener {
        void onSuccess();

        void onFailure();
    }


}
