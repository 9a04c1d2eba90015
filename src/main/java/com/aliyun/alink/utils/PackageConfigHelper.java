/*
 * Holds the most recently applied "routers" and "packages" sections of a JSON config in static
 * strings and pushes changes to ARouterUtil and AOfflinePackage. init stores the request
 * parameters and applies the bundled asset preset/config.json. It then registers with
 * SimpleConfigManager under GROUP a RouterConfigRequest, which fetches config through MTop, and a
 * ConfigChangeListener, which feeds new data back into applyConfig. The two getters fill their
 * field from the manager's stored config when it is still empty. Router data is gated by an update
 * time kept in SharedPreferences, so older router data does not replace newer.
 */
package com.aliyun.alink.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.acache.AOfflinePackage;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.open.RouterConfigResponseListener;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.page.pageroutor.ARouterUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import mtopclass.mtop.openalink.alinkapp.dsir.get.routers.MtopOpenalinkAlinkappDsirGetRoutersRequest;

public class PackageConfigHelper {
    /**
     * Both registration and the getters' fallback lookup use this group key, so they must stay
     * equal.
     */
    public static final String GROUP = "alinkPackages";
    /**
     * JSON text of the packages and routers sections last applied, empty or null until applyConfig
     * accepts one.
     */
    static String packagesConfig;
    static String routersConfig;
    static String appVersion;
    private static Context appContext;
    static String bonePlatform;
    static String boneEnv;
    static String boneVersion;
    static String boneAppKey;
    static String rnVersion;

    /**
     * appContext is stored before any check, so applyConfig can reach SharedPreferences even when
     * init returns early. Any empty argument stops init before the preset load and registration,
     * and the request fields keep their old values.
     */
    public static void init(Context context, String boneAppKey, String bonePlatform, String appVersion, String boneEnv, String rnVersion, String boneVersion) {
        PackageConfigHelper.appContext = context;
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(boneAppKey)) {
            return;
        }
        if (TextUtils.isEmpty(bonePlatform)) {
            return;
        }
        if (TextUtils.isEmpty(appVersion)) {
            return;
        }
        if (TextUtils.isEmpty(boneEnv)) {
            return;
        }
        if (TextUtils.isEmpty(rnVersion)) {
            return;
        }
        if (TextUtils.isEmpty(boneVersion)) {
            return;
        }
        PackageConfigHelper.boneAppKey = boneAppKey;
        PackageConfigHelper.bonePlatform = bonePlatform;
        PackageConfigHelper.appVersion = appVersion;
        PackageConfigHelper.boneEnv = boneEnv;
        PackageConfigHelper.rnVersion = rnVersion;
        PackageConfigHelper.boneVersion = boneVersion;
        // The preset is applied before registering, so config arriving through the listener is
        // compared against the preset's update time and content.
        loadPresetConfig(context);
        SimpleConfigManager.getInstance(context).registerConfig(GROUP, 3, new RouterConfigRequest(), new ConfigChangeListener());
    }

    private static void loadPresetConfig(Context context) {
        if (context == null) {
            return;
        }
        // Lines are joined without separators, which keeps the JSON valid as long as no value
        // spans lines.
        String config = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("preset/config.json"));
            BufferedReader bf = new BufferedReader(inputStreamReader);
            String str;
            while ((str = bf.readLine()) != null) {
                config += str;
            }
        } catch (Exception e) {
            // A missing asset or read failure is logged and nothing is applied.
            ALog.e("PackageConfigHelper", "notfound offline package preset config" + e.getMessage());
            return;
        }
        if (!TextUtils.isEmpty(config)) {
            applyConfig(config);
        }
    }

    public static String getOfflinePackageConfig(Context context) {
        // Lazy fallback to the manager's stored config. If that is empty too, applyConfig returns
        // early and the field stays empty.
        if (TextUtils.isEmpty(packagesConfig)) {
            PackageConfigHelper.applyConfig(SimpleConfigManager.getInstance(context).getConfig(GROUP));
        }
        return packagesConfig;
    }

    public static String getRouterPackageConfig(Context context) {
        // Same fallback as getOfflinePackageConfig, so one stored config can fill both fields at
        // once.
        if (TextUtils.isEmpty(routersConfig)) {
            PackageConfigHelper.applyConfig(SimpleConfigManager.getInstance(context).getConfig(GROUP));
        }
        return routersConfig;
    }

    /**
     * Parses the config once and handles routers and packages independently. Routers must pass the
     * update-time check, while packages are applied whenever their text changes.
     */
    static void applyConfig(String configData) {
        if (TextUtils.isEmpty(configData)) {
            return;
        }
        // Stays 0 when there is no context or no stored time, so any positive routers update time
        // passes the check.
        long oldUpdateTime = 0L;
        SharedPreferences config = null;
        try {
            if (appContext != null) {
                config = appContext.getSharedPreferences("arouter_config_time", Context.MODE_PRIVATE);
            }
            if (config != null) {
                oldUpdateTime = config.getLong("arouter_updatetime", oldUpdateTime);
            }
            JSONObject object = JSON.parseObject(configData);
            JSONObject routers = object.getJSONObject("routers");
            if (routers != null) {
                long updateTime = routers.getLong("updatetime");
                // routers newer than the last stored update time are applied, as are routers with
                // that same time while none are loaded in memory
                if (updateTime > oldUpdateTime || (updateTime == oldUpdateTime && TextUtils.isEmpty(routersConfig))) {
                    // Re-serializing the routers object gives text that is compared with the
                    // current copy. With stored time 100, an incoming time of 120 is applied and
                    // 120 is saved, but identical text skips the ARouterUtil refresh.
                    String value = JSON.toJSONString(routers);
                    if (!TextUtils.equals(value, routersConfig)) {
                        routersConfig = value;
                        ARouterUtil.updateTargetMap(routersConfig);
                    }
                    // The update time is saved even when the content was unchanged, so equal-time
                    // data is later applied only while routersConfig is empty.
                    if (config != null) {
                        SharedPreferences.Editor edit = config.edit();
                        edit.putLong("arouter_updatetime", updateTime);
                        edit.commit();
                    }
                }
            }
            // Packages ignore the update time, so an older config with different packages still
            // replaces them.
            JSONObject packages = object.getJSONObject("packages");
            if (packages != null) {
                String value = JSON.toJSONString(packages);
                if (!TextUtils.equals(value, packagesConfig)) {
                    packagesConfig = value;
                    new AOfflinePackage().notifyUpdate(packagesConfig);
                }
            }

        } catch (Exception e) {
            // A parse failure in the middle leaves any router update already applied, while
            // packages from the same config are skipped.
            ALog.e("PackageConfigHelper", "exception" + e.getMessage());
        }
    }

    /**
     * Passes every changed config straight to applyConfig. It returns true from needUIThread, so
     * it tells the manager it wants callbacks on the UI thread.
     */
    static class ConfigChangeListener implements SimpleConfigManager.IOnConfigChangedListener {
        private ConfigChangeListener() {
        }

        @Override
        public void onConfigChanged(String configData) {
            PackageConfigHelper.applyConfig(configData);
        }

        @Override
        public boolean needUIThread() {
            return true;
        }
    }

    /**
     * Fetch used by SimpleConfigManager: doRequest blocks its calling thread for up to 5 seconds
     * waiting for the MTop reply and returns "" on any exception.
     */
    public static class RouterConfigRequest implements SimpleConfigManager.IConfigRequest {
        private RouterConfigRequest() {
        }

        @Override
        public String doRequest() {
            try {
                SimpleFuture<String> future = new SimpleFuture<>();
                // A request is sent only when ARouter has a bone app key. Otherwise nothing here
                // sets the future, and the call ends in the timed get.
                if (!TextUtils.isEmpty(ARouter.getBoneAppKey())) {
                    requestRouters(future);
                }

                return future.get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Fills the request from the static fields set by init, so they are null if init never
         * completed.
         */
        void requestRouters(final SimpleFuture<String> future) {
            MtopOpenalinkAlinkappDsirGetRoutersRequest request = new MtopOpenalinkAlinkappDsirGetRoutersRequest();
            request.setBonePlatform(bonePlatform);
            request.setAppVersion(appVersion);
            request.setBoneEnv(boneEnv);
            request.setRnVersion(rnVersion);
            request.setBoneAppKey(boneAppKey);
            request.setBoneVersion(boneVersion);

            // The user ID is attached only when the login layer reports a non-empty one.
            if (!TextUtils.isEmpty(AlinkLoginBusiness.getInstance().getUserID())) {
                request.setUserId(AlinkLoginBusiness.getInstance().getUserID());
            }

            // RouterConfigResponseListener receives this object and the future, and handleResponse
            // is the method here that completes the future.
            MTopBusiness business = new MTopBusiness(new RouterConfigResponseListener(this, future));
            business.request(request, null);
        }

        /**
         * Missing data completes the future with "", which applyConfig ignores. Otherwise the
         * inner response.data.data object is re-serialized as the config text.
         */
        public void handleResponse(MTopResponse response, SimpleFuture<String> future) {
            if (response.getData() == null) {
                future.set("");
                return;
            }
            future.set(JSON.toJSONString(response.data.data));
        }
    }

}
