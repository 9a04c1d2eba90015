/*
 * Represents one persistent-channel request and receives its result as the WSF ICallBack.
 * WsfConnectExecutor sets its status and sends it, and the client later calls handleSuccess or
 * handleFailed. handleSuccess parses the JSON reply, and result code 1000 is a success. Any other
 * reply is reported as an AError. handleFailed counts failures and dispatches the same connection
 * again once before reporting. Results go to the listener directly or through a task posted to the
 * UI thread when the listener asks for UI safety.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.BadNetworkException;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

public class WsfConnect extends AConnect implements ICallBack {

    /**
     * Counts consecutive failures for this connection; it is reset to 0 on any reply and checked
     * against 2 in handleFailed.
     */
    private byte retryCount = 0;

    @Override
    public void handleSuccess(Object source, Object data) {
        // getResultClass declares String, so the client's Object data is cast to String and routed
        // to the typed overload.
        handleSuccess(source, (String) data);
    }

    public WsfConnect(PersistentRequest request, IOnCallListener listener) {
        super(request, listener);
    }

    /**
     * Package-private so WsfConnectExecutor can mark the connection waiting or completed around
     * sending.
     */
    void setStatus(AConnect.Status status) {
        this.status = status;
    }

    public void handleSuccess(Object source, String data) {
        PersistentRequest request = (PersistentRequest) this.request;
        ALog.d("WSFConnect", "handleSuccess(): request: " + (request != null?request.payloadObj:"null"));
        ALog.d("WSFConnect", "handleSuccess(): result: " + data);
        int code = 0;

        // Any reply, even an error reply, counts as a completed exchange, so the retry counter
        // starts over.
        retryCount = 0;
        setStatus(AConnect.Status.completed);

        JSONObject resultJson = JSONObject.parseObject(data);
        // Unparseable data or a missing "result" object leaves code at 0, which falls through to
        // the 4103 error below.
        if (resultJson == null) {
            ALog.e("WSFConnect", "handleSuccess receive invalid data");
        } else {
            JSONObject subResult = resultJson.getJSONObject("result");
            if (subResult == null) {
                ALog.e("WSFConnect", "handleSuccess receive invalid result");
            } else if (subResult.getIntValue("code") == 1000) {
                if (this.response == null) {
                    this.response = new AResponse();
                }
                // The success response holds the whole raw reply string, not just the "result"
                // part; the AResponse is created once and reused.
                this.response.data = data;
                if (this.listener != null) {
                    if (this.listener.needUISafety()) {
                        // Type 1 marks the success path here, while handleFailed posts type 2 or 3
                        // through the same task class.
                        ThreadTools.runOnUiThread(new ConnectCallbackTask(this, (byte) 1, null));
                    } else {
                        this.listener.onSuccess(request, this.response);
                    }
                }
                return;
            } else {
                code = subResult.getIntValue("code");
            }
        }

        AError error = new AError();
        // Result code 3083 maps to 4001; any other non-1000 code, for example 2001, gives 4103
        // with subCode 2001.
        if (code == 3083) {
            ALog.w("WSFConnect", "handleSuccess, but token is invalid!");
            error.setCode(4001);
        } else {
            ALog.e("WSFConnect", "handleSuccess, but receive error data, code=" + code);
            error.setCode(4103);
        }
        error.setSubCode(code);
        // The sub-message carries the full raw reply so receivers can inspect it.
        error.setSubMsg(data);
        if (this.listener != null) {
            if (this.listener.needUISafety()) {
                ThreadTools.runOnUiThread(new WsfFailureTask(this, error));
            } else {
                this.listener.onFailed(request, error);
            }
        }
    }

    @Override
    public void handleFailed(Object result, Throwable exception) {
        PersistentRequest request = (PersistentRequest) this.request;
        ALog.e("WSFConnect", "handleFailed(): request: " + (request != null ?request.payloadObj:"null"));
        ALog.e("WSFConnect", "handleFailed(): error: " + (exception != null?exception.getMessage():"unknown"));

        // Retry once, then report the failure
        retryCount++;
        // Trace: the first failure makes retryCount 1, and 2 > 1 re-dispatches through WSFNet. The
        // second failure makes it 2, so the failure is reported.
        if (2 > this.retryCount) {
            WSFNet.getInstance().dispatch(this, true);
        } else if (this.listener != null) {
            setStatus(AConnect.Status.completed);
            int errorType = 2;
            // A BadNetworkException becomes type 3, reported as 4101 without a message; anything
            // else becomes type 2, reported as 4201 with the exception message.
            if (exception instanceof BadNetworkException) {
                errorType = 3;
            }
            String errorMsg = "WSFNet connect failed: unknown error";
            if (exception != null) {
                errorMsg = exception.getMessage();
            }
            if (this.listener.needUISafety()) {
                ThreadTools.runOnUiThread(new ConnectCallbackTask(this, (byte) errorType, errorMsg));
            } else if(errorType == 3) {
                AError error = new AError();
                error.setCode(4101);
                this.listener.onFailed(request, error);
            } else {
                AError error = new AError();
                error.setCode(4201);
                error.setMsg(errorMsg);
                this.listener.onFailed(request, error);
            }
        }
    }

    @Override
    public Class<String> getResultClass() {
        return String.class;
    }
}
