/*
 * Sends ALinkRequest objects over the shared PersistentNet connection and turns the replies into
 * IListener callbacks. request first shows the request to the global and per-instance watchers,
 * then wraps it in a PersistentRequest and sends it asynchronously. ConnectCallListener parses
 * each reply and acts on its result code: it reports success, refreshes the login session, or
 * sends a login or server-time request as a RetryPersistentRequest that holds the original request
 * in its context. When that retry succeeds, the original request is sent again through request.
 * Replies are handled only if a listener was set when the request was sent, and they are delivered
 * on the UI thread when the listener asks for it.
 */
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.FailureNotifyRunnable;
import com.aliyun.alink.linksdk.SuccessNotifyRunnable;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;

public class ALinkBusiness {
    /**
     * Local response bodies with the same result/msg/code layout as server replies. This class
     * parses ERROR_RESPONSE_NETWORK_LOSTED and ERROR_RESPONSE_WSF_BADRESPONSE to build failure
     * responses when no usable server result exists.
     */
    public static final String ERROR_RESPONSE_PARAM_BAD = "{\"result\":{\"msg\": \"param error.\",\"code\": \"102\"}}";
    public static final String ERROR_RESPONSE_UNKNOWN = "{\"result\":{\"msg\": \"app unknown error.\",\"code\": \"101\"}}";
    public static final String ERROR_RESPONSE_NETWORK_LOSTED = "{\"result\":{\"msg\": \"网络连接已经断开\",\"code\": \"INVOKE_NET_ERROR\"}}";
    public static final String ERROR_RESPONSE_WSF_NEEDLOGIN = "{\"result\":{\"msg\": \"Need Login First.\",\"code\": \"3084\"}}";
    public static final String ERROR_RESPONSE_WSF_ILLEGAL_SID = "{\"result\": {\"code\": \"3084\", \"msg\": \"login token illegal\"}}";
    public static final String ERROR_RESPONSE_WSF_BADREQUEST = "{\"result\":{\"msg\": \"wsf request failed.\",\"code\": \"INVOKE_SERVER_ERROR\"}}";
    public static final String ERROR_RESPONSE_WSF_BADRESPONSE = "{\"result\":{\"msg\": \"wsf response error.\",\"code\": \"INVOKE_SERVER_ERROR\", \"description\":\"网络不给力\"}}";
    private static final String LOG_TAG = ALog.makeLogTag(ALinkBusiness.class);
    /**
     * Static, so one watcher is shared by every instance. It sees each request, including the
     * login and time requests created internally for retries. Setting it to null skips it.
     */
    private static IRequestWatcher globalRequestWatcher = new DefaultGlobalRequestWatcher();
    private IRequestWatcher requestWatcher = null;
    private IListener listener = null;
    private IOnCallListener callListener = null;

    public ALinkBusiness() {
        this(null);
    }

    public ALinkBusiness(IListener listener) {
        this.listener = listener;
        // One inner listener per instance; it reads the outer listener at callback time, so
        // setListener after sending still changes who receives the result.
        this.callListener = new ConnectCallListener();
    }

    public void request(ALinkRequest reqObj) {
        ALog.d(LOG_TAG, "request()");

        // A null request is dropped without notifying watchers or the listener.
        if (reqObj == null) {
            return;
        }

        // Watcher exceptions are caught and logged in notifyRequestWatchers, so a failing watcher
        // never stops the send.
        notifyRequestWatchers(reqObj);

        PersistentRequest req = new PersistentRequest();
        req.payloadObj = reqObj;
        req.context = reqObj.getContext();
        req.force = reqObj.force;
        sendPersistentRequest(req);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public IListener getListener() {
        return this.listener;
    }

    public void setRequestWatcher(IRequestWatcher w) {
        this.requestWatcher = w;
    }

    public IRequestWatcher getRequestWatcher() {
        return this.requestWatcher;
    }

    public static void setGlobalRequestWatcher(IRequestWatcher w) {
        globalRequestWatcher = w;
    }

    public static IRequestWatcher getGlobalRequestWatcher() {
        return globalRequestWatcher;
    }

    /**
     * The payload may be a JSON string (parsed) or an ALinkRequest; any other type gives null,
     * which listeners then receive as the request.
     */
    private static ALinkRequest toALinkRequest(PersistentRequest req) {
        if (req == null || req.payloadObj == null) {
            return null;
        }

        ALinkRequest result = null;

        if (req.payloadObj instanceof String) {
            result = ALinkRequest.parse((String) req.payloadObj);
        } else if (req.payloadObj instanceof ALinkRequest) {
            result = (ALinkRequest) (req.payloadObj);
        }

        if (result != null) {
            // For retry requests the context is the original ALinkRequest, so the login or time
            // request takes over the original's caller context.
            if (req.context instanceof ALinkRequest) {
                result.setContext(((ALinkRequest) (req.context)).getContext());
            }
        }

        return result;
    }

    private static ALinkResponse toALinkResponse(AResponse resobj) {
        if (resobj == null) {
            return null;
        }

        ALinkResponse result = null;

        // Only string data is parsed; anything else yields null, which onSuccess reports as a bad
        // response.
        if (resobj.data != null && resobj.data instanceof String) {
            result = ALinkResponse.parse((String) resobj.data);
        }

        return result;
    }

    private void sendPersistentRequest(PersistentRequest req) {
        if (req == null) {
            return;
        }

        IOnCallListener local = null;

        // Without a listener, null is passed, so no reply is processed at all: no session refresh,
        // no retry and no server-time update.
        if (listener != null) {
            local = callListener;
        }
        PersistentNet.getInstance().asyncSend(req, local);
    }

    private void notifyRequestWatchers(ALinkRequest req) {
        try {
            if (globalRequestWatcher != null) {
                globalRequestWatcher.onRequest(req);
            }
        } catch (Exception e) {
            ALog.e(LOG_TAG, "globalRequestWatcher.onRequest()", e);
        }

        try {
            if (requestWatcher != null) {
                requestWatcher.onRequest(req);
            }
        } catch (Exception e) {
            ALog.e(LOG_TAG, "requestWatcher.onRequest()", e);
        }
    }

    public interface IListener {
        void onSuccess(ALinkRequest request, final ALinkResponse response);

        void onFailed(ALinkRequest request, final ALinkResponse response);

        public boolean needUISafety();
    }

    public class ConnectCallListener implements IOnCallListener {
        private ConnectCallListener() {
        }

        public IListener getListener() {
            return ALinkBusiness.this.getListener();
        }

        @Override
        public void onSuccess(ARequest request, AResponse response) {
            // Every request reaching this listener comes from sendPersistentRequest, so the cast
            // holds.
            PersistentRequest req = (PersistentRequest) request;
            ALog.d("ALinkConnectWrapper", "onSuccess(): request: " + (request != null ? req.payloadObj : "null"));
            ALog.d("ALinkConnectWrapper", "onSuccess(): response: " + (response != null ? response.data : "null"));

            ALinkRequest reqObj = toALinkRequest(req);
            ALinkResponse resObj = toALinkResponse(response);

            String method = (reqObj != null ? reqObj.getMethod() : null);
            ALinkResponse.Result r = (resObj != null ? resObj.getResult() : null);

            // A missing result or an empty code is reported as ERROR_RESPONSE_WSF_BADRESPONSE.
            if (r != null && !TextUtils.isEmpty(r.code)) {
                if ("1000".equals(r.code)) {
                    // Runs before any notify, so both a direct GetAlinkTime call and a time
                    // request sent as a 3071 retry update the offset.
                    if (ALinkConstant.METHOD_GetAlinkTime.equals(method)) {
                        updateUtcDiffWithServerTime(resObj);
                    }

                    // A successful login or time retry is not reported itself; the original
                    // request is sent again as a fresh request, passing the watchers once more,
                    // and the listener sees that outcome.
                    if (request != null && request instanceof RetryPersistentRequest) {
                        ALinkRequest originalRequest = (ALinkRequest) (req.context);
                        if (originalRequest != null) {
                            request(originalRequest);
                        }
                    } else {
                        notifySuccess(reqObj, resObj);
                    }
                } else if ("3083".equals(r.code)
                        || "3084".equals(r.code)) {
                    // The session is refreshed, but the failed request is reported and not resent.
                    AlinkLoginBusiness.getInstance().refreshSession();
                    notifyFailure(reqObj, resObj);
                } else if ("3002".equals(r.code)) {
                    // Receiving 3002 on a retry means the login itself failed: the original
                    // request from the context gets the failure, and clearing the context ends the
                    // chain. A retry never creates another retry, so each request is retried at
                    // most once.
                    if (request != null && request instanceof RetryPersistentRequest) {
                        notifyFailure((ALinkRequest) (req.context), resObj);
                        req.context = null;
                    } else {
                        // Login and logout are never answered with another login, which would
                        // otherwise loop.
                        if (ALinkConstant.METHOD_LoginUser.equals(method) || ALinkConstant.METHOD_LogoutUser.equals(method)) {
                            notifyFailure(reqObj, resObj);
                        } else {
                            // Example: a request returns 3002, LoginUser is sent carrying the
                            // original, and a 1000 reply resends the original. Any other code on
                            // that login reply, apart from 3002 and 3071, reaches the listener
                            // with the login request.
                            ALinkRequest loginRequest = new ALinkRequest(ALinkConstant.METHOD_LoginUser);
                            loginRequest.force = req.force;

                            notifyRequestWatchers(loginRequest);

                            RetryPersistentRequest retryRequest = new RetryPersistentRequest();
                            retryRequest.payloadObj = loginRequest;
                            retryRequest.context = reqObj;
                            retryRequest.force = reqObj.force;
                            sendPersistentRequest(retryRequest);
                        }
                    }
                } else if ("3071".equals(r.code)) {
                    if (request != null && request instanceof RetryPersistentRequest) {
                        notifyFailure((ALinkRequest) (req.context), resObj);
                        req.context = null;
                    } else {
                        // A 3071 on the time request itself cannot be fixed by fetching the time,
                        // and without a login the time request is not tried, so both cases fail
                        // directly.
                        if (ALinkConstant.METHOD_GetAlinkTime.equals(method)) {
                            notifyFailure(reqObj, resObj);
                        } else {
                            if (!AlinkLoginBusiness.getInstance().isLogin()) {
                                notifyFailure(reqObj, resObj);
                            } else {
                                ALinkRequest timeRequest = new ALinkRequest(ALinkConstant.METHOD_GetAlinkTime);
                                timeRequest.force = req.force;

                                notifyRequestWatchers(timeRequest);

                                RetryPersistentRequest retryRequest = new RetryPersistentRequest();
                                retryRequest.payloadObj = timeRequest;
                                retryRequest.context = reqObj;
                                retryRequest.force = reqObj.force;
                                sendPersistentRequest(retryRequest);
                            }
                        }
                    }
                } else {
                    // Every other code is passed to the listener unchanged as a failure.
                    notifyFailure(reqObj, resObj);
                }
            } else {
                resObj = ALinkResponse.parse(ALinkBusiness.ERROR_RESPONSE_WSF_BADRESPONSE);
                notifyFailure(reqObj, resObj);
            }
        }

        @Override
        public void onFailed(ARequest request, AError error) {
            PersistentRequest req = (PersistentRequest) request;

            ALinkRequest reqObj = toALinkRequest(req);
            ALinkResponse resObj = null;

            // The error is used without a null check. Code 4101 maps to the network-lost body and
            // every other code maps to the bad-response body.
            if (error.getCode() == 4101) {
                ALog.d("ALinkConnectWrapper", "onBadNetwork()");
                resObj = ALinkResponse.parse(ALinkBusiness.ERROR_RESPONSE_NETWORK_LOSTED);
            } else {
                ALog.d("ALinkConnectWrapper", "onFailed()");
                resObj = ALinkResponse.parse(ALinkBusiness.ERROR_RESPONSE_WSF_BADRESPONSE);
            }

            notifyFailure(reqObj, resObj);
        }

        @Override
        public boolean needUISafety() {
            return false;
        }

        private void notifySuccess(final ALinkRequest req, final ALinkResponse res) {
            if (getListener() == null) {
                return;
            }

            // If the listener asks for UI safety the call is posted to the UI thread; otherwise it
            // runs on the thread that delivered the network callback.
            if (getListener().needUISafety()) {
                ThreadTools.runOnUiThread(new SuccessNotifyRunnable(this, req, res));
            } else {
                getListener().onSuccess(req, res);
            }
        }

        private void notifyFailure(final ALinkRequest req, final ALinkResponse res) {
            if (getListener() == null) {
                return;
            }

            if (getListener().needUISafety()) {
                ThreadTools.runOnUiThread(new FailureNotifyRunnable(this, req, res));
            } else {
                getListener().onFailed(req, res);
            }
        }

        private void updateUtcDiffWithServerTime(ALinkResponse resObj) {
            String TAG = "ALinkConnectWrapper";

            ALog.d(TAG, "updateUTCDiffWithServerTime()");
            try {
                ALinkResponse.Result r = (resObj != null ? resObj.getResult() : null);

                if (r == null) {
                    return;
                }

                if (r.data == null) {
                    return;
                }

                // Serializing data and parsing it again lets "time" be read whatever object type
                // the response parser produced for data.
                String content = JSONObject.toJSONString(r.data);

                if (TextUtils.isEmpty(content)) {
                    return;
                }

                JSONObject data = JSONObject.parseObject(content);
                if (data == null) {
                    return;
                }

                if (!data.containsKey("time")) {
                    return;
                }

                String timestr = data.getString("time");

                if (TextUtils.isEmpty(timestr)) {
                    return;
                }

                ALog.d(TAG, "updateUTCDiffWithServerTime(): time: " + timestr);

                // A non-numeric value throws NumberFormatException, which the catch below logs,
                // leaving the offset unchanged.
                final long time = Long.parseLong(timestr);

                synchronized (ALinkConfigure.utcDiffWithServerTime) {
                    // Offset in seconds, server minus local. Example: time 5000 and a local clock
                    // of 4990300 ms (4990 s) give 10.
                    ALinkConfigure.utcDiffWithServerTime = time - Long.valueOf(System.currentTimeMillis()) / 1000;
                }

                ALog.d(TAG, "updateUTCDiffWithServerTime(): diff: " + ALinkConfigure.utcDiffWithServerTime);
            } catch (Exception e) {
                ALog.e(TAG, "updateUTCDiffWithServerTime()", e);
            }
        }

    }

    /** Marks a login or time request sent before retrying the original request kept in its context. */
    static class RetryPersistentRequest extends PersistentRequest {
        /**
         * Private, so retries are created only inside ALinkBusiness, and the instanceof checks in
         * onSuccess identify exactly those requests.
         */
        private RetryPersistentRequest() {
        }
    }
}
