/*
 * Answers a JS page's getSystemInfo call with one JSON object of device facts read at call time:
 * the platform, OS release, model, brand, screen size in pixels, display density and default
 * locale.
 */
package com.aliyun.alink.sdk.bone.plugins.system;

import android.os.Build;
import android.util.DisplayMetrics;

import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plug-in "BoneSystem": the phone's system facts for JS pages.
 */
public class BoneSystem extends BaseBonePlugin {

    @MethodExported
    public void getSystemInfo(BoneCallback callback) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            info.put("density", (double) metrics.density);
            info.put("language", Locale.getDefault().toString());
        } catch (JSONException e) {
            // If a put fails, the callback gets code 4304 and the exception text, and the return
            // keeps success from also being called.
            callback.failed("4304", e.toString());
            return;
        }
        callback.success(info);
    }
}
