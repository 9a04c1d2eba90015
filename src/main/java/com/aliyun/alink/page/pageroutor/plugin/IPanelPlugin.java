package com.aliyun.alink.page.pageroutor.plugin;

import android.content.Intent;

/**
 * Registered through ARouterUtil.registerPanelPlugin; PanelListener hands it every device panel
 * that is started.
 */
public interface IPanelPlugin {
    void isDevicePanel(String uri, Intent intent);
}
