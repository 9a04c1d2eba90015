package com.aliyun.alink.sdk.alirn;

import com.facebook.react.cxxbridge.CatalystInstanceImpl;

/** Runs a further bundle file in a live instance. */
public class BundleLoader {
    /**
     * bundleUrl is passed as the script's source URL, and filePath is what gets read.
     */
    public void loadScript(CatalystInstanceImpl catalystInstance, String filePath, String bundleUrl) {
        catalystInstance.loadScriptFromFile(filePath, bundleUrl);
    }
}
