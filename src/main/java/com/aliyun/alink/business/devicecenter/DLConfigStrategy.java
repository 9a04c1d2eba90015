/*
 * Runs provisioning through the libsmartlink library. startConfig checks that the library class
 * exists, builds a new libsmartlink for the stored context, stops any provisioning on it and
 * starts a new run with the password, reporting through a DLConfigCallback. stopConfig stops the
 * current instance.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

import net.broadbox.toywifi.app.libsmartlink;

public class DLConfigStrategy
  implements ConfigStrategy
{
  private Context context = null;
  private final String className ="net.broadbox.toywifi.app.libsmartlink";
  private libsmartlink smartLink = null;

  public DLConfigStrategy(Context context) {
    this.context = context;
  }

  public boolean isClassAvailable(IConfigCallback callback)
  {
    if (!(AlinkHelper.isClassExist(className)))
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());

      return false;
    }
    return true;
  }

  public boolean validateParams(IConfigCallback callback, DCConfigParams params)
  {
    return true;
  }

  @Override
  public void startConfig(IConfigCallback paramIConfigCallback, DCConfigParams paramDCConfigParams)
  {
    ALog.d("AlinkDC_DLConfigStrategy", "startConfig(),call,params=" + paramDCConfigParams);
    if ((!(isClassAvailable(paramIConfigCallback))) || (!(validateParams(paramIConfigCallback, paramDCConfigParams)))) {
      return;
    }
    try {
      ALog.d("AlinkDC_DLConfigStrategy", "startConfig(),stop firstly");
      // A new instance replaces any earlier one on every start, so stopConfig afterwards acts only
      // on this latest instance.
      this.smartLink = new libsmartlink(this.context);
      smartLink.stopProvision(null);
      // Only the password is handed over; the SSID in params is not used by this strategy.
      smartLink.startProvision(paramDCConfigParams.password, new DLConfigCallback(this, paramIConfigCallback));
    }
    catch (Exception localException) {
      ALog.d("AlinkDC_DLConfigStrategy", "startConfig(),error," + localException);
      localException.printStackTrace();
      // The stop comes before the report, so a failed start does not leave provisioning running
      // when the caller hears of the error.
      stopConfig();
      AlinkHelper.onFailCallbck(paramIConfigCallback, DCErrorCode.CONFIG_ERROR().setMsg("XK config error," + localException));
    }
  }

  @Override
  public void stopConfig()
  {
    ALog.d("AlinkDC_DLConfigStrategy", "stopConfig(),call");
    try {
      // If startConfig never created smartLink, this call throws NullPointerException, which the
      // catch only logs.
      smartLink.stopProvision(null);
    }
    catch (Exception localException) {
      ALog.e("AlinkDC_DLConfigStrategy", "stopConfig(),error," + localException);
      localException.printStackTrace();
    }
  }
}
