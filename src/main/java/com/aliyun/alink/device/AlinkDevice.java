/*
 * startDevice runs its steps in order: build the register request, store the params and keys in
 * static fields of DeviceLinkBusiness and AlinkConfig, start the persistent connection if needed,
 * then send registerDevice and, once that succeeds, loginDevice. One IStartDeviceCallback hears
 * everything: onInitResult first, then onLoginResult from whichever request fails or from
 * loginDevice on success. The uuid is held only in DeviceLinkBusiness.uuid, which stopDevice
 * clears, and push listeners go straight to EventDispatcher.
 */
package com.aliyun.alink.device;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.device.alink.AlinkConfig;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.device.alink.DeviceLinkRequest;
import com.aliyun.alink.device.alink.DeviceLinkResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.SystemUtil;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

/**
 * The phone as an Alink device: registers it with the cloud (which gives its uuid), logs it in,
 * and hands the cloud's pushes to the registered listeners.
 */
public class AlinkDevice {
    private static final String TAG = ALog.makeLogTag(AlinkDevice.class);
    private static final AlinkDevice instance = new AlinkDevice();

    public interface IStartDeviceCallback {
        void onInitResult(boolean success, AError error);

        void onLoginResult(boolean success, String uuid, AError error);
    }

    public static AlinkDevice getInstance() {
        return instance;
    }

    public void startDevice(Context context, AlinkDeviceParams params, final IStartDeviceCallback callback) {
        ALog.d(TAG, "startDevice()");
        DeviceLinkRequest registerRequest = DeviceLinkRequest.registerDeviceReq(params);
        // A null request means the params were rejected; no static setting is changed and no login
        // result follows.
        if (registerRequest == null) {
            callback.onInitResult(false, DeviceError.registerParamsError);
            return;
        }
        // These statics are shared by every DeviceLinkBusiness, so a second startDevice overwrites
        // the settings of the first.
        DeviceLinkBusiness.deviceParams = params;
        AlinkConfig.alinkKey = params.productKey;
        AlinkConfig.alinkSecret = params.productSecret;
        // An existing cid is kept, so only a start with no cid sets it from the device id.
        if (TextUtils.isEmpty(AlinkConfig.cid)) {
            AlinkConfig.cid = SystemUtil.getDeviceID();
        }
        // The persistent connection is started only when WSFNet has no client yet.
        if (WSFNet.getInstance().getClient() == null) {
            PersistentNet.getInstance().init(context);
        }
        // Reported before registration is sent, so success here means set-up is done, not that the
        // device is registered; callback must be non-null.
        callback.onInitResult(true, null);

        new DeviceLinkBusiness(new DeviceLinkBusiness.BusinessListener() {
            @Override
            public void onResponse(DeviceLinkRequest request, DeviceLinkResponse response) {
                ALog.d(TAG, "registerDevice succeeded, uuid=" + DeviceLinkBusiness.uuid);
                loginDevice(callback);
            }

            @Override
            public void onError(DeviceLinkRequest request, AError error) {
                ALog.e(TAG, "registerDevice failed: " + error);
                // Registration failed, so no uuid is passed and loginDevice is never tried.
                callback.onLoginResult(false, null, error);
            }

            @Override
            public boolean needUiThread() {
                return false;
            }
        }).request(registerRequest);
    }

    private void loginDevice(final IStartDeviceCallback callback) {
        new DeviceLinkBusiness(new DeviceLinkBusiness.BusinessListener() {
            @Override
            public void onResponse(DeviceLinkRequest request, DeviceLinkResponse response) {
                callback.onLoginResult(true, DeviceLinkBusiness.uuid, null);
            }

            @Override
            public void onError(DeviceLinkRequest request, AError error) {
                ALog.e(TAG, "loginDevice failed: " + error);
                // The uuid is still passed on failure and may hold the value left by registration.
                callback.onLoginResult(false, DeviceLinkBusiness.uuid, error);
            }

            @Override
            public boolean needUiThread() {
                return false;
            }
        }).request(new DeviceLinkRequest("loginDevice"));
    }

    /**
     * Logs the device out; a later start registers it again.
     */
    public void stopDevice() {
        ALog.d(TAG, "stopDevice()");
        // Logout is sent only when a uuid is held; this DeviceLinkBusiness has no listener, so its
        // result is not reported.
        if (!TextUtils.isEmpty(DeviceLinkBusiness.uuid)) {
            new DeviceLinkBusiness().request(new DeviceLinkRequest("logoutDevice"));
        }
        // Cleared whether or not a logout was sent, so getDeviceUUID returns null right
        // afterwards.
        DeviceLinkBusiness.uuid = null;
    }

    public String getDeviceUUID() {
        return DeviceLinkBusiness.uuid;
    }

    /**
     * @param uiThread deliver the pushes to this listener on the main thread
     */
    public void registerDevicePushListener(IOnPushListener listener, boolean uiThread) {
        EventDispatcher.getInstance().registerOnPushListener(listener, uiThread);
    }

    public void unRegisterDevicePushListener(IOnPushListener listener) {
        EventDispatcher.getInstance().unregisterOnPushListener(listener);
    }
}
