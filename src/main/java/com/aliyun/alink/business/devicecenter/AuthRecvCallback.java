/*
 * Routes JSON messages that a UDP executor receives to the uuid-acquiring task given at
 * construction. onDataReceived returns at once when DeviceAuthBusiness.isDestroyed reports the
 * task's owner. Otherwise it strips every newline and space, parses the text and picks one of
 * three static dispatch methods by the "method" field. Other method values and null parses are
 * dropped, and parse exceptions are only logged.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Handles received data and dispatches it by its method.
 */

public class AuthRecvCallback implements DeviceAuthUDPExecutor.DataCallback {
    /**
     * The task every message is routed to; final and set once by the constructor.
     */
    final DeviceAuthBusiness.AcquireUuidTask taskRef;

    public AuthRecvCallback(final DeviceAuthBusiness.AcquireUuidTask task) {
        taskRef = task;
    }

    @Override
    public void onDataReceived(final String jsonString) {
        ALog.d("DeviceAuthBusiness", "recvTask,onRecv," + jsonString);
        DeviceAuthBusiness.AcquireUuidTask task = taskRef;
        if(DeviceAuthBusiness.isDestroyed(task.owner)) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            // Spaces inside JSON string values are removed too, not only the whitespace between
            // tokens.
            jsonObj = JSON.parseObject(jsonString.replace("\n", "").replace(" ", ""));
            if (jsonObj == null) {
                return;
            }
            String method = jsonObj.getString("method");
            if ("getUuidResult".equals(method)) {
                DeviceAuthBusiness.AcquireUuidTask.dispatchUuidResult(task, jsonObj);
            } else if ("setBindingAuthTokenResult".equals(method)) {
                DeviceAuthBusiness.AcquireUuidTask.dispatchWaitResult(task, jsonObj);
            } else if ("notifyBindingResult".equals(method)) {
                DeviceAuthBusiness.AcquireUuidTask.dispatchTokenResult(task, jsonObj);
            }
        } catch (final Exception e) {
            ALog.d("DeviceAuthBusiness", "onRecv,parse error" + e);
        }
    }
}
