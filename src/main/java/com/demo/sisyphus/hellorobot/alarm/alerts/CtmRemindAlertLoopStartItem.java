package com.demo.sisyphus.hellorobot.alarm.alerts;

import com.demo.sisyphus.hellorobot.data.Namespace;
import com.demo.sisyphus.hellorobot.system.AvsItem;

/**
 * Same shape as the other alert items: a method string plus the Alerts namespace.
 */
public class CtmRemindAlertLoopStartItem extends AvsItem {
    /**
     * AvsItem的构造方法
     *
     * @param method
     */
    public CtmRemindAlertLoopStartItem(String method) {
        super(method);
        // Without this the item keeps whatever namespace AvsItem gives by default.
        setNamespace(Namespace.DIALOGREQUESTID_ALERTS);
    }
}
