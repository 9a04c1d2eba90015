package com.aliyun.alink.alirn.preload;

/** How the instance pool preloads: bundle, module, instance counts, pre-render and reuse. */
public interface PreloadConfiguration {
    boolean isPreRenderEnable();

    boolean isReuseEnable();

    String getBundleUrl();

    String getModuleName();

    int getMaxInstanceNumber();

    int getMinInstanceNumber();
}
