package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Reply of the Alink JSON-RPC service: {"result":{"code":..,"msg":..,"data":..}}.
 */
public class ALinkResponse {
    private static final String TAG = "ALinkResponse";

    private Result result;

    public static ALinkResponse parse(String data) {
        return parse(data, ALinkResponse.class, TAG);
    }

    /**
     * Reads data as the given reply class; null for empty or unreadable data, logged under tag.
     */
    protected static <T extends ALinkResponse> T parse(String data, Class<T> type, String tag) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return JSON.parseObject(data, type);
        } catch (Exception e) {
            ALog.e(tag, "parse()", e);
            return null;
        }
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class Result {
        public String code;
        public String msg;
        public String description;
        public Object data;
    }
}
