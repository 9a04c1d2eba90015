/*
 * Converts one text reply from the speech WebSocket into a flat Result whose fields
 * WebsocketPostFrameData copies into a recognition result. It uses hasRet and isSucceed to decide
 * whether to report a result and whether the link is usable.
 */
package com.taobao.speech.asr.internal.connector;

import org.json.JSONObject;

public class WebsocketRecogDataParser
{
    public static class Result
    {
        public boolean hasRet = false;
        public String resp;
        public boolean isSucceed;
        public String statusCode;
        public String bizCode;
        public String asr;
        public String nlp;
        public String asrOut;
        public String result;
        public String serviceData;
        public String[] results;
        public String uid;
        public String context;
        public String finish;
        public int type;
    }
    
    /**
     * hasRet is true when finish is "1" or asr_out is present. isSucceed is true only when
     * status_code reads as a nonzero integer, so a missing or 0 code gives false. Malformed JSON
     * is swallowed and leaves defaults, with isSucceed false and resp null.
     */
    public static Result parse(int type, String data)
    {
        Result r = new Result();
        try {
            JSONObject json = new JSONObject(data);
            r.finish = json.optString("finish");
            if("1".equals(r.finish)) {
            	r.hasRet = true;
            } else if(json.has("asr_out")) {
            	r.hasRet = true;
            }
            r.resp = data;
            r.isSucceed = json.optInt("status_code") == 0 ? false : true;
            r.statusCode = json.optString("status_code");
            r.bizCode = json.optString("biz_code");
            r.asr = json.optString("asr_ret");
            r.nlp = json.optString("nlp_ret");
            r.asrOut = json.optString("asr_out");
            r.result = json.optString("result");
            r.context = json.optString("context");
            r.serviceData = json.optString("service_data");
            r.type = type;
        } catch (Exception e) {
        }
        return r;
    }
}
