/*
 * Sends device service calls over the persistent connection and runs the setup steps the server
 * asks for before a call can go through. request(DeviceLinkRequest) signs a call and, while the
 * shared static uuid is empty, sends a registerDevice pre-request in its place, carrying the real
 * call as its context. ConnectCallbackWrapper receives each reply. A result code of 1000 either
 * finishes the call, or, for a pre-request, stores the time offset or uuid and resends the carried
 * call. Failure sub-codes 3001 and 3071 trigger a loginDevice or getAlinkTime pre-request.
 * Outcomes reach the BusinessListener, on the UI thread when it asks for that.
 */
package com.aliyun.alink.device.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.device.AlinkDeviceParams;
import com.aliyun.alink.device.DeviceError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;

public class DeviceLinkBusiness
{
    private static final String TAG = ALog.makeLogTag(DeviceLinkBusiness.class);
    /**
     * Sub-message set on the AError (code 4201) when a reply cannot be parsed or its result code
     * is not 1000.
     */
    public static final String ERROR_RESPONSE_WSF_BADRESPONSE = "RESPONSE_WSF_BADRESPONSE";
    /**
     * Static, so it is shared by every instance and read by DeviceLinkRequest.prepareRequest. It
     * is filled from a registerDevice reply, and while it is empty, any call other than
     * registerDevice is preceded by registration.
     */
    public static String uuid = null;
    /**
     * Device description used to build the registerDevice request. It must be set and valid before
     * the first call while uuid is empty, or that call fails with DeviceError.registerParamsError.
     */
    public static AlinkDeviceParams deviceParams = null;
    private BusinessListener listener = null;
    /**
     * One callback object per instance, passed with every send, so replies come back to this
     * instance's listener.
     */
    private IOnCallListener connectWrapper = null;

    public DeviceLinkBusiness()
    {
        this(null);
    }

    public DeviceLinkBusiness(BusinessListener listener)
    {
        this.listener = listener;
        connectWrapper = new ConnectCallbackWrapper();
    }

    /**
     * Entry point for callers. A null request is ignored without notifying the listener.
     */
    public void request(DeviceLinkRequest request)
    {
        ALog.d(TAG, "request()");

        if (null == request)
        {
            return;
        }

        // Signed (time, uuid) afresh on every send: a retry after getAlinkTime or registerDevice
        // must not resend the payload signed before.
        request.generateRequest();
        PersistentRequest linkRequest = new PersistentRequest("devService");
        linkRequest.payloadObj = request;
        // Holds the caller's own context object; convert copies it onward only when that object is
        // itself a DeviceLinkRequest.
        linkRequest.context = request.getContext();
        linkRequest.force = request.force;

        // UUID为空，需要注册设备
        if (TextUtils.isEmpty(uuid) && !request.getMethod().equals("registerDevice"))
        {
            // Null when deviceParams is null or fails isValid(), so registration cannot be
            // attempted.
            DeviceLinkRequest registerRequest = DeviceLinkRequest.registerDeviceReq(deviceParams);
            if (null == registerRequest)
            {
                ALog.d(TAG, "request(), get register request error");
                listenerFailed(request, DeviceError.registerParamsError);
                return;
            }

            DevServiceRequest registerDeviceRequest = new DevServiceRequest();
            registerDeviceRequest.payloadObj = registerRequest;
            // The pending call rides along as context. Once registration succeeds, onSuccess
            // passes it back to request(DeviceLinkRequest), which signs it again with the new
            // uuid.
            registerDeviceRequest.context = request;
            registerDeviceRequest.force = linkRequest.force;
            request(registerDeviceRequest);
        }
        else
        {
            request(linkRequest);
        }
    }

    public void setListener(BusinessListener listener)
    {
        this.listener = listener;
    }

    public BusinessListener getListener()
    {
        return listener;
    }

    /**
     * Recovers the DeviceLinkRequest from a net request whose payload is either a JSON string or
     * the object itself. The string is parsed, which refreshes its system and request blocks; any
     * other payload type yields null.
     */
    private static DeviceLinkRequest convert(PersistentRequest request)
    {
        DeviceLinkRequest linkRequest = null;

        if (null == request || null == request.payloadObj)
        {
            return null;
        }

        if (request.payloadObj instanceof String)
        {
            linkRequest = DeviceLinkRequest.parse((String)request.payloadObj);
        }
        else if (request.payloadObj instanceof DeviceLinkRequest)
        {
            linkRequest = (DeviceLinkRequest)request.payloadObj;
        }

        // 拷贝内容对象
        if (null != linkRequest && request.context instanceof DeviceLinkRequest)
        {
            // For a pre-request, context is the carried call, so the pre-request inherits that
            // call's caller context. When the payload is the object itself, this sets its context
            // in place.
            linkRequest.setContext(((DeviceLinkRequest)request.context).getContext());
        }

        return linkRequest;
    }

    /**
     * Parses the reply only when its data is a String. Any other shape yields null, which
     * onSuccess treats as a bad response.
     */
    private static DeviceLinkResponse convert(AResponse response)
    {
        DeviceLinkResponse linkResponse = null;

        if (null != response && null != response.data && response.data instanceof String)
        {
            linkResponse = DeviceLinkResponse.parse((String)response.data);
        }

        return linkResponse;
    }

    private void request(PersistentRequest request)
    {
        if (null == request)
        {
            return;
        }

        PersistentNet net = PersistentNet.getInstance();
        net.asyncSend(request, connectWrapper);
    }

    /**
     * Builds a bare request for the setup method, with no params set and the failed call's force
     * flag. It is sent as a DevServiceRequest carrying that call, which is resent only if the
     * setup call succeeds.
     */
    private void retryBeforeRequest(String method, DeviceLinkRequest context)
    {
        DeviceLinkRequest linkRequest = new DeviceLinkRequest(method);
        linkRequest.force = context.force;
        DevServiceRequest request = new DevServiceRequest();
        request.payloadObj = linkRequest;
        request.context = context;
        request.force = linkRequest.force;
        request(request);
    }

    /**
     * Reports success to the listener, posting to the UI thread when needUiThread() is true. With
     * no listener set, the result is dropped.
     */
    private void listenerSuccess(DeviceLinkRequest request, DeviceLinkResponse response)
    {
        if (null == getListener())
        {
            return;
        }

        if (getListener().needUiThread())
        {
            ThreadTools.runOnUiThread(new SuccessNotifier(this, request, response));
        }
        else
        {
            getListener().onResponse(request, response);
        }
    }

    /**
     * Same dispatch as listenerSuccess, for errors. The request may be null when the net request
     * could not be converted.
     */
    private void listenerFailed(DeviceLinkRequest request, AError error)
    {
        if (null == getListener())
        {
            return;
        }

        if (getListener().needUiThread())
        {
            ThreadTools.runOnUiThread(new FailureNotifier(this, request, error));
        }
        else
        {
            getListener().onError(request, error);
        }
    }

    /**
     * The type marks pre-requests (registration, login, time sync) so the callbacks can tell them
     * from the caller's own calls, which are sent as plain PersistentRequests. Its context holds
     * the carried call.
     */
    private static class DevServiceRequest extends PersistentRequest
    {
        //内部定义专门的service name
        public DevServiceRequest()
        {
            super();
            serviceName = "devService";
        }
    }

    private class ConnectCallbackWrapper implements IOnCallListener
    {
        private static final String TAG = "ALinkConnectWrapper";

        @Override
        public void onSuccess(ARequest request, AResponse response)
        {
            // Both send paths only pass PersistentRequest instances, which this cast relies on.
            PersistentRequest persistentRequest = (PersistentRequest)request;
            ALog.d(TAG, "onSuccess(): request: " + (null != request ? persistentRequest.payloadObj : "null"));
            ALog.d(TAG, "onSuccess(): response: " + (null != response ? response.data : "null"));

            DeviceLinkRequest deviceRequest = convert(persistentRequest);
            DeviceLinkResponse linkResponse = convert(response);
            final String method = null != deviceRequest ? deviceRequest.getMethod() : null;
            DeviceLinkResponse.Result result = null != linkResponse ? linkResponse.getResult() : null;

            // 检查返回结果，只有返回码为1000时才继续处理
            if ((null != result) && "1000".equals(result.code))
            {
                if ("1000".equals(result.code))
                {
                    // 更新utc时差
                    if ("getAlinkTime".equals(method))
                    {
                        updateUtcDiff(linkResponse);
                    }

                    // 注册设备，保存uuid
                    if ("registerDevice".equals(method))
                    {
                        updateUuid(linkResponse);
                    }

                    if (null != request && request instanceof DevServiceRequest)
                    {
                        // 前置操作请求成功后，这里判断是否需要重新发送业务请求
                        DeviceLinkRequest originalRequest = (DeviceLinkRequest)persistentRequest.context;
                        if (null != originalRequest)
                        {
                            // Calls the public overload, so the carried call is signed again with
                            // the fresh uuid or time offset. If uuid is still empty and the call
                            // is not registerDevice, registration is attempted again.
                            request(originalRequest);
                        }
                    }
                    else
                    {
                        // 业务请求成功
                        listenerSuccess(deviceRequest, linkResponse);
                    }
                }
            }
            else
            {
                // Covers unparseable replies and any result code other than 1000. No setup step is
                // retried on this path.
                AError error = new AError();
                error.setCode(4201);
                error.setSubMsg(ERROR_RESPONSE_WSF_BADRESPONSE);
                listenerFailed(deviceRequest, error);
            }
        }

        @Override
        public void onFailed(ARequest request, AError error)
        {
            PersistentRequest persistentRequest = (PersistentRequest)request;
            // Only code 4103 carries sub-codes acted on here; every other failure goes straight to
            // the listener.
            if (error.getCode() == 4103)
            {
                int subCode = error.getSubCode();
                DeviceLinkRequest deviceRequest = convert(persistentRequest);
                final String method = null != deviceRequest ? deviceRequest.getMethod() : null;

                // 3001：先登录设备再重试
                if ("3001".equals(subCode + ""))
                {
                    if (null != request && request instanceof DevServiceRequest)
                    {
                        // 前置请求失败
                        listenerFailed((DeviceLinkRequest)persistentRequest.context, error);
                        persistentRequest.context = null;
                    }
                    else if (!"loginDevice".equals(method) && !"logoutDevice".equals(method))
                    {
                        retryBeforeRequest("loginDevice", deviceRequest);
                    }
                    else
                    {
                        listenerFailed(deviceRequest, error);
                    }
                }
                // 3071：先获取服务器时间再重试
                else if ("3071".equals(subCode + ""))
                {
                    if (null != request && request instanceof DevServiceRequest)
                    {
                        // 前置请求失败
                        listenerFailed((DeviceLinkRequest)persistentRequest.context, error);
                        persistentRequest.context = null;
                    }
                    else if ("getAlinkTime".equals(method))
                    {
                        // 直接返回错误
                        listenerFailed(deviceRequest, error);
                    }
                    else
                    {
                        // A successful getAlinkTime reply resets AlinkConfig.utcDiff, so the
                        // resent call carries server-aligned time.
                        retryBeforeRequest("getAlinkTime", deviceRequest);
                    }
                }
                else
                {
                    listenerFailed(deviceRequest, error);
                }
            }
            else
            {
                ALog.d(TAG, "onFailed()");
                listenerFailed(convert(persistentRequest), error);
            }
        }

        @Override
        public boolean needUISafety()
        {
            // Thread switching for the listener is done by listenerSuccess and listenerFailed
            // through needUiThread.
            return false;
        }

        /**
         * 更新本地的utc时差
         */
        private void updateUtcDiff(DeviceLinkResponse response)
        {
            ALog.d(TAG, "updateUTCDiffWithServerTime()");

            if (null == response)
            {
                return;
            }

            try
            {
                DeviceLinkResponse.Result result = response.getResult();
                if (null == result || null == result.data)
                {
                    return;
                }

                // Round-trips result.data through JSON so any map or bean shape can be read by
                // key.
                String content = JSONObject.toJSONString(result.data);
                if (TextUtils.isEmpty(content))
                {
                    return;
                }

                JSONObject resultJson = JSONObject.parseObject(content);
                if (null == resultJson || !resultJson.containsKey("time"))
                {
                    return;
                }

                String serverTime = resultJson.getString("time");
                if (TextUtils.isEmpty(serverTime))
                {
                    return;
                }

                ALog.d(TAG, "updateUTCDiffWithServerTime(): time: " + serverTime);

                synchronized (AlinkConfig.utcDiff)
                {
                    // Offset in seconds between server and local clocks; for example, server time
                    // 1000 and local 990 give 10. DeviceLinkRequest adds it to local seconds when
                    // stamping requests. A non-numeric time throws and is logged below, leaving
                    // the old offset in place.
                    AlinkConfig.utcDiff = Long.parseLong(serverTime) - (Long.valueOf(System.currentTimeMillis()) / 1000L);
                }

                ALog.d(TAG, "updateUTCDiffWithServerTime(): diff: " + AlinkConfig.utcDiff);
            }
            catch (Exception e)
            {
                ALog.e(TAG, "updateUTCDiffWithServerTime()", e);
            }
        }

        /**
         * 更新uuid
         */
        private void updateUuid(DeviceLinkResponse response)
        {
            ALog.d(TAG, "updateUUID()");

            if (null == response)
            {
                return;
            }

            try
            {
                DeviceLinkResponse.Result result = response.getResult();
                if (null == result || null == result.data)
                {
                    return;
                }

                String content = JSONObject.toJSONString(result.data);
                if (TextUtils.isEmpty(content))
                {
                    return;
                }

                JSONObject resultJson = JSONObject.parseObject(content);
                if (null == resultJson || !resultJson.containsKey("uuid"))
                {
                    return;
                }

                String uuid = resultJson.getString("uuid");
                if (TextUtils.isEmpty(uuid))
                {
                    return;
                }

                ALog.d(TAG, "updateUUID(): uuid = " + uuid);

                synchronized (uuid)
                {
                    // Later requests pick this up in prepareRequest, and request() then skips the
                    // registration step.
                    DeviceLinkBusiness.uuid = uuid;
                }

                ALog.d(TAG, "updateUUID(): succ");
            }
            catch (Exception e)
            {
                ALog.e(TAG, "updateUUID()", e);
            }
        }
    }

    /**
     * needUiThread decides whether onResponse and onError are posted to the UI thread or called
     * directly from the connection callback.
     */
    public interface BusinessListener
    {
        void onResponse(DeviceLinkRequest request, DeviceLinkResponse response);
        void onError(DeviceLinkRequest request, AError error);
        boolean needUiThread();
    }
}
