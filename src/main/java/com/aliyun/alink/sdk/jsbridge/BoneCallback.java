package com.aliyun.alink.sdk.jsbridge;

import org.json.JSONObject;

/**
 * Answer of a plug-in method to its JS caller.
 */
public interface BoneCallback {
    void success(JSONObject result);

    /**
     * The code is a string; the bridge itself answers its own failures with "4201".
     */
    void failed(String code, String msg);
}
