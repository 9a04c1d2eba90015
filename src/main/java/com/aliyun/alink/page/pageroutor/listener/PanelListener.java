/*
 * Router listener that forwards each isDevicePanel callback to every non-null plugin registered
 * with the shared PanelPluginManager. All other router callbacks come from RouterListener.
 */
package com.aliyun.alink.page.pageroutor.listener;

import android.content.Intent;

import com.aliyun.alink.page.pageroutor.plugin.IPanelPlugin;
import com.aliyun.alink.page.pageroutor.plugin.PanelPluginManager;

import java.util.Iterator;
import java.util.Map;

public class PanelListener extends RouterListener implements IPanelListener {

    @Override
    public void isDevicePanel(String s, Intent intent) {

        Map<String, IPanelPlugin> pluginList = PanelPluginManager.getInstance().getPluginList();
        if (null != pluginList && !pluginList.isEmpty()) {
            // Every plugin is called, with no early stop as in handlerUrl, and they are visited in
            // the plugin map's HashMap order.
            Iterator<Map.Entry<String, IPanelPlugin>> iter = pluginList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IPanelPlugin> entry = iter.next();
                IPanelPlugin plugin = entry.getValue();
                if (null != plugin) {
                    plugin.isDevicePanel(s, intent);
                }
            }
        }
    }
}
