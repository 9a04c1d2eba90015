/*
 * Forwards activity results from the React Native host to the native bridge of a BoneBridge
 * module. A result is dropped while that module's nativeBridge is still null, and new intents are
 * ignored.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.facebook.react.bridge.ActivityEventListener;

public class BoneActivityListener implements ActivityEventListener {


    final BoneBridge bone;

    public BoneActivityListener(BoneBridge bone) {
        this.bone = bone;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null == bone.nativeBridge) {
            return;
        }
        bone.nativeBridge.dispatchOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
