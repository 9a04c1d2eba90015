package com.aliyun.alink.device.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Reply of the device service: {"result":{"code":..,"msg":..,"data":..}}.
 */
public class DeviceLinkResponse {
    private static final String TAG = "DeviceLinkResponse";

    private Result result;

    public static DeviceLinkResponse parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return JSON.parseObject(data, DeviceLinkResponse.class);
        } catch (Exception e) {
            ALog.e(TAG, "parse()", e);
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
        public Object data;
    }
}
