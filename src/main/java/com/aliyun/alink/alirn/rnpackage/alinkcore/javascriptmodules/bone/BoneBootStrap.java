package com.aliyun.alink.alirn.rnpackage.alinkcore.javascriptmodules.bone;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/** JS module of the Bone base bundle that receives the page load events. */
public interface BoneBootStrap extends JavaScriptModule {
    void emit(String eventName, WritableMap params);
}
