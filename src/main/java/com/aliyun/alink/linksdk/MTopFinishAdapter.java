/*
 * Turns a finished mtop call into an MTopResponse and delivers it through MtopResultNotifier on
 * the executor from MtopCallbackConfig. The callback context is expected to be an
 * MtopRequestContext, which supplies the IMTopRequest and the caller's context. Two checks run in
 * order. First, checkMtopResult rejects failures at the API level with a built response. Then the
 * body is parsed as JSON, and checkDataCode rejects a missing data section or the data code
 * "2001". Apart from a null event, which is ignored, each path submits at most one notification,
 * and success is true only when both checks pass.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

public class MTopFinishAdapter implements MtopCallback.MtopFinishListener {
    private static String logTag                = "MTopFinishListenerWrapper";
    /**
     * Supplies the executor. When it is null, results are dropped without notice.
     */
    MtopCallbackConfig    config                = null;

    public MTopFinishAdapter(MtopCallbackConfig config) {
        this.config = config;
    }

    @Override
    public void onFinished(MtopFinishEvent mtopFinishEvent, Object context) {
        ALog.d(logTag, "onFinished()");

        if (mtopFinishEvent == null) {
            return;
        }

        // A non-null context of another type fails this cast. A null context leaves request and
        // reqContext null.
        MtopRequestContext mtopRequestContext = (MtopRequestContext)context;
        Object reqContext = null;
        IMTopRequest request = null;

        if (mtopRequestContext != null) {
            request = mtopRequestContext.request;
        }

        if (mtopRequestContext != null) {
            reqContext = mtopRequestContext.reqContext;
        }

        if (mtopRequestContext != null) {
            reqContext = mtopRequestContext.reqContext;
            request = mtopRequestContext.request;
        }

        MtopResponse mtopReponse = mtopFinishEvent.getMtopResponse();

        // checkMtopResult has already notified the failure, so this path only returns.
        if (!checkMtopResult(mtopReponse, request, reqContext)) {
            ALog.d(logTag,"onFinished(): mtop request failed");
            return;
        }

        MTopResponse mTopResponse = null;
        try {
            // The bytes are decoded with the platform default charset. A missing body or a parse
            // error is logged and then handled like an empty response.
            String dataStr = new String(mtopReponse.getBytedata());
            ALog.d(logTag, "data: " + dataStr);
            mTopResponse = JSON.parseObject(dataStr, MTopResponse.class);
        } catch (Exception e) {
            ALog.e(logTag, "onFinished()", e);
        }

        // An empty MTopResponse has null data, so checkDataCode below reports it as a failure.
        if (mTopResponse == null) {
            mTopResponse = new MTopResponse();
        }

        // Context, raw response, api and version are copied onto the parsed result, so the
        // listener receives them with it.
        mTopResponse.reqContext = reqContext;
        mTopResponse.originalMtopResponse = mtopReponse;
        mTopResponse.setApi(mtopReponse.getApi());
        mTopResponse.setV(mtopReponse.getV());

        if (!checkDataCode(request, mTopResponse)) {
            return;
        }

        notifyListener(request, mTopResponse, true);
    }

    /**
     * Returns true for an API success. Otherwise it builds a failure response, notifies it and
     * returns false. Codes are picked in order: no response gives 101, an illegal sign 102, a 41X
     * result 105, a network error or no network 103, an invalid session 104, and anything else
     * 105. For example, a response that is both 41X and offline gets 105, because the 41X test
     * comes first.
     */
    private boolean checkMtopResult(MtopResponse mtopResponse, IMTopRequest request, Object reqContext) {
        if (mtopResponse != null) {
            ALog.d(logTag,"processMtopAPIResponse(): api: " + mtopResponse.getApi());
            ALog.d(logTag,"processMtopAPIResponse(): isApiSuccess(): " + mtopResponse.isApiSuccess());
            ALog.d(logTag,"processMtopAPIResponse(): retCode: " + mtopResponse.getRetCode());
            ALog.d(logTag,"processMtopAPIResponse(): retMsg: " + mtopResponse.getRetMsg());
        }

        if (mtopResponse != null && mtopResponse.isApiSuccess()) {
            return true;
        }

        MTopResponse response = new MTopResponse();
        response.reqContext = reqContext;
        response.data = new MTopResponseData();
        response.data.data = null;
        // Messages default to the server's retMsg. Only the null-response case and the network
        // case replace it with fixed text.
        response.data.msg = mtopResponse != null ? mtopResponse.getRetMsg() : null;
        response.data.description = mtopResponse != null ? mtopResponse.getRetMsg() : null;
        String code = "101";

        if (mtopResponse == null) {
            response.data.msg = "未知错误: 无数据返回";
            response.data.description = "未知错误: 无数据返回";
            code = "101";
        } else if (mtopResponse.isIllegelSign()) {
            code = "102";
        } else if (mtopResponse.is41XResult()) {
            code = "105";
        } else if (mtopResponse.isNetworkError() || mtopResponse.isNoNetwork()) {
            response.data.msg = "网络连接已经断开";
            response.data.description = "网络连接已经断开";
            code = "103";
        } else if (mtopResponse.isSessionInvalid()) {
            ALog.d(logTag,"onFinished(): session invalid");
            code = "104";
        } else {
            code = "105";
        }

        response.data.code = code;
        response.originalMtopResponse = mtopResponse;
        if (mtopResponse != null) {
            response.setApi(mtopResponse.getApi());
            response.setV(mtopResponse.getV());
        }

        notifyListener(request, response, false);
        return false;
    }

    private boolean checkDataCode(IMTopRequest request, MTopResponse mTopResponse) {
        // Only the data code "2001" or a missing data section counts as failure here. Any other
        // code, null included, passes.
        if (mTopResponse.data != null && !("2001".equals(mTopResponse.data.code))) {
            return true;
        }

        // Missing data is filled in with code 101 and the no-data message, the same as the
        // null-response case in checkMtopResult.
        if (mTopResponse.data == null) {
            mTopResponse.data = new MTopResponseData();
            mTopResponse.data.code = "101";
            mTopResponse.data.description = "未知错误: 无数据返回";
            mTopResponse.data.msg = "未知错误: 无数据返回";
        }

        notifyListener(request, mTopResponse, false);
        return false;
    }


    /**
     * Drops the result silently when config is null. Otherwise it wraps the outcome in
     * MtopResultNotifier and submits it with the executor that the config supplies.
     */
    private void notifyListener(final IMTopRequest request, final MTopResponse mTopResponse, final boolean success) {
        if (config == null) {
            return;
        }

        ThreadTools.submitTask(new MtopResultNotifier(MTopFinishAdapter.this, success, request, mTopResponse), config.getExecutor());
    }
}
