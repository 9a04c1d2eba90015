/*
 * Wraps HTTP calls to a chatbot and device-control service behind one process-wide instance that
 * holds the application context, an endpoint URL read from resources and an API key. Most request
 * methods read the device uid from ARSUtil and build a JSON string or a form body carrying the key
 * and uid. They then hand it to a new HttpUtils along with an optional callback and a
 * PostTypeMessage tag, and return whatever the post returns. Device binding calls send form bodies
 * through sendBindPost to paths under TokenManager.url, while the rest post JSON. setmApiKey has
 * to run before any request, because the key starts out unset.
 */
package com.demo.sisyphus.hellorobot.manager;

import android.content.Context;

import com.demo.sisyphus.hellorobot.R;
import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.Util.HttpUtils;
import com.demo.sisyphus.hellorobot.callback.AsyncPostCallback;
import com.demo.sisyphus.hellorobot.model.MessageEven;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TulingManager {
    /**
     * Stays null until setmApiKey runs, and no request method here checks it before using it.
     */
    private String mApiKey;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static TulingManager mInstance;
    private final Context mContext;
    private final String mUrl;

    public String getApiKey() {
        return mApiKey;
    }

    public String getUrl() {
        return mUrl;
    }

    Context getContext() {
        return mContext;
    }

    private TulingManager(Context context) {
        // The instance outlives any single screen, so it keeps the application context rather than
        // whatever context was passed in.
        mContext = context.getApplicationContext();
        mUrl = mContext.getString(R.string.tuling_api);                                     //用户的调用地址

    }

    /**
     * true picks the test key resource and false picks the normal one; calling it again replaces
     * the key for every later request.
     */
    public void setmApiKey(boolean isTest) {
        if(isTest){
            mApiKey = mContext.getString(R.string.tuling_apikey_test);                          //key值为测试时使用的，到时换成自己申请的就可以使用了
        }else{
            mApiKey = mContext.getString(R.string.tuling_apikey);
        }


    }

    /**
     * The tag passed with each post names which kind of request it was; several methods share a
     * tag, for example AUDIOOPERATESTATE.
     */
    public enum PostTypeMessage {
        DATA,
        AUDIOOPERATESTATE,
        AUDIOREQUESTEX,

        TOPICCLIENTID,
        NOTIFYSTATUS,
        AUDIOSTATE,
        AUDIOMESSAGE,

        BINDDEVICESTATUS,
        BINDDEVICE,
        UNBINDDEVICE,;

        /**
         * Maps a stored ordinal back to its constant, so reordering the constants changes what old
         * numbers mean. With ten constants, 0 gives DATA, 9 gives UNBINDDEVICE, and 10 or -1 gives
         * null.
         */
        public static PostTypeMessage valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                return null;
            }
            return values()[ordinal];
        }
    }

    public String getLoginUrl() {
        String uid = ARSUtil.getInstatnce(mContext).getTuling_web_id();
        return "http://iot-ai.tuling123.com/jump/app/source" + "?apiKey=" + mApiKey + "&uid=" + uid + "&client=android";

    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static TulingManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new TulingManager(context);
        return mInstance;
    }
    /**
     * JSONObject.quote escapes the user text, so input such as hi "x" becomes "hi \"x\"" and the
     * inner JSON stays valid. That inner JSON is then stored as a plain string value under
     * TokenManager.DATA next to the key and a millisecond timestamp, so it travels as an encoded
     * string. No callback is passed.
     */
    public String setData(String text) throws Exception { //返回文本消息
        String data = "{\"content\":[{\"data\":" + JSONObject.quote(text) + "}],\"userInfo\":{\"uniqueId\":\""
                + ARSUtil.getInstatnce(mContext).getUid(mContext) + "\"}}";
        //请求json
        String timestamp = String.valueOf(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            json.put(TokenManager.KEY, mApiKey);
            json.put(TokenManager.TIMESTAMP, timestamp);
            json.put(TokenManager.DATA,data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpUtils().sendPost(mUrl, json.toString(), null, PostTypeMessage.DATA);
    }


    /**
     * JsonRequest builds the whole body here; this method only supplies the uid and the key.
     */
    public String setAudioOperateState(String message, int appStateCode, int operateState, AsyncPostCallback<String, Exception> listener) throws Exception { //返回播放音乐
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        String data = JsonRequest.setAudioOperateState(message, mApiKey, uid, appStateCode, operateState);
        return new HttpUtils().sendPost(mUrl, data, listener, PostTypeMessage.AUDIOOPERATESTATE);
    }

    /**
     * Shares the AUDIOOPERATESTATE tag with setAudioOperateState, so the tag alone does not tell
     * these two responses apart.
     */
    public String textChangeTts(String message, AsyncPostCallback<String, Exception> listener) throws Exception { //将文字变为返回语音
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        String data = JsonRequest.settextToTts(message, mApiKey, uid);
        return new HttpUtils().sendPost(mUrl, data, listener, PostTypeMessage.AUDIOOPERATESTATE);
    }

    /**
     * Posts one chunk of audio data together with its index, and declares only IOException.
     */
    public String sendAudioRequestEx(String audioData, long index, AsyncPostCallback<String, Exception> listener) throws IOException {//发送语音消息

        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        String data = JsonRequest.sendAudioRequestEx(mApiKey, uid, audioData, index);
        return new HttpUtils().sendPost(mUrl, data, listener, PostTypeMessage.AUDIOREQUESTEX);
    }

    /**
     * Uses the same base address as getLoginUrl, but takes the uid from getUid instead of the web
     * id.
     */
    public String setControll() throws Exception { //跳转到图灵Ai控制端
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        String data = "http://iot-ai.tuling123.com/jump/app/source" + "?apiKey=" + mApiKey + "&uid=" + uid + "&client=android";
        return new HttpUtils().sendPost(data);
    }


    /**
     * The uid fills both the uid and deviceId fields, so the device is identified by the same
     * value as the user.
     */
    public String setBindDeviceStatus(AsyncPostCallback<String, Exception> listener) throws Exception {//查看设备绑定状态
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        FormBody requestBody = new FormBody.Builder()
                .add("apiKey", mApiKey)
                .add("uid", uid)
                .add("deviceId", uid)
                .build();
        return new HttpUtils().sendBindPost(TokenManager.url + TokenManager.BUND_DEVICE_STATUS, requestBody, listener, PostTypeMessage.BINDDEVICESTATUS);
    }

    /**
     * Same fields as the status query plus a fixed name and image address.
     */
    public String setBindDevice(AsyncPostCallback<String, Exception> listener) throws Exception {//绑定设备
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        FormBody requestBody = new FormBody.Builder()
                .add("apiKey", mApiKey)
                .add("uid", uid)
                .add("deviceId", uid)
                .add("name", "123456")
                .add("imageUrl", "http://turing-appstore.oss-cn-beijing.aliyuncs.com/cdn/pic/88.jpg")
                .build();
        return new HttpUtils().sendBindPost(TokenManager.url + TokenManager.BUND_DEVICE, requestBody, listener, PostTypeMessage.BINDDEVICE);
    }


    public String setUnBindDevice(AsyncPostCallback<String, Exception> listener) throws Exception {//解绑设备
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        FormBody requestBody = new FormBody.Builder()
                .add("apiKey", mApiKey)
                .add("uid", uid)
                .add("deviceId", uid)
                .build();
        return new HttpUtils().sendBindPost(TokenManager.url + TokenManager.UNBUND_DEVICE, requestBody, listener, PostTypeMessage.UNBINDDEVICE);
    }

    /**
     * The response to this request carries the MQTT topic information, tagged TOPICCLIENTID for
     * the callback.
     */
    public String getTopicClientId(AsyncPostCallback<String, Exception> listener) throws Exception { //获得mqtt主题
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", mApiKey);
            json.put("deviceId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpUtils().sendPost(TokenManager.url + TokenManager.TOPIC_CLIENTID, json.toString(), listener, PostTypeMessage.TOPICCLIENTID);

    }

    /**
     * The caller supplies the tag, which lets setAudioState reuse this request while tagging it
     * AUDIOSTATE. status is nested as a JSON object, not as a string.
     */
    public String setNotifyStatus(int type, JSONObject status, AsyncPostCallback<String, Exception> listener, PostTypeMessage postTypeMessage) throws Exception { //操作消息
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", mApiKey);
            json.put("deviceId", uid);
            json.put("type", type);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpUtils().sendPost(TokenManager.url + TokenManager.NOTIFY_STATUS, json.toString(), listener, postTypeMessage);

    }

    /**
     * Builds {play, title, mediaId} from the message and sends it as type 1. Unlike the other
     * methods, puts here are not wrapped in a try, so a JSONException propagates to the caller.
     */
    public String setAudioState(MessageEven messageEven, int status, AsyncPostCallback<String, Exception> listener) throws Exception { //音乐的播放状态修改

        JSONObject status1 = new JSONObject();
        status1.put("play", status);
        status1.put("title", messageEven.getMessage().getArg());
        status1.put("mediaId", messageEven.getMessage().getMediaId());
        return setNotifyStatus(1, status1, listener, PostTypeMessage.AUDIOSTATE);

    }


    public String uploadFile(File file) throws Exception { //上传文件
        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", mApiKey);
            json.put("speech", file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpUtils().sendPost(mUrl, json.toString(), null, null);
    }

    public String sendMessage(int type) throws Exception { //发送音频消息

        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", mApiKey);
            json.put("type", type);
            json.put("toUsers", " \"toUsers\":[\n" +
                    "        \"to_user_id_1\",\n" +
                    "        \"to_user_id_2\",\n" +
                    "        \"to_user_id_3\"\n" +
                    "    ]");
            JSONObject message = new JSONObject();
            message.put("mediaId", "\"先使用文件上传接口获取mediaId\"");
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new HttpUtils().sendPost(mUrl, json.toString(), null, null);
    }
    /**
     * Sends type and deviceId to the audio resources path, and the reply is tagged AUDIOMESSAGE.
     */
    public String getAudioMessage(int type,AsyncPostCallback<String, Exception> listener) throws Exception{//获取智能家居音频列表
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        JSONObject json = new JSONObject();
        try{
            json.put("apiKey", mApiKey);
            json.put("type", type);
            json.put("deviceId", uid);

        }catch (JSONException e){
            e.printStackTrace();
        }
        return  new HttpUtils().sendPost(TokenManager.url + TokenManager.AUDIO_RESOURCES,json.toString(),listener,PostTypeMessage.AUDIOMESSAGE);
    }

    public String getCollectAudio(int id) throws Exception{//收藏/取消收藏音频文件接口
        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("apiKey", mApiKey);
            json.put("deviceId", uid);
            json.put("id",123);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpUtils().sendPost(mUrl, json.toString(), null, null);
    }

    public String getMessage(int type) throws Exception{

        String uid = ARSUtil.getInstatnce(mContext).getUid(mContext);
        JSONObject json = new JSONObject();
        try {

            json.put("apiKey", mApiKey);
            json.put("deviceId", uid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new HttpUtils().sendPost(mUrl, json.toString(), null, null);


    }



}
