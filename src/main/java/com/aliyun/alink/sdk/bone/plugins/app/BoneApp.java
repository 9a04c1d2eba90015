/*
 * Exported plug-in method that answers JS with the host's package name, version name and version
 * code, read from PackageManager.
 */
package com.aliyun.alink.sdk.bone.plugins.app;

import android.content.pm.PackageInfo;

import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import org.json.JSONObject;

/**
 * Plug-in "BoneApp": facts of the host app for JS pages.
 */
public class BoneApp extends BaseBonePlugin {

    @MethodExported
    public void getAppInfo(BoneCallback callback) {
        JSONObject info = new JSONObject();
        try {
            // Flags 0 ask for the basic package info only, which already holds both version
            // fields.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("packageName", context.getPackageName());
            info.put("appVersion", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
        } catch (Exception e) {
            // A lookup failure reaches JS as code 4304 with the exception text, and success is
            // then not called.
            callback.failed("4304", e.toString());
            return;
        }
        callback.success(info);
    }
}
