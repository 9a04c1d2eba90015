package com.aliyun.alink.sdk.bone.plugins;

import com.aliyun.alink.sdk.bone.plugins.request.BoneRequestPlugin;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

import org.json.JSONObject;

/**
 * Answers BoneRequest.sendMtop: the payload as JSON; on failure the MTOP layer's code and message
 * when the gateway gave one, else the net error's.
 */
public class MtopSendCallback implements IOnCallListener {

    final BoneRequestPlugin plugin;
    final BoneCallback callback;

    public MtopSendCallback(BoneRequestPlugin plugin, BoneCallback callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        JSONObject result;
        try {
            result = new JSONObject(String.valueOf(response.data));
        } catch (Exception e) {
            callback.failed("4304", "can not parse response: " + response.data);
            return;
        }
        callback.success(result);
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        if (error.getSubMsg() != null) {
            callback.failed(String.valueOf(error.getSubCode()), error.getSubMsg());
        } else {
            callback.failed(String.valueOf(error.getCode()), error.getMsg());
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
