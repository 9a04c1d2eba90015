/*
 * Runs provisioning through AlinkDeviceConfigBiz for DCAlibabaConfigParams. startConfig stops at
 * the first failing gate, first the class check and then the parameter check, each of which has
 * already reported the failure to the callback. Otherwise it hands the context, params and
 * callback straight to the shared AlinkDeviceConfigBiz instance, which reports results itself.
 * stopConfig stops and then destroys that instance.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

public class AlibabaConfigStrategy
  implements ConfigStrategy
{
  private final String className = "com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz";
  private Context context = null;

  /**
   * With this constructor the context stays null, and that null is what startConfig passes on.
   */
  public AlibabaConfigStrategy()
  {
  }

  public AlibabaConfigStrategy(Context context)
  {
    this.context = context;
  }

  public boolean isClassAvailable(IConfigCallback callback)
  {
    boolean exists = AlinkHelper.isClassExist("com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz");

    if (!exists)
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
    }

    return exists;
  }

  /**
   * Checks run in order and the first failure is reported and ends the check: wrong type, then
   * missing aliMode, then the version rule. aliVersion matters only in Broadcast mode; for example
   * Broadcast with aliVersion 3 fails, while any other mode with aliVersion 3 passes.
   */
  public boolean validateParams(IConfigCallback callback, DCConfigParams params)
  {
    if (!(params instanceof DCAlibabaConfigParams))
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("params is not DCAlibabaConfigParams type"));
      return false;
    }

    DCAlibabaConfigParams dcAlibabaConfigParams = (DCAlibabaConfigParams)params;

    if (null == dcAlibabaConfigParams.aliMode)
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("aliMode is null"));
      return false;
    }

    if ((dcAlibabaConfigParams.aliMode == DCAliMode.Broadcast) && (
      (1 != dcAlibabaConfigParams.aliVersion) && (2 != dcAlibabaConfigParams.aliVersion)))
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("aliVersion should set to 1 or 2. when mode = Broadcast"));
      return false;
    }

    return true;
  }

  @Override
  public void startConfig(IConfigCallback callback, DCConfigParams params)
  {
    ALog.d("AlinkDC_AlibabaConfigStrategy", "startConfig(),call,params=" + params);
    if (!isClassAvailable(callback))
    {
      return;
    }

    if (!validateParams(callback, params))
    {
      return;
    }

    try
    {
      // validateParams has already confirmed the type, so this cast does not fail.
      DCAlibabaConfigParams dcAlibabaConfigParams = (DCAlibabaConfigParams)params;
      AlinkDeviceConfigBiz.getInstance().startConfig(this.context, dcAlibabaConfigParams, callback);
    }
    catch (Exception e)
    {
      AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("ali config error," + e));
      return;
    }
  }

  @Override
  public void stopConfig()
  {
    ALog.d("AlinkDC_AlibabaConfigStrategy", "stopConfig(),call");
    try
    {
      // Stop comes before destroy; an exception from either is only logged, so stopConfig never
      // reports to a callback.
      AlinkDeviceConfigBiz.getInstance().stopConfig();
      AlinkDeviceConfigBiz.getInstance().destroy();
    }
    catch (Exception e)
    {
      ALog.e("AlinkDC_AlibabaConfigStrategy", "stopConfig(),error," + e);
    }
  }
}
