/*
 * Registers the Alink widgets with React Native. The colour picker is the single native module and
 * gets the React context. The wheel, segmented tabs and range seek bar each have a view manager.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.aliyun.alink.sdk.rn.external.viewmanagers.RangeSeekBarManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.SegmentedTabManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.WheelViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Alink widgets for JS pages: wheel, segmented tabs, range seek bar and the colour picker. */
public class ALinkExternalPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The module gets the React context so it can reach UIManagerModule when getColor runs.
        return Arrays.<NativeModule>asList(new ColorPickerModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // No JS modules are exported, but the interface still requires a list.
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call creates new manager instances.
        return Arrays.<ViewManager>asList(new WheelViewManager(), new SegmentedTabManager(), new RangeSeekBarManager());
    }
}
