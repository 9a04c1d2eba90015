/*
 * Base type for one provisioning step: ACPActionsManager creates it, fills id, name, params and
 * status from the protocol JSON, sets itself as listener, runs start on a pool thread and calls
 * stop on shutdown.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alicloudconfig.business.action.IACPActionListner;

public abstract class ACPAction {
    public String id = "-1";//action id
    protected IACPActionListner listener = null;

    //status responds
    public JSONObject status = null;

    public String name = null;
    public JSONObject params = null;

    public Object data = null;

    protected ACPAction() {
    }

    public void setListener(IACPActionListner listener) {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void stop();

}
