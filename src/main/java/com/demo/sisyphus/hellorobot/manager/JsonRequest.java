/*
 * Builds JSON request bodies as strings for three kinds of call: an audio chunk, an audio
 * operate-state report and a text message. Each public method assembles nested JSONObjects bottom
 * up through the private helpers, then getJSONObject wraps the result as the data member beside
 * the app key and a fresh timestamp, so every body shares the same outer envelope. The methods
 * hold no state; the only outside value read is Cts.identify, taken at call time.
 */
package com.demo.sisyphus.hellorobot.manager;

import android.support.annotation.NonNull;

import com.demo.sisyphus.hellorobot.Util.Cts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {

    /**
     * Produces {key, timestamp, data:{content:[{data, type:2, message:{...}}],
     * userInfo:{uniqueId}}}; the audio payload is stored as the string given, and index is copied
     * into message unchanged.
     */
    public static String sendAudioRequestEx(String appkey, String deviceId, String data, long index) {
        JSONObject jsonMessage = null;
        try {
            JSONObject jsonObject_array = getJSONObject_array(data, getJSONObject_message(index));
            JSONArray jsonArray_content = getJSONArray_content(jsonObject_array);
            JSONObject jsonObject_userinfo = getJSONObject_userinfo(deviceId);
            JSONObject jsonObject_data = getJSONObject_data(jsonObject_userinfo, jsonArray_content);
            return getJSONObject(appkey, jsonObject_data).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonMessage.toString();
    }

    @NonNull
    private static JSONObject getJSONObject(String appkey, JSONObject jsonObject_data) throws JSONException {
        JSONObject jsonMessage;
        jsonMessage = new JSONObject();
        jsonMessage.put(TokenManager.KEY, appkey);
        jsonMessage.put(TokenManager.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        jsonMessage.put(TokenManager.DATA, jsonObject_data);
        return jsonMessage;
    }

    @NonNull
    private static JSONObject getJSONObject_data(JSONObject jsonObject_userinfo, JSONArray jsonArray_content) throws JSONException {
        JSONObject jsonObject_data;
        jsonObject_data = new JSONObject();
        jsonObject_data.put("content", jsonArray_content);
        jsonObject_data.put("userInfo", jsonObject_userinfo);
        return jsonObject_data;
    }

    @NonNull
    private static JSONArray getJSONArray_content(JSONObject jsonObject_array) {
        JSONArray jsonArray_content = new JSONArray();
        jsonArray_content.put(jsonObject_array);
        return jsonArray_content;
    }

    @NonNull
    private static JSONObject getJSONObject_array(String data, JSONObject jsonObject_message) throws JSONException {
        JSONObject jsonObject_array = new JSONObject();
        jsonObject_array.put("data", data);
        jsonObject_array.put("type", 2);
        jsonObject_array.put("message", jsonObject_message);
        return jsonObject_array;
    }

    @NonNull
    private static JSONObject getJSONObject_message(long index) throws JSONException {
        JSONObject jsonObject_message = new JSONObject();
        jsonObject_message.put("realTime", 1);
        jsonObject_message.put("index", index);
        jsonObject_message.put("identify", Cts.identify);
        jsonObject_message.put("asrFormat", 0);
        jsonObject_message.put("asr_lan", 0);
        return jsonObject_message;
    }

    @NonNull
    private static JSONObject getJSONObject_userinfo(String deviceId) throws JSONException {
        JSONObject jsonObject_userinfo = new JSONObject();
        jsonObject_userinfo.put("uniqueId", deviceId);
        return jsonObject_userinfo;
    }

    /**
     * Produces {key, timestamp, data:{content:[{data}], userInfo:{uniqueId},
     * clientInfo:{appState:{code, operateState}}}}; unlike an audio chunk, the content item
     * carries only data, with no type or message.
     */
    public static String setAudioOperateState(String data, String appkey, String deviceId, int appStateCode, int operateState) {
        JSONObject jsonMessage = null;
        try {
            JSONObject jsonObject_data = getJSONObject_arraydata(data);
            JSONArray jsonArray_content = getJSONArray_content(jsonObject_data);
            JSONObject jsonObject_userinfo = getJSONObject_userinfo(deviceId);
            JSONObject jsonObject_clientInfo = getJSONObject_clientInfo(appStateCode, operateState);
            JSONObject jsonObject_Data = getJSONObject_Data(jsonObject_userinfo, jsonArray_content, jsonObject_clientInfo);
            return getJSONObject(appkey, jsonObject_Data).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonMessage.toString();
    }

    @NonNull
    private static JSONObject getJSONObject_Data(JSONObject jsonObject_userinfo, JSONArray jsonArray_content, JSONObject jsonObject_clientInfo) throws JSONException {
        JSONObject jsonObject_Data;
        jsonObject_Data = new JSONObject();
        jsonObject_Data.put("content", jsonArray_content);
        jsonObject_Data.put("userInfo", jsonObject_userinfo);
        jsonObject_Data.put("clientInfo", jsonObject_clientInfo);
        return jsonObject_Data;
    }

    /**
     * Both ints are nested one level down under appState and passed through without range checks.
     */
    private static JSONObject getJSONObject_clientInfo(int appStateCode, int operateState) throws JSONException {
        JSONObject jsonObject_clientInfo = new JSONObject();
        JSONObject jsonObject_appState = new JSONObject();
        jsonObject_appState.put("code", appStateCode);
        jsonObject_appState.put("operateState", operateState);
        jsonObject_clientInfo.put("appState", jsonObject_appState);
        return jsonObject_clientInfo;
    }

    private static JSONObject getJSONObject_arraydata(String arraydata) throws JSONException {
        JSONObject jsonObject_data = new JSONObject();
        jsonObject_data.put("data", arraydata);
        return jsonObject_data;
    }

    /**
     * Builds content and userInfo directly on the object that later becomes data, then wraps it in
     * the envelope; userInfo here also carries a fixed one-element useCodes array beside uniqueId.
     */
    public static String settextToTts(String tts, String appkey, String deviceId) {

        JSONObject jsonMessage = null;
        try {
            jsonMessage = new JSONObject();
            JSONArray jsonArray_content = new JSONArray();
            JSONObject jsonObject_array = new JSONObject();
            jsonObject_array.put("data", tts);
            jsonArray_content.put(jsonObject_array);
            jsonMessage.put("content", jsonArray_content);
            JSONObject jsonObject_userinfo = new JSONObject();
            JSONArray arr = new JSONArray();
            arr.put(50101);
            jsonObject_userinfo.put("uniqueId", deviceId);
            jsonObject_userinfo.put("useCodes", arr);
            jsonMessage.put("userInfo", jsonObject_userinfo);

            // The reassignment replaces the inner object with the envelope that contains it.
            jsonMessage = getJSONObject(appkey, jsonMessage);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonMessage = null;
        }
        return jsonMessage.toString();
    }
}
