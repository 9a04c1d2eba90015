package com.aliyun.alink.sdk.bone.plugins;

import com.aliyun.alink.sdk.bone.plugins.request.BoneRequestPlugin;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;

/**
 * Answers BoneRequest.sendMtop as SendCallback does, but on failure with the MTOP layer's code and
 * message when the gateway gave one, else the net error's.
 */
public class MtopSendCallback extends SendCallback {

    public MtopSendCallback(BoneRequestPlugin plugin, BoneCallback callback) {
        super(plugin, callback);
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        // Only the sub message decides. A sub code with a null sub message falls back to the net
        // error's code and message.
        if (error.getSubMsg() != null) {
            callback.failed(String.valueOf(error.getSubCode()), error.getSubMsg());
        } else {
            super.onFailed(request, error);
        }
    }
}
