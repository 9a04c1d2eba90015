/*
 * Calls a cloud endpoint and turns its JSON reply into protocol events. parseParams builds the
 * request URL from params.url plus query arguments taken from engine parameters and from data;
 * start fetches it and then either triggers the listed actions, reports a completion result, or
 * logs an unknown event. Except on completion, it then reports onComplete for itself, which the
 * manager resolves through this action's status table.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alicloudconfig.business.action.IACPActionListner;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ACPHttpsRequestAction extends ACPAction {

    private String url = null;
    private boolean supportCache = false;//暂未使用
    /**
     * Names of engine parameters to append as query arguments.
     */
    private ArrayList<String> args = new ArrayList<>();
    private String extKey = null;
    private String unusedKey = null;

    public ACPHttpsRequestAction() {
        super();
    }

    @Override
    public void start() {
        parseParams();
        try {
            String rsp = HttpUtil.get(url);
            ALog.d("ACPHttpsRequestAction", "onStart(): rsp = " + rsp);

            JSONObject json = JSONObject.parseObject(rsp);
            String event = json.getString("event");
            // Each listed entry's id and params go to onACPActionEvent with null data, so the
            // triggered action keeps its previous data.
            if ("ACTION".equals(event)) {
                JSONArray arr = json.getJSONArray("actions");
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String id = obj.getString("id");
                    JSONObject params = obj.getJSONObject("params");
                    if (listener != null) {
                        listener.onACPActionEvent(id, params, null);
                    }
                }
            } else if ("COMPLETE".equals(event)) {
                // When several identifiers are present the last one checked wins, sn over mac over
                // uuid: data holding both uuid and mac reports MAC with the mac value.
                String value = null;
                IACPActionListner.ACPEventCompleteType type = null;
                JSONObject data = json.getJSONObject("data");
                value = data.getString("uuid");
                if (value != null) { type = IACPActionListner.ACPEventCompleteType.UUID; }

                String mac = data.getString("mac");
                if (mac != null) { type = IACPActionListner.ACPEventCompleteType.MAC; value = mac; }
                String sn = data.getString("sn");
                if (sn != null) { type = IACPActionListner.ACPEventCompleteType.SN; value = sn; }

                // If none of uuid, mac or sn is present, type and value are both null.
                if (listener != null) {
                    listener.onACPEventComplete(type, value);
                }
                // No onComplete status here, since completion has already stopped the manager.
                return;
            } else {
                ALog.d("ACPHttpsRequestAction", "onStart(): event not found.");
            }

            if (listener != null) {
                listener.onActionStatus(id, IACPActionListner.ACPActionStatus.onComplete, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {

    }

    private void parseParams() {
        try {
            url = this.params.getString("url");
            supportCache = params.getBooleanValue("supportCache");
            JSONArray arr = params.getJSONArray("args");
            // Each element's toString becomes a parameter name.
            for (int i = 0; i < arr.size(); i++) {
                args.add(arr.get(i).toString());
            }
            extKey = params.getString("extKey");

            String extValue = null;
            // Byte data, such as a packet from the broadcast receiver, is Base64-encoded with line
            // breaks removed so it fits in one query value; any other data must be a String or
            // null.
            if (data instanceof byte[]) {
                extValue = Base64.encodeToString((byte[]) data, Base64.DEFAULT).replace("\n", "");
            } else {
                extValue = (String) data;
            }

            String param = "";
            // Unset engine parameters are skipped and values are URL-encoded as UTF-8: args [ssid]
            // with ssid "a b" adds "&ssid=a+b".
            for (String key : args) {
                String v = ACloudProvisionEngine.getInstance().getParam(key);
                if (v != null) {
                    param += "&" + key + "=" + URLEncoder.encode(v, "UTF-8");
                }
            }
            if (!TextUtils.isEmpty(extKey) && !TextUtils.isEmpty(extValue)) {
                param += "&" + extKey + "=" + URLEncoder.encode(extValue, "UTF-8");
            }

            // param starts with '&', giving url?&ssid=...; with no arguments the URL ends in a
            // bare '?'.
            url = url + "?" + param;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
