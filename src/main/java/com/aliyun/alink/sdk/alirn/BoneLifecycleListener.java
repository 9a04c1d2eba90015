/*
 * Relays the React Native host's resume, pause and destroy callbacks to the nativeBridge of a
 * BoneBridge module. Each callback first checks that nativeBridge is non-null and otherwise does
 * nothing, so events that fire before it is set are lost rather than queued.
 */
package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.facebook.react.bridge.LifecycleEventListener;

public class BoneLifecycleListener implements LifecycleEventListener {


    final BoneBridge bone;


    public BoneLifecycleListener(BoneBridge bone) {
        this.bone = bone;
    }


    @Override
    public void onHostResume() {
        if (null == bone.nativeBridge) {
            return;
        }
        bone.nativeBridge.dispatchOnResume();
    }

    @Override
    public void onHostPause() {
        if (null == bone.nativeBridge) {
            return;
        }
        bone.nativeBridge.dispatchOnPause();
    }

    @Override
    public void onHostDestroy() {
        if (null == bone.nativeBridge) {
            return;
        }
        bone.nativeBridge.dispatchOnDestroy();
    }
}
