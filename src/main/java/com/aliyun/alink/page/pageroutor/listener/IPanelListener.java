package com.aliyun.alink.page.pageroutor.listener;

import android.content.Intent;

/**
 * A router listener that is told when the page started is a device panel.
 */
public interface IPanelListener {
    void isDevicePanel(String uri, Intent intent);
}
