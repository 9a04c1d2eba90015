/*
 * Exposes a React Native module named "KeyEvent" that lets JS opt in to hardware key codes.
 * registerKey and unregisterKey record each code's flag in a SparseArray. onKeyDown and onKeyUp,
 * called from Java with a key event, forward the event of any registered code to JS as an
 * "onKeyEvent" device event and return true to mark it handled. The flags exist only between
 * initialize and onCatalystInstanceDestroy.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent;

import android.util.SparseArray;
import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

import javax.annotation.Nullable;

public class KeyEventModule extends ReactContextBaseJavaModule {

    /**
     * Maps key code to a registered flag; a code never seen reads as false, the same as one
     * unregistered.
     */
    SparseArray<Boolean> keyStates;

    public KeyEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KeyEvent";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Exports the event name as EventName so JS can subscribe; it must match the string passed
        // to emit in emitKeyEvent.
        return MapBuilder.<String, Object>of(
                "EventName", "onKeyEvent"
        );
    }

    @Override
    public void initialize() {
        super.initialize();
        keyStates = new SparseArray<>();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        keyStates.clear();
        // After teardown the map is null, and the null checks in onKeyDown and onKeyUp then report
        // every key as unhandled.
        keyStates = null;
    }

    @ReactMethod
    public void registerKey(int keyCode) {
        keyStates.put(keyCode, true);
    }

    @ReactMethod
    public void unregisterKey(int keyCode) {
        // Stores false instead of removing the entry; get then yields false just as for a
        // never-registered code.
        keyStates.put(keyCode, false);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a code whose flag is true is sent to JS; any other returns false so the event is
        // reported as not handled.
        if (keyStates != null && keyStates.get(keyCode, false)) {
            emitKeyEvent(keyCode, event);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same check as onKeyDown; JS tells presses from releases by the eventAction field.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyStates != null && keyStates.get(keyCode, false)) {
            emitKeyEvent(keyCode, event);
            return true;
        }
        else {
            return false;
        }
    }

    void emitKeyEvent(int keyCode, KeyEvent event) {
        ReactContext reactContext = getReactApplicationContext();
        if (reactContext == null) {
            return;
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (emitter != null) {
            WritableMap params = Arguments.createMap();
            params.putInt("keyCode", keyCode);
            // The action is KeyEvent.ACTION_DOWN (0) for onKeyDown and ACTION_UP (1) for onKeyUp.
            params.putInt("eventAction", event.getAction());
            emitter.emit("onKeyEvent", params);
        }
    }
}
