/*
 * Builds a router-config MTop request from this instance's bizCode, the app version, ArouterConfig
 * fields and the logged-in user ID when there is one, then sends it. handleResponse turns the
 * reply's router object into a JSON string and reports it, with the bizCode, to the listener.
 */
package com.aliyun.alink.page.pageroutor;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.open.SingleRouteConfigCallback;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;

import mtopclass.mtop.openalink.alinkapp.dsir.get.routers.MtopOpenalinkAlinkappDsirGetRouterRequest;

/**
 * Fetches single-route config over MTop. Each instance keeps its own bizCode and listener, so an
 * answer reaches the router that asked for it.
 */
public class SingleRouteConfigHelper {
    public static final String GROUP = "alinkSingleRouter";
    private final String bizCode;

    public ISingleRouterListener getListener() {
        return listener;
    }

    private final ISingleRouterListener listener;

    public SingleRouteConfigHelper(String bizCode, ISingleRouterListener listener) {
        this.listener = listener;
        this.bizCode = bizCode;
    }

    /**
     * Requires ArouterConfig.config to be set, since its fields are read directly. The reply
     * callback is built around this helper instance.
     */
    public void getConfig() {
        MtopOpenalinkAlinkappDsirGetRouterRequest request = new MtopOpenalinkAlinkappDsirGetRouterRequest();
        request.setBizCode(bizCode);
        request.setBonePlatform("android");

        request.setAppVersion(ALinkConfigure.appVersion);

        request.setBoneEnv(ArouterConfig.config.boneEnv);
        request.setRnVersion(ArouterConfig.config.rnVersion);
        request.setBoneAppKey(ArouterConfig.config.boneAppKey);
        // boneVersion is filled from rnVersion, the same field passed to setRnVersion.
        request.setBoneVersion(ArouterConfig.config.rnVersion);

        // userId is only sent when a user is logged in with a non-empty ID.
        if (!TextUtils.isEmpty(AlinkLoginBusiness.getInstance().getUserID())){
            request.setUserId(AlinkLoginBusiness.getInstance().getUserID());
        }

        MTopBusiness business = new MTopBusiness(new SingleRouteConfigCallback(this));
        business.request(request, null);
    }

    /**
     * With no listener the reply is dropped. onSuccess needs a non-empty serialized data.router
     * object; a null payload, a missing router or a cast error leads to onFail with an empty
     * message.
     */
    public void handleResponse(MTopResponse response) {
        Object object = response.getData();
        if (listener == null) {
            return;
        }

        if (object == null) {
            listener.onFail("");
            return;
        }

        String data = "";
        try {
            JSONObject jsonObject = (JSONObject) response.data.data;
            JSONObject router = jsonObject.getJSONObject("router");
            if (router != null) {
                data = JSON.toJSONString(router);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFail("");
        }

        if (!TextUtils.isEmpty(data)) {
            listener.onSuccess(bizCode, data);
        } else {
            listener.onFail("");
        }
    }
}
