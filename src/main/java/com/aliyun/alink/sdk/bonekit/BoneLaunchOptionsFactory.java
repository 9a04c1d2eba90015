package com.aliyun.alink.sdk.bonekit;

import android.os.Bundle;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;

/** Launch options of Bone pages: the SDK version and the environments they run against. */
public class BoneLaunchOptionsFactory implements LaunchOptionsFactory {

    final String sdkVersion;

    public BoneLaunchOptionsFactory(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public Bundle create() {
        // Each call builds a new Bundle and reads RNGlobalConfig at that moment, so config changes
        // reach later launches.
        Bundle bundle = new Bundle();
        bundle.putString("sdkVersion", sdkVersion);
        bundle.putString("cdnEnv", RNGlobalConfig.cdnEnv);
        bundle.putString("serverEnv", RNGlobalConfig.serverEnv);
        return bundle;
    }
}
