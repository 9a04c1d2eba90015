/*
 * Fixed preload settings for the React instance pool: pre-rendering and reuse on, module "Bone",
 * one to three instances. Only the bundle URL, chosen in BoneKitSDK.initRuntime, varies.
 */
package com.aliyun.alink.sdk.bonekit;

import com.aliyun.alink.alirn.preload.PreloadConfiguration;

final class BonePreloadConfig implements PreloadConfiguration {

    final String bundleUrl;

    BonePreloadConfig(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    @Override
    public boolean isPreRenderEnable() {
        return true;
    }

    @Override
    public boolean isReuseEnable() {
        return true;
    }

    @Override
    public String getBundleUrl() {
        return bundleUrl;
    }

    @Override
    public String getModuleName() {
        return  "Bone";
    }

    @Override
    public int getMaxInstanceNumber() {
        return 3;
    }

    @Override
    public int getMinInstanceNumber() {
        return 1;
    }
}
