package com.demo.sisyphus.hellorobot.alarm.alerts;

import com.demo.sisyphus.hellorobot.data.Namespace;
import com.demo.sisyphus.hellorobot.system.AvsItem;

/**
 * Same shape as the other alert items: a token string plus the Alerts namespace.
 */
public class CtmRemindAlertLoopStartItem extends AvsItem {
    /**
     * AvsItem的构造方法
     *
     * @param token
     */
    public CtmRemindAlertLoopStartItem(String token) {
        super(token);
        // Without this the item keeps whatever namespace AvsItem gives by default.
        setNamespace(Namespace.DIALOGREQUESTID_ALERTS);
    }
}
