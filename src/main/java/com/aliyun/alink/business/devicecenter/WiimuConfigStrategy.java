/*
 * Wi-Fi provisioning through EasylinkConnector. startConfig checks that the class can be loaded,
 * builds a connector set to ProductType.ALIBABA with a WiimuProvisionCallback, and starts it on a
 * new thread through ConnectRunnable. Results reach the caller's IConfigCallback from
 * WiimuProvisionCallback, or from ConnectRunnable if the start throws. The connector field is
 * shared with ConnectRunnable and stopConfig, and stopConfig stops whichever connector was
 * assigned last.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

public class WiimuConfigStrategy implements ConfigStrategy {

    private final String connectorClassName = "com.androidwiimusdk.library.smartlinkver2.EasylinkConnector";
    private Context context;
    /**
     * Package-visible because ConnectRunnable reads it to start the connection.
     */
    EasylinkConnector connector;

    public WiimuConfigStrategy(Context context) {
        this.context = context;
    }

    public boolean checkClass(IConfigCallback callback) {
        // A missing class reports CONFIG_CLASS_NOT_FOUND and returns false, which makes
        // startConfig return before any connector is built.
        if (!AlinkHelper.isClassExist(connectorClassName)) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
            return false;
        }
        return true;
    }

    public boolean checkParams(IConfigCallback callbck, DCConfigParams params) {
        return true;
    }

    @Override
    public void startConfig(final IConfigCallback callback, DCConfigParams params) {
        ALog.d("AlinkDC_WiimuConfigStrategy", "startConfig(),call,params=" + params);
        if (!checkClass(callback) || !checkParams(callback, params)) {
            return;
        }
        try {
            WiimuProvisionCallback connectCallback = new WiimuProvisionCallback(this, callback);
            // A new connector is created on every start and replaces the field's previous value.
            this.connector = new EasylinkConnector(context);
            connector.setProductType(ProductType.ALIBABA);
            connector.setProvisionCallback(connectCallback);
            // startConnection runs on its own thread, so its exceptions are handled in
            // ConnectRunnable. The catch below covers only connector setup and the thread start.
            new Thread(new ConnectRunnable(this, params, callback)).start();
        } catch (Exception e) {
            ALog.d("AlinkDC_WiimuConfigStrategy", "startConfig(),error," + e);
            e.printStackTrace();
            // Stops the connector if it was already assigned, and then the caller gets
            // CONFIG_ERROR with the exception text.
            stopConfig();
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("Wiimu config error," + e));
        }
    }

    /**
     * Safe to call before startConfig, since connector stays null until then. Errors are only
     * logged.
     */
    @Override
    public void stopConfig() {
        ALog.d("AlinkDC_WiimuConfigStrategy", "stopConfig(),call");
        try {
            if (connector != null) {
                ALog.d("AlinkDC_WiimuConfigStrategy", "stopConfig(),stop");
                connector.stopConnection();
            }
            ALog.d("AlinkDC_WiimuConfigStrategy", "config stopped success.");
        } catch (Exception e) {
            ALog.e("AlinkDC_WiimuConfigStrategy", "stopConfig(),error," + e);
        }
    }

}
