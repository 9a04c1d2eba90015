/*
 * Turns the outcome reported by the cloud provisioning engine into calls on the caller's
 * IConfigCallback: an engine error becomes a CONFIG_FAILURE carrying the engine's message, and an
 * engine success is parsed as JSON and passed on as a success result.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;

class AliCloudConfigCallback
  implements ProvisionListener
{
  final AliCloudConfigStrategy owner;
  final IConfigCallback callback;

  AliCloudConfigCallback(AliCloudConfigStrategy paramAliCloudConfigStrategy, IConfigCallback paramIConfigCallback)
  {
    this.owner = paramAliCloudConfigStrategy;
    this.callback = paramIConfigCallback;
  }

  @Override
  public void onError(String paramString)
  {
    ALog.e("AlinkDC_AliCloudConfigStrategy", "startConfig failed. " + paramString);
    AlinkHelper.onFailCallbck(this.callback, DCErrorCode.CONFIG_FAILURE().setMsg("ACP fail:" + paramString));
  }

  @Override
  public void onSuccess(String paramString) {
    try {
      JSONObject localJSONObject = JSON.parseObject(paramString);
      AlinkHelper.onSuccCallback(localJSONObject, this.callback);
    }
    catch (Exception localException) {
      localException.printStackTrace();
      AlinkHelper.onFailCallbck(this.callback, DCErrorCode.CONFIG_ERROR().setMsg("ACP succ, data parse error" + localException));
    }
  }
}
