/*
 * Exposes an open method to JS pages through the bridge, plus isValidURL. open copies a JSON
 * parameter object into a Bundle and navigates through ARouter. When config.isReceivedResult is
 * true, open starts the page for a result under REQUEST_CODE_BONEROUTER and reports success at
 * once. The returned Intent extras come back later in onActivityResult, converted to JSON and
 * emitted as the "BoneReceivedResult" event.
 */
package com.aliyun.alink.sdk.bone.plugins.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.sdk.bone.plugins.BundleJsonConverter;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转插件
 */
public class BoneRTCRouter extends BaseBonePlugin {

    /**
     * 跳转请求码
     */
    public static final int REQUEST_CODE_BONEROUTER = 1001;
    /**
     * 插件名
     */
    public static final String NAME = "BoneRCTRouter";

    /**
     * 打开页面 openURL
     *
     * @param url       跳转的url
     * @param params    跳转url所需要的参数
     * @param config    跳转时的参数配置
     * /.config JsonObject
     * /.config.isReceivedResult Boolean 是否期望接收返回数据
     */
    @MethodExported
    public void open(String url, JSONObject params, JSONObject config, BoneCallback callback) {
        JSONObject result = new JSONObject();
        // Stays null when params are null or print as empty text, and is then handed to
        // ARouter.putExtras as is.
        Bundle bundle = null;
        if (params != null && !TextUtils.isEmpty(params.toString())) {
            bundle = new Bundle();
            Iterator<String> iterator = params.keys();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each top-level value is stored as a string extra. A JSONException ends the
                    // loop early and leaves the remaining keys out, but extraParams below is still
                    // added.
                    bundle.putString(key, params.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole object also travels as JSON text under extraParams, so nested values
            // survive; a params key with that same name is overwritten here.
            bundle.putString("extraParams", params.toString());
        }
        // Navigation needs an activity to start from; with no bridge or no current activity, open
        // fails with code 4801 and nothing is launched.
        if (jsBridge != null && jsBridge.getCurrentActivity() != null) {
            Activity activity = jsBridge.getCurrentActivity();
            boolean withCallback = false;
            if (config != null && !TextUtils.isEmpty(config.toString())) {
                try {
                    // A missing or non-boolean isReceivedResult throws, and the empty catch leaves
                    // withCallback false, so open falls back to plain navigation.
                    withCallback = config.getBoolean("isReceivedResult");
                } catch (JSONException e) {
                }
            }
            if (withCallback) {
                // The request code lets onActivityResult pick out this page's result. Success here
                // only means navigation began; the returned data arrives later as an event.
                if (ARouter.putExtras(bundle).navigateForResult(activity, url, REQUEST_CODE_BONEROUTER)) {
                    try {
                        result.put("result", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.success(result);
                } else {
                    callback.failed("", "url is validate");
                }
            } else {
                if (ARouter.putExtras(bundle).navigate(activity, url)) {
                    try {
                        result.put("result", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.success(result);
                } else {
                    callback.failed("", "url is validate");
                }
            }
        } else {
            callback.failed("4801", "FAILED_NO_INITIALIZED");
        }
    }

    /**
     * url是否有效
     *
     * @param url 跳转url
     * 通过 callback 返回 result：true 有效；false 无效
     */
    @MethodExported(name = "isValidURL")
    public void isValidURL(String url, BoneCallback callback) {
        JSONObject result = new JSONObject();
        // Both outcomes go through callback.success with result true or false; failed is never
        // called here.
        if (ARouter.isValidURL(url)) {
            try {
                result.put("result", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                result.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.success(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BONEROUTER) {
            JSONObject obj = null;
            if (data != null) {
                try {
                    obj = BundleJsonConverter.bundleToJson(data.getExtras());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // obj stays null when no Intent comes back or the conversion throws, and the event is
            // still emitted, carrying null.
            jsBridge.emit("BoneReceivedResult", obj);
        }
    }
}
