package com.aliyun.alink;

import android.content.Context;
import android.content.pm.PackageManager;

import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.linksdk.MtopNet;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.bonekit.BoneKitConfig;
import com.aliyun.alink.sdk.bonekit.BoneKitSDK;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;

/**
 * Entry of the Alink SDK: the app sets the log level and environment, then init starts the
 * persistent (WSF) and MTOP transports with the given login adaptor.
 */
public class AlinkSDK {
    private static final String TAG = "AlinkSDK";

    public static void setLogLevel(byte level) {
        ALog.setLevel(level);
    }

    public static void setEnv(Context context, ALinkEnv env) {
        ALinkConfigure.alinkEnv = env;
        PersistentNet.getInstance().setEnv(context, env);
        MtopNet.getInstance().setEnv(env);
    }

    public static void init(Context context, String appKey, IAlinkLoginAdaptor loginAdaptor) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LinkSDK.context = appContext;
        ALinkConfigure.appkey = appKey;
        if (ALinkConfigure.appVersion == null) {
            try {
                ALinkConfigure.appVersion = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ALog.e(TAG, "init(): no package info", e);
            }
        }
        AlinkLoginBusiness.getInstance().init(appContext, loginAdaptor);
        PersistentNet.getInstance().init(appContext);
        MtopNet.getInstance().init(appContext);
        // The Bone RN container (plug-ins, offline cache, preloaded base bundle) starts with the SDK.
        BoneKitConfig boneKitConfig = new BoneKitConfig();
        boneKitConfig.appKey = appKey;
        boneKitConfig.appVersion = ALinkConfigure.appVersion;
        BoneKitSDK.init(appContext, boneKitConfig);
    }
}
