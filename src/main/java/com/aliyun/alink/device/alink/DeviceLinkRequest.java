/*
 * Builds, signs and serializes one call as JSON, with its id, method, params, a system block
 * (protocol version, key, time, sign) and a request block (cid, uuid, target). generateRequest
 * refreshes both blocks from AlinkConfig and DeviceLinkBusiness.uuid, takes a new id, signs, and
 * caches the JSON in data. Setters that change content clear that cache, so toString rebuilds it.
 * parse turns such JSON back into an object, and registerDeviceReq builds the registration call
 * from device parameters.
 */
package com.aliyun.alink.device.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.device.AlinkDeviceParams;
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

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DeviceLinkRequest implements Serializable
{
    private final static String TAG = "DeviceLinkRequest";
    /**
     * Process-wide counter. Each generateRequest takes the next value, so ids start at 1 and a
     * call signed again gets a new id.
     */
    private static AtomicLong atomicLong = new AtomicLong();

    private long id;
    private String method = null;
    private Object params = null;
    private Map<String, Object> system = null;
    private Map<String, Object> request = null;
    /**
     * Copied onto the net request's force flag by DeviceLinkBusiness; it is not part of the signed
     * content.
     */
    public transient boolean force = false;
    private transient Object context = null;
    /**
     * Cached JSON from the last generateRequest; null means it must be rebuilt.
     */
    private transient String data = null;

    public DeviceLinkRequest()
    {
        this(null);
    }

    public DeviceLinkRequest(String method)
    {
        this.method = method;
    }

    /**
     * Blocks are refreshed before signing, and sign() stamps system.time again just before
     * hashing, so the time sent equals the time signed. Each call yields a new id and time.
     */
    public String generateRequest()
    {
        prepareSystem();
        prepareRequest();

        id = atomicLong.incrementAndGet();

        // 确保参数不为空
        if (null == params)
        {
            params = new HashMap<String, Object>();
        }

        // prepareSystem has just set system, so signing always runs here. When key or secret is
        // empty, sign() returns null and null is stored as the sign.
        if (null != system)
        {
            String sign = sign();
            system.put("sign", sign);
        }

        data = JSON.toJSONString(this);
        ALog.d(TAG, "generateRequest(): return: " + data);

        return data;
    }

    @Override
    public String toString()
    {
        // On a fresh or modified request, toString generates the JSON, which takes a new id.
        return null != data ? data : generateRequest();
    }

    /**
     * Restores a request from JSON and refreshes its system and request blocks with current
     * config, but does not sign it again. Returns null on empty input or a parse error.
     */
    public static DeviceLinkRequest parse(String data)
    {
        if (TextUtils.isEmpty(data))
        {
            return null;
        }

        DeviceLinkRequest request = null;
        try {
            request = JSON.parseObject(data, DeviceLinkRequest.class);
            if (null != request)
            {
                request.prepareSystem();
                request.prepareRequest();
            }
        }catch (Exception e){
            ALog.e(TAG, "parse()", e);
            request = null;
        }

        return request;
    }

    /**
     * Returns null when params is null or fails isValid(). The device fields go into params.
     */
    public static DeviceLinkRequest registerDeviceReq(AlinkDeviceParams params)
    {
        if (null == params || !params.isValid())
        {
            return null;
        }

        DeviceLinkRequest request = new DeviceLinkRequest("registerDevice");

        Map<String, Object> initReq = new HashMap<String, Object>();
        initReq.put("manufacturer", params.manufacturer);
        initReq.put("name", params.name);
        initReq.put("category", params.category);
        initReq.put("type", params.type);
        initReq.put("version", params.version);
        initReq.put("description", params.description);
        initReq.put("model", params.model);
        initReq.put("sn", params.sn);
        initReq.put("mac", params.mac);

        request.setParams(initReq);

        return request;
    }

    public long getId()
    {
        return id;
    }

    public String getMethod()
    {
        return method;
    }

    public Object getParams()
    {
        return params;
    }

    public Map<String, Object> getSystem()
    {
        return system;
    }

    public Map<String, Object> getRequest()
    {
        return request;
    }

    public Object getContext()
    {
        return context;
    }

    public void setMethod(String method)
    {
        this.method = method;
        data = null;
    }

    public void setParams(Object params)
    {
        this.params = params;
        data = null;
    }

    public void setSystemParams(Map<String, Object> system)
    {
        this.system = system;
        data = null;
    }

    public void setRequestParams(Map<String, Object> request)
    {
        this.request = request;
        data = null;
    }

    /**
     * Unlike the other setters, this leaves the cached JSON as is.
     */
    public void setContext(Object context)
    {
        this.context = context;
    }

    /**
     * Appends key:value, for each request entry in sorted key order, then time:T. For example, cid
     * c1, uuid u1 and time 1000 give cid:c1,target:,uuid:u1,time:1000. Version 1.0.1 uses HMAC-MD5
     * keyed with the secret; any other version appends ,secret:S and takes plain MD5, both as
     * lowercase hex. Needs request to be non-null, as prepareRequest ensures.
     */
    private String sign(){
        // 对request的参数按key排序后进行签名计算
        List<String> systemSignStrs = new ArrayList<String>();
        for (String key : request.keySet()){
            systemSignStrs.add(key);
        }

        Collections.sort(systemSignStrs);
        String result = "";
        for ( String key : systemSignStrs){
            result = appendStrs(result, key, ":" , request.get(key), ",");
        }

        //在sign 生成前面生成时间
        if (system == null) {
            prepareSystem();
        }
        system.put("time", "" + (AlinkConfig.utcDiff + (Long.valueOf(System.currentTimeMillis()) / 1000)));

        result = appendStrs(result, "time:", "" + system.get("time"));

        String alinkSecurity = AlinkConfig.alinkSecret;
        String alinkKey = AlinkConfig.alinkKey;

        String sign = "";
        if (TextUtils.isEmpty(alinkSecurity) || TextUtils.isEmpty(alinkKey)){
            ALog.d(TAG, "sign: alinkkey or alinkSecurity is empty");
            return null;
        }

        // 如果版本号为1.0.1 用 Hmac-md5算法来算
        if ("1.0.1".equals(AlinkConfig.alinkVersion)){
            sign = hMacMD5(alinkSecurity, result);
        }else {
            result = appendStrs(result, ",secret:", alinkSecurity);
            sign = md5(result).toLowerCase(Locale.ENGLISH);
        }

        return sign;

    }


    /**
     * Overwrites these five keys on each call, keeping any others set through setSystemParams.
     * Time is local seconds plus the server offset.
     */
    private void prepareSystem()
    {
        if (null == system)
        {
            system = new HashMap<String, Object>();
        }

        system.put("alink", AlinkConfig.alinkVersion);
        system.put("jsonrpc", "2.0");
        system.put("lang", "en");
        system.put("key", AlinkConfig.alinkKey);
        system.put("time", "" + (AlinkConfig.utcDiff + (Long.valueOf(System.currentTimeMillis()) / 1000)));
    }

    /**
     * Always overwrites cid, uuid and target so they track current config; empty values become
     * empty strings.
     */
    private void prepareRequest()
    {
        //应用的CID
        if (null == request)
        {
            request = new HashMap<String, Object>();
        }

        request.put("cid", TextUtils.isEmpty(AlinkConfig.cid) ? "" : AlinkConfig.cid);
        request.put("uuid", TextUtils.isEmpty(DeviceLinkBusiness.uuid) ? "" : DeviceLinkBusiness.uuid);
        request.put("target", "");
    }


    /**
     * Concatenates the parts, treating null parts as empty strings; no arguments give an empty
     * string.
     */
    private static String appendStrs(Object ... strs){
        if (null == strs || strs.length <= 0){
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        for ( Object str : strs){
            buffer.append(null != str ? str.toString() : "");
        }

        return buffer.toString();
    }

    /**
     * md5加密字符串
     */
    private static String md5(String data)
    {
        byte[] bytes = null;
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            bytes = md5.digest(data.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            ALog.e(TAG, "md5(): Exception: " + e.getMessage());
        }

        if (null == bytes) {
            return "";
        }

        return bytesToHexString(bytes);
    }


    /**
     * Writes two lowercase hex digits per byte with a leading zero, so 0x0A gives 0a. Masking with
     * 0xFF keeps negative bytes in the range 0 to 255.
     */
    private static String bytesToHexString(byte[] src) {
        if (null == src || src.length == 0)
            return "";
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte srcByte : src) {
            int v = srcByte & 0xFF;
            if (v < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(v));
        }
        return builder.toString();
    }

    /**
     * Returns the HMAC as lowercase hex, or an empty string on any failure.
     */
    private static String hMacMD5( String secret, String string ) {
        byte[] bytes = null;
        try {
            SecretKey secretKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            bytes = mac.doFinal(string.getBytes("UTF-8"));
        } catch (Exception e) {
            ALog.d(TAG, "HMacMD5(), error,e=" + e.toString());
        }

        if (null == bytes) {
            return "";
        }

        return bytesToHexString(bytes);
    }
}
