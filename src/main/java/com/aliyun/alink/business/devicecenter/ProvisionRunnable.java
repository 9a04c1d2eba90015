/*
 * Body of the provisioning thread: fetches the protocol JSON for the model from the engine's
 * guideUrl, then hands it to the engine's actions manager to configure and start.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

class ProvisionRunnable implements Runnable {
    final ACloudProvisionEngine engine;
    final String model;

    ProvisionRunnable(ACloudProvisionEngine provisionEngine, String modelName) {
        engine = provisionEngine;
        model = modelName;
    }

    @Override
    public void run() {
        try {
            ALog.d("ACloudProvisionEngine", "startProvision(),https url:" + engine.guideUrl + "?model=" + model);
            String rsp = HttpUtil.get(engine.guideUrl + "?model=" + model);
            ALog.d("ACloudProvisionEngine", "startProvision(),rsp is " + rsp);
            // An empty reply is reported through the listener, and the manager is never
            // configured.
            if (TextUtils.isEmpty(rsp)) {
                engine.listener.onError("startProvision(),get json protocol fail!");
                return;
            }
            // The listener must be set before config, which reports parse errors through it.
            engine.actionsManager.setListener(engine.listener);
            engine.actionsManager.config(rsp.trim());//去除首尾空白字符，再进行解析
            engine.actionsManager.start();
        } catch (Exception e) {
            e.printStackTrace();
            engine.listener.onError("startProvision(),exception:" + e.getMessage());
        }
    }
}
