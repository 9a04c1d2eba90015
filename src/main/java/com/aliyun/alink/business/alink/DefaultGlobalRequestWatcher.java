/*
 * Adjusts login and logout requests in place before they are used. Both get an appid parameter
 * from the device ID when params lack one, and login requests also get env_tag 1 when the home JS
 * environment is test. Requests with a null, empty or other method are left unchanged.
 */
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.SystemUtil;

import java.util.HashMap;

public class DefaultGlobalRequestWatcher implements IRequestWatcher {
    private static final String TAG = "DefaultRequestWatcher";

    @Override
    public void onRequest(ALinkRequest request) {
        if (request == null) {
            return;
        }
        final String method = request.getMethod();
        if (TextUtils.isEmpty(method)) {
            return;
        }

        if (ALinkConstant.METHOD_LoginUser.equals(method)) {
            onLoginUser(request);
        } else if (ALinkConstant.METHOD_LogoutUser.equals(method)) {
            onLogoutUser(request);
        }
    }

    /**
     * Params must be a HashMap; any other type makes the cast throw, which is logged and leaves
     * the request unchanged. setParams writes the map back, so null params become a new map and
     * the cached payload is cleared.
     */
    protected void onLoginUser(ALinkRequest request) {
        HashMap<String, String> params = null;
        try {
            params = (HashMap<String, String>) request.getParams();
            if (params == null) {
                params = new HashMap<String, String>();
            }
        } catch (Exception e) {
            ALog.e(TAG, "onLoginUser()", e);
            return;
        }

        if ("test".equals(ALinkConfigure.homeJsEnv)) {
            params.put("env_tag", "1");
        }

        // 增加 appid 参数
        String uuid = SystemUtil.getDeviceID();
        // An existing appid is kept, and an empty device ID adds nothing.
        if (params.get("appid") == null && !TextUtils.isEmpty(uuid)) {
            params.put("appid", uuid);
        }
        request.setParams(params);
    }

    /**
     * Same steps as onLoginUser, without the env_tag step.
     */
    protected void onLogoutUser(ALinkRequest request) {
        HashMap<String, String> params = null;
        try {
            params = (HashMap<String, String>) request.getParams();
            if (params == null) {
                params = new HashMap<String, String>();
            }
        } catch (Exception e) {
            ALog.e(TAG, "onLogoutUser()", e);
            return;
        }

        // 增加 appid 参数
        String uuid = SystemUtil.getDeviceID();
        if (params.get("appid") == null && !TextUtils.isEmpty(uuid)) {
            params.put("appid", uuid);
        }

        request.setParams(params);
    }
}
