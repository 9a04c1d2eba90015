/*
 * Validates JS bridge requests for cloud APIs and hands them to AlinkSenderHelper for asynchronous
 * sending. Both exported methods run their checks inside a do-while(false) block, where the first
 * failing check records a JSON error string and breaks out, and a single report after the loop
 * passes it to the callback. On success the method name, opts converted to a string map and params
 * converted to an object map go into a TransitoryRequest. Results arrive through SendCallback for
 * send and MtopSendCallback for sendMtop.
 */
package com.aliyun.alink.sdk.bone.plugins.request;

import android.text.TextUtils;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.sdk.bone.plugins.BoneBridgeConfig;
import com.aliyun.alink.sdk.bone.plugins.MtopSendCallback;
import com.aliyun.alink.sdk.bone.plugins.SendCallback;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.domain.MtopRequest;

import org.json.JSONObject;

public class BoneRequestPlugin extends BaseBonePlugin {

    public static final String API_SERVER_NAME = "BoneRequest";

    private static final AtomicLong requestCounter = new AtomicLong();

    /**
     * 发送Http请求
     * @param method 接口名，如：mtop.openalink.app.thing.method.thing.get
     * @param boneContext 私有的参数，不能为空
     * @param params      请求参数，如{"timestamp":1111111,"iotId":"kkkkkkkkkk"}
     * @param opts        请求选项，必须包含"v"，如{"v": "1.0"}
     * @param callback    结果回调
     */
    @MethodExported
    public void send(String method, JSONObject params, JSONObject boneContext, JSONObject opts, BoneCallback callback) {
        String errorMsg = null;

        do {
            // Checks run in the order method, boneContext, opts, opts.v, so only the first failing
            // one is reported.
            if (method == null || method.length() <= 0) {
                errorMsg = String.format("{ 'code':'4300', 'message':'\u53c2\u6570\u4e3a\u7a7a', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", "method");
                break;
            }
            if (boneContext == null || boneContext.length() <= 0) {
                errorMsg = String.format("{ 'code':'4300', 'message':'\u53c2\u6570\u4e3a\u7a7a', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", "boneContext");
                break;
            }
            if (opts == null || opts.length() <= 0) {
                errorMsg = String.format("{ 'code':'4300', 'message':'\u53c2\u6570\u4e3a\u7a7a', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", "opts");
                break;
            }
            // isNull is true both when v is absent and when it holds JSON null.
            if (opts.isNull("v")) {
                errorMsg = String.format("{ 'code':'4302', 'message':'\u975e\u6cd5\u53c2\u6570', 'extra':{'type':'BAD_PARAMETER', 'parameter':'%s'}}", "opts.v is empty");
                break;
            }
            // Rewrites the API prefix to match the SDK mode: with isOpenSDK false,
            // mtop.openalink.app.thing.get becomes mtop.alink.app.thing.get; with it true,
            // mtop.alink.x becomes mtop.openalink.x. A name with neither prefix fails with 4301.
            boolean isOverseas = BoneBridgeConfig.isOpenSDK;
            if (method.startsWith("mtop.openalink.")) {
                if (!isOverseas) {
                    method = method.replaceFirst("mtop.openalink.", "mtop.alink.");
                }
            } else {
                if (method.startsWith("mtop.alink."))  {
                    if (true == isOverseas) {
                        method = method.replaceFirst("mtop.alink.", "mtop.openalink.");
                    }
                } else {
                    errorMsg = String.format("{ 'code':'4301', 'message':'\u975e\u6cd5 method', 'extra':{'type':'BAD_METHOD', 'parameter':'%s'}}", method);
                    break;
                }
            }
            final TransitoryRequest transitoryRequest = new TransitoryRequest();

            transitoryRequest.setMethod(method);
            transitoryRequest.setOpts(toStringMap(opts));
            transitoryRequest.setParams(toObjectMap(params));

            // Returns right after queuing, with errorMsg still null, so no failure is reported
            // here; the outcome arrives later through SendCallback.
            AlinkSenderHelper.getInstance().asyncSend(transitoryRequest, new SendCallback(this, callback));
        } while (false);

        // The error JSON goes in the first argument of failed; with a null callback a validation
        // failure is not reported at all.
        if (errorMsg != null && callback != null) {
            callback.failed(errorMsg, null);
        }
        return;
    }

    /**
     * 发送Mtop请求
     * @param method 接口名，如：mtop.openalink.app.thing.method.thing.get
     * @param params 请求参数，如{"timestamp":1111111,"iotId":"kkkkkkkkkk"}
     * @param opts 请求选项，如{"v": "1.0","eCode":true, "session":true}
     * @param callback 结果回调
     */
    @MethodExported
    public void sendMtop(String method, JSONObject params, JSONObject opts, BoneCallback callback) {
        String errorMsg = null;

        do {
            // sendMtop takes no boneContext and does not rewrite the method prefix, so any
            // non-empty name moves on to the opts checks.
            if (method == null || method.length() <= 0) {
                errorMsg = String.format("{ 'code':'4300', 'message':'\u53c2\u6570\u4e3a\u7a7a', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", "method");
                break;
            }
            if (opts == null || opts.length() <= 0) {
                errorMsg = String.format("{ 'code':'4300', 'message':'\u53c2\u6570\u4e3a\u7a7a', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}", "opts");
                break;
            }
            if (opts.isNull("v")) {
                errorMsg = String.format("{ 'code':'4302', 'message':'\u975e\u6cd5\u53c2\u6570', 'extra':{'type':'BAD_PARAMETER', 'parameter':'%s'}}", "opts.v is empty");
                break;
            }
            if (buildMtopRequest(method, opts) == null) {
                errorMsg = String.format("{ 'code':'4304', 'message':'\u672a\u77e5\u9519\u8bef', 'extra':{'type':'ERROR_UNKNOWN', 'parameter':'%s'}}", "Generate Mtop Request Failed");
                break;
            }
            final TransitoryRequest transitoryRequest = new TransitoryRequest();

            transitoryRequest.setMethod(method);
            transitoryRequest.setOpts(toStringMap(opts));
            transitoryRequest.setParams(toObjectMap(params));

            // MtopSendCallback, not SendCallback, receives this result.
            AlinkSenderHelper.getInstance().asyncSend(transitoryRequest, new MtopSendCallback(this, callback));
        } while (false);

        if (errorMsg != null && callback != null) {
            callback.failed(errorMsg, null);
        }
    }

    /**
     * Converts each value with optString and drops empty results, so
     * {"v":"1.0","eCode":true,"x":""} becomes {v=1.0, eCode=true}, with both values as strings. A
     * null object yields an empty map.
     */
    private HashMap<String, String> toStringMap(JSONObject jsonObject) {
        HashMap<String, String> stringMap = new HashMap<String, String>();
        if (jsonObject != null) {
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    stringMap.put(key, jsonObject.optString(key));
                }
            }
        }
        return stringMap;
    }

    /**
     * Keeps values in their JSON types, such as a nested JSONObject or JSONArray. opt returns null
     * only for absent keys, so every key present is copied. A null object yields an empty map.
     */
    private HashMap<String, Object> toObjectMap(JSONObject jsonObject) {
        HashMap<String, Object> objectMap = new HashMap<String, Object>();
        if (jsonObject != null) {
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object value = jsonObject.opt(key);
                if (value != null) {
                    objectMap.put(key, jsonObject.opt(key));
                }
            }
        }
        return objectMap;
    }

    /**
     * Defaults version to 1.0 and both eCode and session to true when their keys are absent;
     * {"v":"2.0","session":false} gives version 2.0, needEcode true, needSession false. A value
     * optBoolean cannot read as a boolean, such as "yes", turns that flag off.
     */
    private final MtopRequest buildMtopRequest(String apiName, JSONObject opts) {
        MtopRequest request = new MtopRequest();
        request.setApiName(apiName);
        String oVersion = "1.0";
        if (null != opts && opts.has("v")) {
            oVersion = opts.optString("v");
        }
        request.setVersion(oVersion);

        boolean needCode = true;
        if (null != opts && opts.has("eCode")) {
            needCode = opts.optBoolean("eCode");
        }
        request.setNeedEcode(needCode);

        boolean needSession = true;
        if (null != opts && opts.has("session")) {
            needSession = opts.optBoolean("session");
        }
        request.setNeedSession(needSession);
        return request;
    }
}
