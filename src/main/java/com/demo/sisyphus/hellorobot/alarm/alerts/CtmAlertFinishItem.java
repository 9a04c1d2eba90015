/*
 * Alert item created from a token string; the constructor passes the token to the base class, then
 * tags the item with the Alerts namespace.
 */
package com.demo.sisyphus.hellorobot.alarm.alerts;

import com.demo.sisyphus.hellorobot.data.Namespace;
import com.demo.sisyphus.hellorobot.system.AvsItem;

/**
 * 闹钟响铃
 */

public class CtmAlertFinishItem extends AvsItem {

    /**
     * AvsItem的构造方法
     *
     * @param token
     */
    public CtmAlertFinishItem(String token) {
        super(token);
        setNamespace(Namespace.DIALOGREQUESTID_ALERTS);
    }
}
