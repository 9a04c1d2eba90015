package com.aliyun.alink.sdk.jsbridge;

import android.app.Activity;

import org.json.JSONObject;

/**
 * What a plug-in sees of the JS side: events to JS, the hosting Activity and a reload of the page.
 */
public interface IJSBridge {
    void emit(String eventName, JSONObject params);

    Activity getCurrentActivity();

    void reload();
}
