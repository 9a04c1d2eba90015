/*
 * Sends an AConnect's persistent request over the WSF client as one asynchronous call. Only
 * WsfConnect instances are sent. Each is marked waitingToComplete and passed as its own callback.
 * A missing client, an unavailable network or an exception thrown while sending marks the
 * connection completed and goes straight to handleFailed. That path runs through WsfConnect's
 * retry counting.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;

import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.NetTools;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.BadNetworkException;
import com.aliyun.alink.sdk.net.anet.wsf.InvokeException;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

public class WsfConnectExecutor {
    public void asyncSend(AConnect connection) {
        if (connection != null) {
            PersistentRequest req = (PersistentRequest) connection.getRequest();
            // Both the request and its payload must be present; otherwise control drops to the
            // final "bad parameters" log with no callback.
            if (req != null && req.payloadObj != null) {
                IAliServiceClient client = WSFNet.getInstance().getClient();
                // Without a client, a WsfConnect is failed with an InvokeException; other AConnect
                // types only get the log line.
                if (client == null) {
                    ALog.e("WSFConnectExecutor", "asyncSend(): WSFNet::getClient() return null");
                    if (connection instanceof WsfConnect) {
                        ((WsfConnect) connection).setStatus(AConnect.Status.completed);
                        ((WsfConnect) connection).handleFailed(req, new InvokeException("WSFNet::getClient() return null"));
                    }
                    return;
                }
                if (connection instanceof WsfConnect) {
                    WsfConnect connect = (WsfConnect) connection;

                    Context ctx = LinkSDK.getContext();
                    // The network check is skipped when no context is available, so the send is
                    // still attempted.
                    if(ctx != null && !NetTools.isAvailable(ctx)) {
                        connect.setStatus(AConnect.Status.completed);
                        connect.handleFailed(req, new BadNetworkException());
                        return;
                    }

                    // The payload object is sent as its string form, under the request's service
                    // name and the fixed method "request".
                    SimpleRequest wsfReq = new SimpleRequest(req.serviceName, "request", req.payloadObj.toString());
                    try {
                        ALog.d("WSFConnectExecutor", "asyncSend(): request.payloadObj: " + req.payloadObj);
                        // The status is set before sending because the client may call back into
                        // the connection once asyncRequest starts.
                        connect.setStatus(AConnect.Status.waitingToComplete);
                        client.asyncRequest(wsfReq, connect);
                        return;
                    } catch (Exception e) {
                        ALog.e("WSFConnectExecutor", "asyncSend(): " + e.getMessage());
                        connect.setStatus(AConnect.Status.completed);
                        connect.handleFailed(req, new InvokeException(e.getMessage()));
                        return;
                    }
                }
                // A connection that is not a WsfConnect is never sent and gets no callback.
                ALog.d("WSFConnectExecutor", "asyncSend(): bad parameter: need WSFConnect");
                return;
            }
        }
        ALog.e("WSFConnectExecutor", "asyncSend(): bad parameters: NULL");
    }
}
