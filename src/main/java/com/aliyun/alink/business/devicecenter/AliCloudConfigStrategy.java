/*
 * Runs Wi-Fi provisioning through ACloudProvisionEngine. startConfig checks that the engine class
 * is present, sets a fresh AliCloudConfigCallback as the engine's listener and starts provisioning
 * with the SSID, password and model; results then reach the caller through that callback.
 * stopConfig stops the engine if one has been obtained, and it is also used to clean up when
 * starting throws.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

public class AliCloudConfigStrategy
  implements ConfigStrategy
{
  private Context context = null;
  private ProvisionListener provisionCallback = null;
  private ACloudProvisionEngine engine = null;

  public AliCloudConfigStrategy(Context paramContext) {
    this.context = paramContext;
  }

  public boolean isClassAvailable(IConfigCallback paramIConfigCallback) {
    // The engine is looked up by class name, so when it is absent the caller receives
    // CONFIG_CLASS_NOT_FOUND through its callback and startConfig does nothing more.
    if (!(AlinkHelper.isClassExist("com.aliyun.alink.business.devicecenter.ACloudProvisionEngine")))
    {
      AlinkHelper.onFailCallbck(paramIConfigCallback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());

      return false;
    }
    return true;
  }

  @Override
  public void startConfig(IConfigCallback paramIConfigCallback, DCConfigParams paramDCConfigParams) {
    ALog.d("AlinkDC_AliCloudConfigStrategy", "startConfig(),call,params=" + paramDCConfigParams);
    if ((isClassAvailable(paramIConfigCallback)) && (validateParams(paramIConfigCallback, paramDCConfigParams)))
    {
      try
      {
        this.provisionCallback = new AliCloudConfigCallback(this, paramIConfigCallback);
        // The engine is fetched once and kept; only its listener is replaced on each start, so
        // results of the latest start go to the latest callback.
        if (this.engine == null) {
        	this.engine = ACloudProvisionEngine.getInstance();
        }
        this.engine.setListener(this.provisionCallback);
        // validateParams accepts anything, so params that are not DCAlibabaConfigParams throw
        // ClassCastException here, and the catch below stops the engine and reports CONFIG_ERROR.
        this.engine.startProvision(this.context, paramDCConfigParams.ssid, paramDCConfigParams.password, ((DCAlibabaConfigParams)paramDCConfigParams).model);
      }
      catch (Exception localException)
      {
        ALog.d("AlinkDC_AliCloudConfigStrategy", "startConfig(),error," + localException);
        localException.printStackTrace();
        stopConfig();
        AlinkHelper.onFailCallbck(paramIConfigCallback, DCErrorCode.CONFIG_ERROR().setMsg("ACP config error," + localException));
      }
      return;
    }
  }

  @Override
  public void stopConfig() {
    ALog.d("AlinkDC_AliCloudConfigStrategy", "stopConfig(),call");
    try {
      if (this.engine != null) {
        this.engine.stopProvision();
      }
      ALog.d("AlinkDC_AliCloudConfigStrategy", "config stopped success.");
    }
    catch (Exception localException) {
      localException.printStackTrace();
      ALog.e("AlinkDC_AliCloudConfigStrategy", "stopConfig(),error," + localException);
    }
  }

  public boolean validateParams(IConfigCallback paramIConfigCallback, DCConfigParams paramDCConfigParams) {
    return true;
  }
}
