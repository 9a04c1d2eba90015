/*
 * Converts an Android Bundle into a React Native WritableMap through Arguments.fromBundle, so it
 * can be passed to JS.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class BundleUtils {
    public static WritableMap toMap(Bundle bundle) {
        return Arguments.fromBundle(bundle);
    }
}
