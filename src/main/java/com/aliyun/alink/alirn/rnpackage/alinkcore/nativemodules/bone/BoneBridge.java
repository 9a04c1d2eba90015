/*
 * Exposes a React Native native module named RCTBoneBridge that connects JavaScript and
 * BoneBridgeNative in both directions. initialize reads the main executor token from
 * CatalystInstanceImpl by reflection. It then creates an EventEmitter and a JsBridgeAdapter, which
 * BoneBridgeNative uses to emit events and to reach the current activity. JavaScript invokes call,
 * whose arguments are converted and forwarded together with a callback adapter. Native events
 * travel through emit to EventEmitter, which queues them until JavaScript registers its entry
 * function through registerEventEntry and then invokes that function on the BoneEvent JavaScript
 * module.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone;

import android.app.Activity;
import android.text.TextUtils;

import com.aliyun.alink.sdk.alirn.BoneCallbackAdapter;
import com.aliyun.alink.sdk.alirn.ReloadRunnable;
import com.aliyun.alink.sdk.alirn.ArgumentsConverter;
import com.aliyun.alink.sdk.alirn.Logger;
import com.aliyun.alink.sdk.alirn.BoneActivityListener;
import com.aliyun.alink.sdk.alirn.BoneLifecycleListener;
import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.IJSBridge;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ExecutorToken;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BoneBridge extends ReactContextBaseJavaModule {
    /**
     * Module name.
     */
    private static final String MODULE_NAME = "RCTBoneBridge";

    /**
     * Null until initialize succeeds, and null again after onCatalystInstanceDestroy; call skips
     * forwarding while it is null.
     */
    public BoneBridgeNative nativeBridge;

    EventEmitter eventEmitter;

    JsBridgeAdapter jsBridge;

    public BoneBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();

        ReactContext reactContext = getReactApplicationContext();

        //初始化通信扩展
        CatalystInstance catalystInstance = reactContext.getCatalystInstance();
        ExecutorToken token = null;
        // field.get throws when catalystInstance is null or the field is absent; the exception is
        // logged and the token stays null.
        try {
            Field field = CatalystInstanceImpl.class.getDeclaredField("mMainExecutorToken");
            field.setAccessible(true);
            token = (ExecutorToken) field.get(catalystInstance);
        } catch (Exception ex) {
            Logger.error("BoneBridge", "can not get token:" + ex.getMessage());
            ex.printStackTrace();
        }
        // On this early return the emitter, native bridge and adapter stay null. The null checks
        // then make registerEventEntry, emit and setReloadHandler no-ops, and call does not
        // forward.
        if (catalystInstance == null || token == null) {
            Logger.error("BoneBridge", "can not initialize Bone Bridge");
            return;
        }
        eventEmitter = new EventEmitter(catalystInstance, token);
        JsBridgeAdapter adapter = new JsBridgeAdapter();
        // The back-reference is set before BoneBridgeNative receives the adapter, because the
        // adapter's emit and getCurrentActivity dereference bridge.
        adapter.bridge = this;
        nativeBridge = new BoneBridgeNative(reactContext, adapter);
        jsBridge = adapter;

        //register listeners
        reactContext.addActivityEventListener(new BoneActivityListener(this));

        reactContext.addLifecycleEventListener(new BoneLifecycleListener(this));
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        // Dropping the emitter makes later emits no-ops, while jsBridge keeps its reload handler.
        eventEmitter = null;

        if (nativeBridge != null) {
            nativeBridge.destroy();
        }
        nativeBridge = null;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void registerEventEntry(String methodName) {
        if (eventEmitter != null) {
            eventEmitter.registerEntry(methodName);
        }
    }

    @ReactMethod
    public void call(String service, String methodName, final ReadableArray args, final Callback callback) {
        final BoneCallback boneCallback = new BoneCallbackAdapter(this, callback);

        Object[] mArgs = null;
        try {
            // A conversion exception leaves mArgs null, and the check below reports that to
            // JavaScript as failure 4201.
            mArgs = ArgumentsConverter.toObjectArray(args);
        } catch (Exception e) {
            Logger.error("BoneBridge", String.format(Locale.ENGLISH, "failed to parse args, moduleName=%s, methodName=%s, args=%s", service, methodName, args));
            e.printStackTrace();
        }

        if (mArgs == null) {
            boneCallback.failed("4201", "INVOKE_UNKNOW");
            return;
        }
        if (nativeBridge != null) {
            nativeBridge.call(service, methodName, mArgs, boneCallback);
        }
    }

    /**
     * Converts the JSON object to a React map. A null or unconvertible object is sent as an empty
     * map, so the ReadableMap overload always receives a non-null map from this path.
     */
    public void emit(String methodName, JSONObject params) {
        WritableMap rnParams = Arguments.createMap();
        if (params != null) {
            try {
                rnParams = ArgumentsConverter.toWritableMap(params);
            } catch (Exception e) {
                Logger.error("BoneBridge", "emit:can not parse to json : " + params);
                e.printStackTrace();
            }
        }
        emit(methodName, rnParams);
    }

    public void emit(String methodName, ReadableMap params) {
        if (eventEmitter != null) {
            eventEmitter.emit(methodName, params);
        }
    }

    public void setReloadHandler(ReloadHandler reloadHandler) {
        if (jsBridge != null) {
            jsBridge.setReloadHandler(reloadHandler);
        }
    }

    public static class JsBridgeAdapter implements IJSBridge {

        /**
         * Set by BoneBridge.initialize right after construction; the private constructor is
         * reachable only from the enclosing class.
         */
        BoneBridge bridge;

        public ReloadHandler reloadHandler;

        private JsBridgeAdapter() {
        }

        @Override
        public void emit(String methodName, JSONObject params) {
            bridge.emit(methodName, params);
        }

        @Override
        public Activity getCurrentActivity() {
            return bridge.getCurrentActivity();
        }

        @Override
        public void reload() {
            // Without a handler the reload request is dropped; otherwise a ReloadRunnable given
            // this adapter is posted to the UI thread.
            if (reloadHandler == null) {
                return;
            }
            UiThreadUtil.runOnUiThread(new ReloadRunnable(this));
        }

        public void setReloadHandler(ReloadHandler reloadHandler) {
            this.reloadHandler = reloadHandler;
        }
    }

    public interface ReloadHandler {
        void reload();
    }

    /**
     * Holds an event emitted before JavaScript registered its entry function.
     */
    static class PendingEvent {
        String eventName;

        ReadableMap params;

        private PendingEvent() {
        }
    }


    /**
     * RN 事件 {@code Emitter}
     */
    static class EventEmitter {

        /**
         * Turns true on the first valid registerEntry call and is never reset.
         */
        boolean ready = false;

        List<PendingEvent> pendingEvents = new LinkedList<>();

        CatalystInstance catalystInstance;

        ExecutorToken token;

        /**
         * Name of the function on the BoneEvent JavaScript module that receives every event.
         */
        String eventName;

        public EventEmitter(CatalystInstance catalystInstance, ExecutorToken token) {
            this.catalystInstance = catalystInstance;
            this.token = token;
        }

        void registerEntry(String methodName) {
            if (TextUtils.isEmpty(methodName)) {
                Logger.error("BoneBridge", "invalid methodName");
                return;
            }
            // Only the first registration counts; later names are rejected with an error log.
            if (ready) {
                Logger.error("BoneBridge", "BoneEventEmitter has been initialized");
                return;
            }

            // ready is set before the replay, so each queued event is sent directly instead of
            // being queued again; events go out in the order they arrived.
            ready = true;
            eventName = methodName;
            if (pendingEvents.isEmpty()) {
                return;
            }
            for (PendingEvent event : pendingEvents) {
                emit(event.eventName, event.params);
            }
        }

        void emit(String name, ReadableMap params) {
            if (!ready) {
                PendingEvent pendingEvent = new PendingEvent();
                pendingEvent.eventName = name;
                pendingEvent.params = params;
                pendingEvents.add(pendingEvent);
                return;
            }

            WritableNativeArray nativeArray;
            // With null params the argument array is empty, so the event name is not sent either.
            if (params != null) {
                nativeArray = Arguments.fromJavaArgs(new Object[]{name, params});
            } else {
                nativeArray = new WritableNativeArray();
            }
            // For example, after registerEntry("onEvent"), emit("x", {a:1}) calls
            // BoneEvent.onEvent("x", {a:1}) in JavaScript.
            catalystInstance.callFunction(token, "BoneEvent", eventName, nativeArray);
        }
    }
}
