/*
 * Adapts a plug-in's BoneCallback to a React Native Callback, converting a JSONObject result into
 * a WritableMap through ArgumentsConverter.
 */
package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

/**
 * Answers a plug-in call to the JS callback, error first: success as (null, result), failure as
 * ({code, message}).
 */
public class BoneCallbackAdapter implements BoneCallback {

    final BoneBridge bridge;
    final Callback callback;

    public BoneCallbackAdapter(BoneBridge bridge, Callback callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public void success(JSONObject result) {
        // A null result, or one that fails to convert, still reaches JS as a success, with null as
        // the second argument.
        WritableMap map = null;
        if (result != null) {
            try {
                map = ArgumentsConverter.toWritableMap(result);
            } catch (Exception e) {
                Logger.error("BoneCallbackAdapter", "can not parse result: " + result);
            }
        }
        // A React Native callback may be invoked only once, so success and failed must not both
        // fire for one call.
        callback.invoke(null, map);
    }

    @Override
    public void failed(String code, String msg) {
        WritableMap error = Arguments.createMap();
        error.putString("code", code);
        error.putString("message", msg);
        callback.invoke(error);
    }
}
