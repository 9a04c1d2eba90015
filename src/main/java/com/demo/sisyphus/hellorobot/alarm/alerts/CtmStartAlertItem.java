/*
 * Alert item built from a token string, which goes to the base class, then tagged with the Alerts
 * namespace like the finish item.
 */
package com.demo.sisyphus.hellorobot.alarm.alerts;

import com.demo.sisyphus.hellorobot.data.Namespace;
import com.demo.sisyphus.hellorobot.system.AvsItem;

/**
 *
 * 闹钟即将响铃
 *
 */

public class CtmStartAlertItem extends AvsItem {

    /**
     * AvsItem的构造方法
     *
     * @param token
     */
    public CtmStartAlertItem(String token) {
        super(token);
        setNamespace(Namespace.DIALOGREQUESTID_ALERTS);
    }
}
