/*
 * Builds and parses a JSON request envelope made of a method name, params, a system map and a
 * request map. Construction fills the system map with protocol fields, a key and a server-adjusted
 * time, and fills the request map with session, account, host and version values. generateRequest
 * assigns a fresh id, refreshes the account, signs the request map plus the time, and serializes
 * the object. The result is cached in requestPayloadResult until a setter or add method clears it.
 * parse rebuilds an instance from JSON and reapplies the same defaults.
 */
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ALinkRequest implements Serializable {

    private static final String TAG = "ALinkRequest";
    /**
     * Shared by all instances, so each generateRequest call takes a process-wide increasing id,
     * starting at 1.
     */
    private static AtomicLong atomicLong = new AtomicLong();
    private long id;
    private String method = null;
    private Object params = null;
    private Map<String, Object> system = null;
    private Map<String, Object> request = null;
    private Map<String, Object> requestContext = null;
    /**
     * Marked transient, so Java serialization skips it.
     */
    public transient boolean force = false;
    private transient Object context = null;

    /**
     * Holds the cached output of generateRequest; each setter of a serialized field and both add
     * methods reset it to null, so toString regenerates.
     */
    private String requestPayloadResult = null;

    public ALinkRequest() {
        this(null);
    }

    public ALinkRequest(String method) {
        this.method = method;
        init();
    }

    /**
     * Each call takes a new id even when nothing changed, so repeated calls give different
     * payloads. params and requestContext default to empty maps so they serialize as empty objects
     * rather than null.
     */
    public String generateRequest() {
        this.id = atomicLong.incrementAndGet();
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        if (requestContext == null) {
            requestContext = new HashMap<String, Object>();
        }

        // Takes the account from the current login, which may differ from the one captured when
        // the request was constructed.
        if (request != null) {
            String userId = AlinkLoginBusiness.getInstance().getUserID();
            request.put("account", TextUtils.isEmpty(userId) ? "" : userId);
        }

        // Signing must come before serialization because sign() rewrites system time, may add
        // signType, and its result is stored as system sign.
        if (system != null) {
            String sign = sign();
            system.put("sign", sign);
        }

        this.requestPayloadResult = JSON.toJSONString(this);
        ALog.d(TAG, "generateRequest(): return: " + requestPayloadResult);
        return requestPayloadResult;
    }

    @Override
    public String toString() {
        // Generates lazily on first use; a cached string keeps the id and time of the call that
        // produced it.
        return requestPayloadResult == null ? generateRequest() : requestPayloadResult;
    }

    /**
     * Creates the request map on demand and ignores a null or empty key, but still invalidates the
     * cached payload. The live map is returned, so later edits made through it do not clear the
     * cache.
     */
    public Map<String, Object> addRequestParam(String key, Object value) {
        if (this.request == null) {
            request = new HashMap<String, Object>();
        }

        if (!TextUtils.isEmpty(key)) {
            request.put(key, value);
        }

        requestPayloadResult = null;
        return request;
    }

    /**
     * Works like addRequestParam but on the system map; values added here are overwritten if they
     * use a key that sign() or prepareSystem writes.
     */
    public Map<String, Object> addSystemParam(String key, Object value) {
        if (this.system == null) {
            system = new HashMap<String, Object>();
        }

        if (!TextUtils.isEmpty(key)) {
            system.put(key, value);
        }

        requestPayloadResult = null;
        return system;
    }

    /**
     * Returns null for an empty payload or for any parse failure. After parsing, prepareSystem and
     * prepareRequest overwrite the protocol, key, time, account, token, host and version fields
     * with local values, while parsed target and msgPriority are kept.
     */
    public static ALinkRequest parse(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        ALinkRequest request = null;
        try {
            request = JSON.parseObject(payload, ALinkRequest.class);
            if (request != null) {
                request.prepareSystem();
                request.prepareRequest();
            }
        } catch (Exception e) {
            ALog.e(TAG, "parse()", e);
            request = null;
        }

        return request;
    }

    public long getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public Object getParams() {
        return params;
    }

    public Map<String, Object> getSystem() {
        return system;
    }

    public Map<String, Object> getRequest() {
        return request;
    }

    public Map<String, Object> getRequestContext() {
        return requestContext;
    }

    public Object getContext() {
        return context;
    }

    public void setMethod(String method) {
        this.method = method;

        requestPayloadResult = null;
    }

    public void setParams(Object params) {
        this.params = params;

        requestPayloadResult = null;
    }

    public void setSystemParams(Map<String, Object> system) {
        this.system = system;

        requestPayloadResult = null;
    }

    public void setRequestParams(Map<String, Object> request) {
        this.request = request;

        requestPayloadResult = null;
    }

    public void setRequestContext(Map<String, Object> requestContext) {
        this.requestContext = requestContext;

        requestPayloadResult = null;
    }

    public void setContext(Object context) {
        this.context = context;
    }
    /**
     * Runs at construction so both maps exist and hold defaults before any caller adds parameters.
     */
    private void init() {
        prepareSystem();
        prepareRequest();
    }
    /**
     * Builds the signing string from the request map sorted by key, as key:value followed by a
     * comma, then appends time:<time>. A null value is rendered as empty. For example, {token:t,
     * account:u1} at time 100 gives account:u1,token:t,time:100. With the security guard enabled,
     * that string is signed there. Otherwise, when both secret and key are set, ,secret:<secret>
     * is appended and the lowercase MD5 hex is returned. In any other case the result is null.
     */
    private String sign() {
        List<String> keys = new ArrayList<String>();
        keys.addAll(this.request.keySet());
        Collections.sort(keys);
        String sign = "";
        for (String key : keys) {
            sign = appendStrs(sign, key, ":", this.request.get(key), ",");
        }
        if (this.system == null) {
            prepareSystem();
        }
        // The time is rewritten just before it is read back, so the time that is signed matches
        // the one sent in the system map.
        this.system.put("time", ALinkConfigure.utcDiffWithServerTime + Long.valueOf(System.currentTimeMillis()) / 1000 + "");
        sign = appendStrs(sign, "time:", this.system.get("time") + "");
        if (ALinkConfigure.isSecurityGuard) {
            // 签名用的 reuqest
            return signBySecurityGuard(sign);
        } else if (!TextUtils.isEmpty(ALinkConfigure.alinkSecurity) && !TextUtils.isEmpty(ALinkConfigure.alinkKey)) {
            sign = appendStrs(sign, ",secret:", ALinkConfigure.alinkSecurity);
            sign = md5(sign);
            return sign.toLowerCase(Locale.ENGLISH);
        } else {
            ALog.d(TAG, "sign: alinkkey or alinkSecurity is empty");
        }
        return null;
    }

    /**
     * Marks the system map with signType SG_OPEN and passes the prepared string as INPUT to the
     * signature component under the configured app key. Returns null when no app key is set or
     * when signing throws.
     */
    private String signBySecurityGuard(String sign) {
        if (TextUtils.isEmpty(ALinkConfigure.appkey)) {
            ALog.d(TAG, "signBySecurityGuard: appkey id empty");
            return null;
        }
        this.system.put("signType", "SG_OPEN");
        String result = null;
        SecurityGuardManager securityGuardManager = null;
        try {
            securityGuardManager = SecurityGuardManager.getInstance(LinkSDK.getContext());
        } catch (SecException e) {
            e.printStackTrace();
        }

        ISecureSignatureComponent securityComponent = securityGuardManager.getSecureSignatureComp();
        HashMap<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("INPUT", sign);
        SecurityGuardParamContext securityGuardParamContext = new SecurityGuardParamContext();
        securityGuardParamContext.appKey = ALinkConfigure.appkey;
        securityGuardParamContext.paramMap = paramValues;
        securityGuardParamContext.requestType = 4;
        try {
            result = securityComponent.signRequest(securityGuardParamContext, "");
        } catch (SecException e) {
            e.printStackTrace();
        }

        if (result != null) {
            ALog.d(TAG, result);
        }
        return result;
    }

    private void prepareSystem() {
        if (this.system == null) {
            this.system = new HashMap<String, Object>();
        }
        // These protocol fields are overwritten on every call, including on parsed requests.
        this.system.put("alink", "1.0");
        this.system.put("jsonrpc", "2.0");
        this.system.put("lang", "en");
        // The key follows the same switch as sign(): the app key when the security guard is used,
        // otherwise alinkKey.
        String key = ALinkConfigure.isSecurityGuard ? ALinkConfigure.appkey : ALinkConfigure.alinkKey;
        this.system.put("key", key);
        this.system.put("time", ALinkConfigure.utcDiffWithServerTime + Long.valueOf(System.currentTimeMillis()) / 1000 + "");
    }

    private void prepareRequest() {
        if (this.request == null) {
            this.request = new HashMap<String, Object>();
        }
        String sessionId = AlinkLoginBusiness.getInstance().getSessionID();
        String userId = AlinkLoginBusiness.getInstance().getUserID();
        request.put("account", TextUtils.isEmpty(userId) ? "" : userId);
        request.put("token", TextUtils.isEmpty(sessionId) ? "" : sessionId);
        request.put("host", ALinkConfigure.alinkHost);
        request.put("hostType", "app");
        request.put("version", ALinkConfigure.appVersion + "" + "@Android");
        // target and msgPriority are only defaulted, so values set earlier or parsed from JSON
        // survive.
        if (!request.containsKey("target")) {
            request.put("target", "");
        }
        if (!request.containsKey("msgPriority")) {
            request.put("msgPriority", "40");
        }
    }

    /**
     * Concatenates the arguments in order, rendering null as an empty string; no arguments gives
     * an empty string.
     */
    private static String appendStrs(Object... objs) {
        if (objs == null || objs.length <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Object item : objs) {
            sb.append(item != null ? item.toString() : "");
        }
        return sb.toString();
    }

    /**
     * Returns the lowercase hex MD5 of the message's UTF-8 bytes, or an empty string if hashing
     * fails.
     */
    private static String md5(String msg) {
        MessageDigest digest;
        byte[] md5Buff = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            md5Buff = digest.digest(msg.getBytes("UTF-8"));

        } catch (Exception e) {
            ALog.e(TAG, "md5(): Exception: " + e.getMessage());
        }

        if (md5Buff == null) {
            return "";
        }

        StringBuilder hexValue = new StringBuilder(md5Buff.length * 2);
        String rs16;

        for (byte item : md5Buff) {
            // Masking undoes sign extension, so byte -1 becomes 255 (ff); values below 16 get a
            // leading zero, so 0x0a prints as 0a.
            int val = ((int) item) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }

            rs16 = Integer.toHexString(val);
            hexValue.append(rs16);
        }

        return hexValue.toString();
    }
}
