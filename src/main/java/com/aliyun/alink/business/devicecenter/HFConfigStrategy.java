/*
 * Runs provisioning through HFSmartlinkService. startConfig checks that the service class exists,
 * obtains the service once and starts provisioning with an HfProvisionCallback tied to the
 * caller's callback, plus the SSID, password and context. stopConfig asks the service to stop with
 * an HfStopCallback. If starting throws, the strategy stops the service and reports CONFIG_ERROR.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.hf.smartlink.HFSmartlinkService;

public class HFConfigStrategy
  implements ConfigStrategy
{
  private Context context = null;
  private HFSmartlinkService service = null;
  private final String className = "com.hf.smartlink.HFSmartlinkService";

  public HFConfigStrategy(Context paramContext) {
    this.context = paramContext;
  }

  public boolean isClassAvailable(IConfigCallback callback)
  {
    if (!(AlinkHelper.isClassExist("com.hf.smartlink.HFSmartlinkService")))
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());

      return false;
    }
    return true;
  }

  public boolean validateParams(IConfigCallback callback, DCConfigParams paramDCConfigParams)
  {
    return true;
  }

  @Override
  public void startConfig(IConfigCallback paramIConfigCallback, DCConfigParams paramDCConfigParams) {
    ALog.d("AlinkDC_HFConfigStrategy", "startConfig(),call,params=" + paramDCConfigParams);
    if ((!(isClassAvailable(paramIConfigCallback))) || (!(validateParams(paramIConfigCallback, paramDCConfigParams)))) {
      return;
    }
    try {
      // The service instance is fetched on first start and reused afterwards; stopConfig relies on
      // it staying null until then.
      if (this.service == null) {
        this.service = HFSmartlinkService.getInstence();
      }
      // A new HfProvisionCallback is made for every start, so results reach the callback passed to
      // this call.
      this.service.startProvison(new HfProvisionCallback(this, paramIConfigCallback), paramDCConfigParams.ssid, paramDCConfigParams.password, this.context);
    }
    catch (Exception localException) {
      ALog.d("AlinkDC_HFConfigStrategy", "startConfig(),error," + localException);
      localException.printStackTrace();
      stopConfig();
      AlinkHelper.onFailCallbck(paramIConfigCallback, DCErrorCode.CONFIG_ERROR().setMsg("hf config error," + localException));
    }
  }

  @Override
  public void stopConfig()
  {
    ALog.d("AlinkDC_HFConfigStrategy", "stopConfig(),call");
    try {
      // Before any start there is no service, so stopping does nothing beyond logging.
      if (this.service != null) {
        ALog.d("AlinkDC_HFConfigStrategy", "stopConfig(),stop");
        this.service.stopProvison(new HfStopCallback(this));
      }

      // Logged once the stop request has been issued, or straight away when there was no service
      // to stop.
      ALog.d("AlinkDC_HFConfigStrategy", "config stopped success.");
    }
    catch (Exception localException) {
      ALog.e("AlinkDC_HFConfigStrategy", "stopConfig(),error," + localException);
    }
  }
}
