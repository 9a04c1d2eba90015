/*
 * Exposes device-watch operations to a JS bridge and forwards matching downstream push messages
 * back to it as bridge events. Exported methods first check that onInitialize has created the
 * DeviceBusiness, then edit its watched UUID set or start and stop watching, and always answer
 * through the BoneCallback. Incoming pushes pass through DownstreamListener.filter, which drops
 * everything while paused and admits only a fixed set of method names. Admitted messages go to
 * handleDownstreamMessage, which parses and normalizes them before emitting. The paused flag
 * follows the host lifecycle, and watching mirrors the last start or stop call.
 */
package com.aliyun.alink.sdk.bone.plugins.devicewatcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.downstream.DeviceBusiness;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.IJSBridge;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bone设备监听插件
 */
public class BoneDeviceWatcher extends BaseBonePlugin {
    public static final String API_NAME = "BoneDeviceWatcher";

    /**
     * Starts true, so no push is admitted between onInitialize and the first onResume; filter
     * reads it on every message.
     */
    boolean paused = true;
    /**
     * Set only by startDeviceWatching and stopDeviceWatching; isWatch reports this flag rather
     * than asking DeviceBusiness.
     */
    boolean watching = false;

    /**
     * Null until onInitialize, and every exported method fails with 4801 while it is still null.
     */
    DeviceBusiness deviceBusiness = null;

    @MethodExported
    public void addUUIDs(JSONArray array, BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        if (array == null || array.length() == 0) {
            callback.failed("4502", "uuid is empty");
            return;
        }

        // optString turns each element into text, so a number 123 is watched as "123".
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0, size = array.length(); i < size; i++) {
            list.add(array.optString(i));
        }
        deviceBusiness.watch(list);

        // The first add starts watching implicitly, while removing UUIDs never stops it.
        if (!watching) {
            startDeviceWatching();
        }
        callback.success(new JSONObject());
    }

    @MethodExported
    public void removeUUIDs(JSONArray array, BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        if (array == null || array.length() == 0) {
            callback.failed("4502", "uuid is empty");
            return;
        }

        List<String> list = new ArrayList<>(array.length());
        for (int i = 0, size = array.length(); i < size; i++) {
            list.add(array.optString(i));
        }

        // The watching flag is left as it is, even if this empties the watched set.
        deviceBusiness.unwatch(list);
        callback.success(new JSONObject());
    }

    @MethodExported
    public void removeAllUUID(BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        deviceBusiness.unwatchAll();
        callback.success(new JSONObject());
    }

    @MethodExported
    public void hasUUID(String uuid, BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }
        if (TextUtils.isEmpty(uuid)) {
            callback.failed("4501", "empty uuid");
            return;
        }
        boolean watched = deviceBusiness.isWatched(uuid);
        JSONObject object = new JSONObject();
        try {
            object.put("result", watched);
        } catch (Exception e) {

        }
        callback.success(object);
    }

    @MethodExported
    public void isWatch(BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("result", watching);
        } catch (Exception e) {

        }
        callback.success(object);
    }

    @MethodExported
    public void startWatch(BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        // Called without checking watching, so each startWatch call reaches
        // DeviceBusiness.startWatching again.
        startDeviceWatching();

        callback.success(new JSONObject());
    }

    @MethodExported
    public void stopWatch(BoneCallback callback) {
        if (deviceBusiness == null) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        stopDeviceWatching();

        callback.success(new JSONObject());
    }

    @Override
    public void onInitialize(Context context, IJSBridge bridge) {
        super.onInitialize(context, bridge);
        deviceBusiness = new DeviceBusiness();
        // The listener is registered at once, but its filter rejects messages until onResume
        // clears paused.
        deviceBusiness.setDownstreamListener(new DownstreamListener(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Tears down in order: stop watching, detach the listener so no more pushes reach
        // handleDownstreamMessage, clear the watch set, then release DeviceBusiness.
        deviceBusiness.stopWatching(1);
        deviceBusiness.setDownstreamListener(null, false);
        deviceBusiness.unwatchAll();
        deviceBusiness.destroy();
    }

    void startDeviceWatching() {
        watching = true;
        deviceBusiness.startWatching(1);
    }

    void stopDeviceWatching() {
        watching = false;
        deviceBusiness.stopWatching(1);
    }

    class DownstreamListener implements IOnPushListener {
        private DownstreamListener() {
        }

        @Override
        public void onCommand(String messageString) {
            handleDownstreamMessage(messageString);
        }

        @Override
        public boolean filter(String msg) {
            // While paused every message is rejected, so pushes arriving in the background are
            // dropped rather than queued.
            if (paused) {
                return false;
            }

            // Matching ignores case, so "DeviceStatusChange" passes too; any other name is
            // rejected.
            return "attachSubDevice".equalsIgnoreCase(msg)
                    || "detachSubDevice".equalsIgnoreCase(msg)
                    || "deviceStatusChange".equalsIgnoreCase(msg)
                    || "deviceStatusChangeArray".equalsIgnoreCase(msg)
                    || "open.callback.unify.deviceStatusChange".equalsIgnoreCase(msg);
        }
    }

    /**
     * Parses the push, maps both status-change variants onto the single event name
     * deviceStatusChange, and emits through jsBridge. Unparseable JSON or a missing method key is
     * logged and the message is dropped.
     */
    protected void handleDownstreamMessage(String messageString) {
        JSONObject messageJSON = null;
        String method = "";
        try {
            messageJSON = new JSONObject(messageString);
            method = messageJSON.getString("method");
        } catch (Exception e) {
            messageJSON = null;
            method = "";
            Log.e(API_NAME, "handleMessage()", e);
        }

        if (messageJSON == null) {
            return;
        }

        // 兼容设备狀態变化兼容老的，又兼容新的
        String eventName = method;
        // Only eventName is renamed; method keeps the array name, so the later check on method
        // still routes this case to the per-device loop.
        if ("deviceStatusChangeArray".equalsIgnoreCase(method)) {
            eventName = "deviceStatusChange";
        }

        if ("open.callback.unify.deviceStatusChange".equalsIgnoreCase(eventName)) {
            eventName = "deviceStatusChange";

            try {
                // Flattens params.data into params: {"uuid":"a","data":{"status":1}} is emitted as
                // {"uuid":"a","status":1}. A key in data overwrites a same-named key in params. If
                // params is absent, the exception is logged and emission below still runs.
                JSONObject params = messageJSON.optJSONObject("params");
                JSONObject data = params.optJSONObject("data");
                if (data != null) {
                    params.remove("data");
                    Iterator ii = data.keys();
                    while (ii.hasNext()) {
                        String key = (String) ii.next();
                        params.put(key, data.get(key));
                    }
                }
            } catch (Exception e) {
                Log.e(API_NAME, "onDownStreamMessage", e);
            }
        }

        // Every method except deviceStatusChangeArray emits its params object once, under
        // eventName, and returns.
        if (!"deviceStatusChangeArray".equalsIgnoreCase(method)) {
            try {
                JSONObject params = messageJSON.optJSONObject("params");
                jsBridge.emit(eventName, params);
            } catch (Exception e) {
                Log.e(API_NAME, "onDownStreamMessage", e);
            }

            return;
        }

        // 处理设备状态改变
        try {
            // getJSONArray throws when params is not an array, which lands in the catch and emits
            // nothing.
            JSONArray array = messageJSON.getJSONArray("params");
            if (array == null || array.length() <= 0) {
                return;
            }
            // Walks from the last element to the first, so events go out in reverse array order,
            // and only entries whose uuid is watched are emitted, each as its own event. An
            // element without uuid throws and skips all remaining elements.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = array.optJSONObject(i);
                String uuid = jsonObject.getString("uuid");
                if (deviceBusiness.isWatched(uuid)) {
                    jsBridge.emit(eventName, jsonObject);
                }
            }
        } catch (Exception e) {
            Log.e(API_NAME, "onDownstreamDeviceStatusChangeArray", e);
        }
    }

}
