/*
 * Sends gateway requests for the bus service and turns each outcome into a TransitoryResponse
 * carrying an AError. sendRequest checks the method name and options, builds an MtopRequest
 * through buildMtopRequest, and can register a session token before starting an asynchronous call.
 * MtopCallbackAdapter receives the gateway result and maps the gateway code to a bus error code.
 * It then hands the response to a success or failure task on ThreadTools. When validation fails,
 * no request is sent and a 4201 error goes to the caller through BusCallbackTask.
 */
package com.aliyun.alink.linksdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopConfigure;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.HashMap;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MtopBusImpl implements MtopBusService {
    /**
     * Keeps the original request info and caller callback together so the success and failure
     * tasks built from this adapter can reach both.
     */
    class MtopCallbackAdapter implements MtopCallbackConfig {
        BusResponseCallback callback;
        MtopRequestInfo params;

        MtopCallbackAdapter(MtopRequestInfo _params, BusResponseCallback _callback) {
            this.callback = _callback;
            this.params = _params;
        }

        @Override
        public boolean needUISafety() {
            return false;
        }

        @Override
        public void onSuccess(IMTopRequest imtopRequest, MTopResponse response) {
            int errorCode;
            String errorMsg;
            ALog.d("MtopBus", "MTop request onSuccess: " + response.toString());
            TransitoryResponse internalResponse = new TransitoryResponse();
            internalResponse.setOriginResponseObject(response);
            // Only gateway code "1000" counts as success; any other code, such as "2000", gives
            // error 4103 with subCode 2000 and no response string.
            if (!"1000".equals(response.data.code)) {
                errorCode = 4103;
                errorMsg = "亲，业务执行失败，请分析具体原因！";
            } else {
                errorCode = 0;
                errorMsg = null;
            }
            if ("1000".equals(response.data.code)) {
                Object o = response.data.data;
                // The payload is copied as a string only on success, and stays null when the
                // gateway returns no data object.
                internalResponse.setResponseString(o != null ? o.toString() : null);
            }
            AError alinkError = new AError();
            // An AError is attached even on success, with code 0 and a null message, so receivers
            // can read the gateway code and message from subCode and subMsg.
            internalResponse.setError(alinkError);
            alinkError.setCode(errorCode);
            alinkError.setMsg(errorMsg);
            alinkError.setSubDomain("mtopGateway");
            if (response.data.code != null) {
                alinkError.setSubCode(Integer.parseInt(response.data.code));
            }
            alinkError.setSubMsg(response.data.msg);
            alinkError.setOriginResponseObject(response);
            // The callback is never run on the gateway's calling thread; it is queued through
            // ThreadTools with the built response.
            ThreadTools.submitTask(new MtopSuccessTask(this, internalResponse), true);
        }

        @Override
        public void onFailded(IMTopRequest imtopRequest, MTopResponse response) {
            int errorCode;
            String errorMsg;
            ALog.e("MtopBus", "MTop request onFailed: " + response.data.toString());
            TransitoryResponse internalResponse = new TransitoryResponse();
            internalResponse.setOriginResponseObject(response);
            // Maps gateway failure codes: "103" gives 4101, "104" or "3083" give 4001, "2001"
            // gives 4102, and any other code gives 4201.
            if(response.data.code.equals("103")) {
                errorCode = 4101;
                errorMsg = "亲，当前网络不可用，请检查您的网络设置！";
            } else if(response.data.code.equals("104") || response.data.code.equals("3083")) {
                errorCode = 4001;
                errorMsg = "亲，登录信息已失效，请重新登录！";
            } else if(response.data.code.equals("2001")) {
                errorCode = 4102;
                errorMsg = "亲，忙不过来了，稍后再试试吧！";
            } else {
                errorCode = 4201;
                errorMsg = "出错了，请稍后重试！";
            }

            AError error = new AError();
            internalResponse.setError(error);
            error.setCode(errorCode);
            error.setMsg(errorMsg);
            error.setSubDomain("mtopGateway");
            // The raw gateway code is kept as an integer subCode, so "3083" becomes 3083 next to
            // the mapped code 4001.
            error.setSubCode(Integer.parseInt(response.data.code));
            error.setSubMsg(response.data.msg);
            error.setOriginResponseObject(response);
            ThreadTools.submitTask(new MtopFailureTask(this, internalResponse), true);
        }
    }

    @Override
    public void sendRequest(MtopBusContext context, MtopRequestInfo params, BusResponseCallback callback) {
        String errorMsg = null;
        HashMap<String, String> opts = null;
        // The method name is checked before the options, so when both are empty the error names
        // only "method".
        if (params.getMethod() == null || params.getMethod().length() <= 0) {
            errorMsg = String.format("{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", new Object[]{"method"});
        } else {
            opts = params.getOpts();
            if (opts == null || opts.size() <= 0) {
                errorMsg = String.format("{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", new Object[]{"opts"});
            }
        }

        // A null errorMsg means both checks passed, which also guarantees that opts is non-null
        // and non-empty below.
        if(errorMsg == null) {
            MtopRequest request = buildMtopRequest(params);
            ALog.d("MtopBus", "MTop Request: " + request.toString());
            request.setData(new JSONObject(params.getParams()).toString());

            String token = params.getToken();
            String userId = params.getUserId();
            // The session is registered only when both token and userId are non-empty; otherwise
            // the request goes out with whatever session Mtop already holds.
            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                Mtop mtop = Mtop.instance(null);
                mtop.registerSessionInfo(token, userId);
                ALog.d("MtopBus", "MTop token: " + token + " userId:" + userId);
            }

            MtopBuilder mtopBuilder = Mtop.instance(null).build(request, MTopConfigure.TTID);
            mtopBuilder.addListener(new MTopFinishAdapter(new MtopCallbackAdapter(params, callback)));
            // POST is used only when the "post" option is exactly "1"; a value like "true" or a
            // missing key selects GET.
            if (opts.containsKey("post") && opts.get("post").equals("1")) {
                mtopBuilder.reqMethod(MethodEnum.POST);
            } else {
                mtopBuilder.reqMethod(MethodEnum.GET);
            }
            mtopBuilder.asyncRequest();
        }

        // On a validation failure with a null callback, nothing is reported at all.
        if (errorMsg != null && callback != null) {
            TransitoryResponse response = new TransitoryResponse();
            AError error = new AError();
            error.setCode(4201);
            error.setMsg(errorMsg);
            error.setSubDomain("mtopGateway");
            response.setError(error);
            ThreadTools.submitTask(new BusCallbackTask(this, callback, response), true);
        }
    }

    private final MtopRequest buildMtopRequest(MtopRequestInfo params) {
        MtopRequest request = new MtopRequest();
        request.setApiName(params.getMethod());
        HashMap<String, String> opts = params.getOpts();
        // The version comes from the "ver" option and defaults to "1.0"; for example opts
        // {"ver":"2.0"} gives version "2.0".
        request.setVersion((opts == null || !opts.containsKey("ver")) ? "1.0" : opts.get("ver"));
        // NeedEcode defaults to true when "session" is absent; any present value other than "true"
        // (case-insensitive), such as "yes", parses to false.
        request.setNeedEcode((opts == null || !opts.containsKey("session")) ? true : Boolean.parseBoolean(opts.get("session")));
        return request;
    }
}
