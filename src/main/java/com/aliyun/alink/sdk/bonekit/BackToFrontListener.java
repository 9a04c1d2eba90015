/*
 * Connects the foreground tracker to the config manager: each return of the app to the foreground
 * calls onBackToFront, while going to the background does nothing.
 */
package com.aliyun.alink.sdk.bonekit;

import com.aliyun.alink.business.configmanager.SimpleConfigManager;

final class BackToFrontListener implements ForegroundTracker.Listener {
    final SimpleConfigManager manager;

    BackToFrontListener(SimpleConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onForeground() {
        manager.onBackToFront();
    }

    @Override
    public void onBackground() {

    }
}
