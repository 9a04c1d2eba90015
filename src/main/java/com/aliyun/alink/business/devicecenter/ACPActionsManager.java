/*
 * Runs a provisioning protocol described by JSON as a set of actions linked by events. config
 * builds one action per entry of the result array, keyed by id, and start submits the actions
 * listed in ids to a pool of 10 threads. Actions report through the IACPActionListner callbacks: a
 * status entry either triggers other actions by id or completes the run, which stops every action
 * and the pool and passes the result to the ProvisionListener. setListener must come first and
 * config before start, since errors go to the listener.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alicloudconfig.business.action.IACPActionListner;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ACPActionsManager implements IACPActionListner {
    private static final String muticastSendWithIP = "muticastSendWithIP";
    private static final String broadcastRecv = "broadcastRecv";
    private static final String cloudRequest = "cloudRequest";
    private static final String demoAction = "demo-action";

    private Map<String, Class<? extends ACPAction>> actionClasses = new HashMap<>();
    /**
     * Actions of the current config, keyed by the JSON id; a later entry with the same id replaces
     * the earlier one.
     */
    private Map<String, ACPAction> actionMap = new HashMap<>();
    private ProvisionListener listener;
    private String jsonStr = null;
    private ActionConfig actionConfig = null;

    private ThreadPoolExecutor executor;

    public ACPActionsManager() {
        // With an unbounded queue the pool never grows past its core size, so the core is the maximum (10):
        // a sender and a receiver that loop must not leave the actions they trigger queued.
        executor = new ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        registerActions();
    }

    private void registerActions() {
        actionClasses.put(demoAction, ACPDemoAction.class);
        actionClasses.put(muticastSendWithIP, ACPMuticastSendWithIPAction.class);
        actionClasses.put(broadcastRecv, ACPBroadcastRecvAction.class);
        actionClasses.put(cloudRequest, ACPHttpsRequestAction.class);
    }

    public void setListener(ProvisionListener listener) {
        this.listener = listener;
    }

    public void config(String json) {
        jsonStr = json;
        ALog.d("ACPActionsManager", "config(),setActionsMap, JsonStr = " + jsonStr);
        // Clears actions from a previous config, so old ids no longer resolve.
        actionMap.clear();
        try {
            actionConfig = JSON.parseObject(json, ActionConfig.class);
            // The result field must come back as a JSON array; any other shape fails this cast and
            // is reported by the catch below.
            JSONArray arr = (JSONArray) actionConfig.getResult();
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String name = obj.getString("name");

                Class<? extends ACPAction> actionClass = actionClasses.get(name);
                // An unknown name aborts the config; the actions already built stay in actionMap
                // and are stopped along with the pool.
                if (actionClass == null) {
                    listener.onError("action not found,name = " + name);
                    stop();
                    return;
                }

                ACPAction action = actionClass.newInstance();
                action.setListener(this);

                action.id = obj.getString("id");
                action.name = name;
                action.params = obj.getJSONObject("params");
                action.status = obj.getJSONObject("status");

                actionMap.put(action.id, action);
            }
        } catch (Exception e) {
            ALog.d("ACPActionsManager", "config(),error");
            e.printStackTrace();
            listener.onError("parse config json Fail!\n json = " + json);
        }
    }

    public void start() {
        // Only the top-level ids start here; every other action runs only when an ACTION event
        // triggers it.
        for (int i = 0; i < actionConfig.getIds().length; i++) {
            String id = actionConfig.getIds()[i];
            ACPAction act = actionMap.get(id);
            if (act == null) {
                listener.onError("start id:" + id + " not find!");
                stop();
                return;
            }
            executor.execute(new ActionRunnable(act));
        }
    }

    public void stop() {
        try {
            for (String key : actionMap.keySet()) {
                ACPAction act = actionMap.get(key);
                act.stop();
            }
            // After shutdownNow the pool rejects new tasks, so a stopped manager cannot run again;
            // the engine builds a new manager for each provisioning run.
            executor.shutdownNow();
        } catch (Exception e) {
            ALog.d("ACPActionsManager", "onDestroy error.");
            e.printStackTrace();
        }
    }

    class ActionRunnable implements Runnable {
        public ACPAction action;

        public ActionRunnable(ACPAction act) {
            action = act;
        }

        @Override
        public void run() {
            action.start();
        }
    }

    @Override
    public void onActionStatus(String id, ACPActionStatus status, Object data) {
        try {
            ACPAction act = actionMap.get(id);
            if (act.status == null) {
                ALog.d("ACPActionsManager", "onACPActionEvent(),cannot found status,action id =");
                listener.onError("cannot found status,action id =" + id);
                stop();
                return;
            }

            String key = ACPActionStatus.getString(status);
            // status maps a status name to a list of entries, each naming an event; a status
            // without a list is ignored.
            JSONArray arr = act.status.getJSONArray(key);
            if (arr == null) {
                return;
            }
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String event = obj.getString("event");
                // COMPLETE ends processing and skips later entries: data must be a JSON string
                // whose completeType names the field holding the result, so
                // {"completeType":"k","k":"v"} yields result "v".
                if (event.equals("COMPLETE")) {//action结束
                    try {
                        JSONObject resultObj = JSON.parseObject((String) data);
                        String type = resultObj.getString("completeType");
                        String result = resultObj.getString(type);
                        onACPEventComplete(ACPEventCompleteType.getType(type), result);
                    } catch (Exception e) {
                        ALog.d("ACPActionsManager", "onACPActionEvent(),complete but reult not found");
                        listener.onError("complete but reult not found.");
                        stop();
                    }
                    return;
                } else if (event.equals("ACTION")) {
                    try {
                        // actionID is read as an int and turned back into a string key, so 7 finds
                        // the action with id "7" but not "07"; the reporting action's data is
                        // passed to the triggered one.
                        String actionId = "" + obj.getIntValue("actionID");
                        onACPActionEvent(actionId, null, data);
                    } catch (Exception e) {
                        ALog.d("ACPActionsManager", "onACPActionEvent(): send action event error.");
                    }
                }
            }
        } catch (Exception e) {
            ALog.d("ACPActionsManager", "onACPActionEvent error");
            e.printStackTrace();
        }
    }

    @Override
    public void onACPActionEvent(String actionID, JSONObject params, Object data) {
        ACPAction action = actionMap.get(actionID);
        if (params != null) {//set params
            for (String key : params.keySet()) {
                action.params.put(key, params.get(key));
            }
        }
        // Null data keeps whatever the action held before, so a trigger without data does not
        // clear it.
        if (data != null) {
            action.data = data;
        }

        // The action starts again on a pool thread each time it is triggered, even if an earlier
        // start has not returned.
        executor.execute(new ActionRunnable(action));
    }

    @Override
    public void onACPEventComplete(ACPEventCompleteType type, String result) {
        // Stops everything first, so looping senders and receivers end before success is reported.
        stop();
        Map<String, String> provResult = new HashMap<>();
        provResult.put(ACPEventCompleteType.getString(type), result);
        // Adds the model given to startProvision, read back from the engine singleton.
        provResult.put("model", ACloudProvisionEngine.getInstance().getParam("model"));
        listener.onSuccess(JSON.toJSONString(provResult));
    }

}
