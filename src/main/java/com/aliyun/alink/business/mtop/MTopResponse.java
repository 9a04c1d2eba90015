package com.aliyun.alink.business.mtop;

import com.alibaba.fastjson.annotation.JSONField;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * An MTOP reply as parsed from the gateway body; reqContext and the raw gateway response are
 * attached afterwards.
 */
public class MTopResponse {
    public MTopResponseData data;
    /**
     * Excluded from fastjson in both directions, so a reply body can never fill these two fields;
     * they are attached afterwards.
     */
    @JSONField(serialize = false, deserialize = false)
    public Object reqContext;
    @JSONField(serialize = false, deserialize = false)
    public MtopResponse originalMtopResponse;
    /**
     * These are private with setters, so fastjson fills api and v through setApi and setV.
     */
    private String api;
    private String v;

    public MTopResponseData getData() {
        return data;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    @Override
    public String toString() {
        return "MTopResponse{api=" + api + ", v=" + v + ", data=" + data + "}";
    }
}
