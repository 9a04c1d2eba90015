/*
 * Handles the reply to the request for the user's device MAC list, made by
 * OppleConfigStrategy.loadDeviceMacList. On a success reply with code "1000" it refills the
 * owner's macList with the non-empty mac fields and goes on to startProvision. Every other outcome
 * ends the flow with a failure on the owner's config callback. DiscoverCallback later compares
 * found devices against this list.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class MacListListener implements MTopBusiness.IListener {
    final OppleConfigStrategy owner;
    MacListListener (OppleConfigStrategy paramOppleConfigStrategy) { owner = paramOppleConfigStrategy; }

    @Override
    public boolean needUISafety() {
        return false;
    }

    @Override
    public void onSuccess(IMTopRequest mtopRequest, MTopResponse mtopResponse) {
        try {
            ALog.d("AlinkDC_OppleConfigStrategy", "getDevMacListByUser(),onSuccess,," +
                    "rsp=" + (mtopResponse.data != null ? mtopResponse.data.toString() : " empty data"));
            // Only code "1000" continues. A null data throws here and is caught below as
            // CONFIG_ERROR.
            if (mtopResponse.data.code.equals("1000")) {
                JSONArray jsonArray = (JSONArray) mtopResponse.data.data;
                // The list is cleared before refilling so MACs from an earlier request do not stay
                // in it. Entries whose mac is empty or missing are skipped.
                this.owner.macList.clear();
                for (int i = 0; i < jsonArray.size(); ++i) {
                    JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                    String mac = jsonObjectTemp.getString("mac");
                    if (!TextUtils.isEmpty(mac)) {
                        this.owner.macList.add(mac);
                    }
                }
                // Provisioning starts only after the list is complete, so discovery always
                // compares against the full set of known MACs.
                owner.startProvision();
                return;
            }
            // A reply code other than "1000" counts as a failure even though the request itself
            // succeeded.
            AlinkHelper.onFailCallbck(this.owner.callback, DCErrorCode.CONFIG_FAILURE().
                    setMsg("Opple fail,getDevMacListByUser(),:" + (mtopResponse.data != null ? mtopResponse.data.toString() : " empty data")));
            return;
        } catch (Exception localException) {
            ALog.d("AlinkDC_OppleConfigStrategy", "getDevMacListByUser(),parse response,get mac error");
            AlinkHelper.onFailCallbck(owner.callback, DCErrorCode.CONFIG_ERROR().
                    setMsg("Opple config error,getDevMacListByUser(),parse response\uff0c" + localException));
            return;
        }
    }

    @Override
    public void onFailed(IMTopRequest mtopRequest, MTopResponse mtopResponse) {
        ALog.d("AlinkDC_OppleConfigStrategy", "getDevMacListByUser(),onFailed()");
        // Unlike onSuccess, this checks mtopResponse itself for null before it reads data.
        AlinkHelper.onFailCallbck(this.owner.callback, DCErrorCode.CONFIG_FAILURE().
                setMsg("Opple fail,getDevMacListByUser(),onFailed:" + (mtopResponse != null && mtopResponse.data != null ? mtopResponse.data.toString() : " empty data")));
    }
}
