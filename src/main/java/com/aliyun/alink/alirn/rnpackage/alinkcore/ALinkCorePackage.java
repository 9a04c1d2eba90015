package com.aliyun.alink.alirn.rnpackage.alinkcore;

import com.aliyun.alink.alirn.rnpackage.alinkcore.javascriptmodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Bone runtime's own modules: the plug-in bridge, hot loader, performance tracker, keys. */
public class ALinkCorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new BoneBridge(reactContext),
                new HotLoaderModule(reactContext),
                new PerformanceTrackerModule(reactContext),
                new KeyEventModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        List<Class<? extends JavaScriptModule>> modules = new ArrayList<>();
        modules.add(BoneBootStrap.class);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
