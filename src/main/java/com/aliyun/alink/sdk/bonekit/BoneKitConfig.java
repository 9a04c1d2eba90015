package com.aliyun.alink.sdk.bonekit;

import com.aliyun.alink.alirn.usertracker.IUserTracker;

/** Settings for BoneKitSDK.init; appKey is required, the envs are normalised by init. */
public class BoneKitConfig {
    public String appKey;
    public String appVersion;
    public String cdnEnv;
    public String serverEnv;
    public String sdkVersion;
    public IUserTracker userTracker;
    public boolean isOpenSDK;
    public boolean debuggable;
}
