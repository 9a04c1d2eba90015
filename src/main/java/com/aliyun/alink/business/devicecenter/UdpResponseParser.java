/*
 * Parses the JSON replies received over UDP during phone-AP provisioning and turns them into
 * results posted to the provision's handler, plus trace events. Replies are dispatched by their
 * method field. A device info reply adds a newly found device, a wifi list reply merges networks
 * into the list kept by the WiFiListTask, and a switch reply reports success or failure. The
 * discovered-device map lives in the provision and the wifi list in the task; both are reached
 * through static accessors and persist across replies.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision.WiFiListTask;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.PhoneAPDeviceModel;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UdpResponseParser implements PhoneApUdpExecutor.DataListener {
    
    /**
     * Gives access to the wifi list state and, through this$0, to the provision.
     */
    final WiFiListTask handler;

    public UdpResponseParser(WiFiListTask handler) {
        this.handler = handler;
    }

    @Override
    public void onDataReceived(String data) {
        ALog.d("AlinkDC_AlinkPhoneAPProvision", "onReceive(),data=" + data);
        try {
            // All newlines and spaces are removed before parsing, including any inside values.
            JSONObject jsonvalue = JSON.parseObject(data.replace("\n", "").replace(" ", ""));
            if (null == jsonvalue) {
                return;
            }
            String method = jsonvalue.getString("method");
            // Read for every reply but used only by the switchApResult branch.
            String code = jsonvalue.getString("code");

            if (TextUtils.isEmpty(method)) {
                return;
            }

            if ("getDeviceInfoResult".equals(method)) {
                PhoneAPDeviceModel bindModelTmp = new PhoneAPDeviceModel();
                bindModelTmp.deviceId = jsonvalue.getString("");
                bindModelTmp.host = jsonvalue.getString("");
                bindModelTmp.model = jsonvalue.getString("model");
                bindModelTmp.security = jsonvalue.getString("security");
                // Replies without a device id are dropped.
                if (TextUtils.isEmpty(bindModelTmp.deviceId)) {
                    return;
                }

                // The map is created on first use and then kept in the provision.
                if (AlinkPhoneAPProvision.getDiscoveredDevices(handler.this$0) == null) {
                    AlinkPhoneAPProvision.setDiscoveredDevices(handler.this$0, new HashMap<String, PhoneAPDeviceModel>());
                }

                // Devices already in the map are ignored, so each device id is posted as result 3
                // and traced only once.
                if (AlinkPhoneAPProvision.getDiscoveredDevices(handler.this$0).containsKey(bindModelTmp.deviceId)) {
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "onReceive(),exit");
                    return;
                }
                AlinkPhoneAPProvision.getDiscoveredDevices(handler.this$0).put(bindModelTmp.deviceId, bindModelTmp);
                ALog.d("AlinkDC_AlinkPhoneAPProvision", "onReceive(),deviceFound sendMsg");
                AlinkPhoneAPProvision.getHandler(handler.this$0).postResult(3, bindModelTmp);
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("deviceId", bindModelTmp.deviceId);
                extras.put("model", bindModelTmp.model);
                DCTraceHelper.getTracker().sendEvent("ALP_phoneApDevFoundResult", extras);
            } else if ("getWifiListResult".equals(method)) {
                String id = jsonvalue.getString("");
                // A missing or non-numeric id leaves ID at 0.
                int ID = 0;
                try {
                    ID = Integer.parseInt(id);
                } catch (Exception e) {
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "recvTask , wifilist result id error, e" + e.toString());
                }
                // Ids below the task's counter are stale replies and are dropped. A higher id
                // clears the list and becomes the counter, and an equal id adds to the current
                // list. For example, with counter 2, id 3 clears the list and sets the counter to
                // 3, a second reply with id 3 appends, and id 2 is ignored.
                if (ID < WiFiListTask.getCounter(handler)) {
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "recvTask, wifilist id not right, cur = " + WiFiListTask.getScanner(handler).currentWifiListId());
                    return;
                }

                if (WiFiListTask.getWifiList(handler) == null) {
                    WiFiListTask.setWifiList(handler, new ArrayList<WiFiModel>());
                }
                if (ID > WiFiListTask.getCounter(handler)) {
                    WiFiListTask.getWifiList(handler).clear();
                    WiFiListTask.setCounter(handler, ID);
                }

                JSONArray list = jsonvalue.getJSONArray("list");
                // A reply without a list array returns before posting, even though a higher id has
                // already cleared the list and moved the counter.
                if (list == null) {
                    return;
                }
                List<WiFiModel> models = JSONArray.parseArray(list.toJSONString(), WiFiModel.class);
                WiFiListTask.getWifiList(handler).addAll(models);

                // Walks the whole accumulated list, not just the new entries, decoding each xssid
                // into ssid; if decoding fails, the raw xssid is used as the ssid.
                for (WiFiModel model : WiFiListTask.getWifiList(handler)) {
                    if (!TextUtils.isEmpty(model.xssid)) {
                        try {
                            model.ssid = new String(ByteCodec.decode(model.xssid), "");
                        } catch (Exception e) {
                            ALog.d("AlinkDC_AlinkPhoneAPProvision", "getwifiList, xssid to gbk error, e" + e.toString());
                            model.ssid = model.xssid;
                        }
                    }
                }
                // Sorted by ssid, ignoring case; the same list object is then posted as result 4.
                Collections.sort(WiFiListTask.getWifiList(handler), new WifiSsidComparator(this));
                ALog.d("AlinkDC_AlinkPhoneAPProvision", "recvTask(), send wifilist result, list.size = " + WiFiListTask.getWifiList(handler).size());
                AlinkPhoneAPProvision.getHandler(handler.this$0).postResult(4, WiFiListTask.getWifiList(handler));
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("wifiListSize", "" + WiFiListTask.getWifiList(handler).size());
                DCTraceHelper.getTracker().sendEvent("ALP_phoneApWifiListResult", extras);
            } else if ("switchApResult".equals(method)) {
                String msg = jsonvalue.getString("msg");
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("code", code);
                extras.put("Msg", msg);
                DCTraceHelper.getTracker().sendEvent("ALP_phoneApSwitchWifiResult", extras);
                // Code 0 posts result 5; any other code posts result 6 with the reply's msg.
                if (code.equals("0")) {
                    AlinkPhoneAPProvision.getHandler(handler.this$0).postResult(5, null);
                } else {
                    AlinkPhoneAPProvision.getHandler(handler.this$0).postResult(6, msg);
                }
            }
        } catch (Exception e) {
            // Any parse or handling error is logged, and the reply is dropped.
            ALog.e("AlinkDC_AlinkPhoneAPProvision", "RecvTask(),parse error, e=" + e);
            e.printStackTrace();
        }
    }
}
