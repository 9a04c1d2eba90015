/*
 * Adapts the DL smartlink library's MyCallback results to the caller's IConfigCallback: a failure
 * becomes CONFIG_FAILURE with the library's message, and a success string is logged, parsed as
 * JSON and forwarded as a success.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.linksdk.tools.ALog;

import net.broadbox.toywifi.app.MyCallback;

class DLConfigCallback
  implements MyCallback
{
  final DLConfigStrategy owner;
  final IConfigCallback callback;

  DLConfigCallback(DLConfigStrategy paramDLConfigStrategy, IConfigCallback paramIConfigCallback)
  {
    this.owner = paramDLConfigStrategy;
    this.callback = paramIConfigCallback;
  }

  public void onFail(String paramString)
  {
    ALog.e("AlinkDC_DLConfigStrategy", "startConfig failed. " + paramString);
    AlinkHelper.onFailCallbck(this.callback, DCErrorCode.CONFIG_FAILURE().setMsg("DL fail:" + paramString));
  }

  public void onSuccess(String paramString) {
    ALog.d("AlinkDC_DLConfigStrategy", "config success" + paramString);
    try {
      JSONObject localJSONObject = JSONObject.parseObject(paramString);
      AlinkHelper.onSuccCallback(localJSONObject, this.callback);
    }
    catch (Exception localException) {
      ALog.d("AlinkDC_DLConfigStrategy", "parse dl data fail" + localException);
      localException.printStackTrace();
      AlinkHelper.onFailCallbck(this.callback, DCErrorCode.CONFIG_ERROR().setMsg("XK succ, data parse error" + localException));
    }
  }
}
