/*
 * Supplies launch options as a fresh, empty Bundle on each call, so no two callers share one.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Bundle;

import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;

/** No launch options. */
public class DefaultLaunchOptionsFactory implements LaunchOptionsFactory {
    @Override
    public Bundle create() {
        return new Bundle();
    }
}
