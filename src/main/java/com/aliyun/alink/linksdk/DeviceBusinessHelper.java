/*
 * Keeps one process-wide cache of the logged-in user's device list and passes push messages and
 * list changes to every registered DeviceBusiness. Push text from EventDispatcher reaches
 * PushListener, is queued on a private looper thread, parsed into a DownstreamMessage holding the
 * method and affected uuids, and handed to each registered business. List changes found by
 * setDeviceList, getDeviceList or the login listener post a delayed notify message on the same
 * thread. That message calls each business's list listener with the cached list, skipping the
 * business carried in the message. userId and deviceList are shared state: the cached list belongs
 * to userId and is cleared whenever the logged-in user changes or logs out.
 */
package com.aliyun.alink.linksdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.downstream.DeviceBusiness;
import com.aliyun.alink.business.downstream.DeviceData;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginStatusListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DeviceBusiness帮助类
 */
public class DeviceBusinessHelper {
    private static final String TAG = "DeviceBusinessHelper";

    private static DeviceBusinessHelper instance;

    /**
     * Keyed map created in the constructor; nothing here reads or writes it afterwards.
     */
    private HashMap<String, DeviceData> deviceDataMap = null;
    /**
     * Cached list for userId; null means nothing is cached or the cache was cleared.
     */
    private List<DeviceData> deviceList;
    private String userId;
    private PushListener pushListener = null;
    /**
     * Registered businesses, guarded by locking on the list itself; duplicates are refused by
     * addBusiness.
     */
    private List<DeviceBusiness> businessSet = null;
    private WorkerThread workerThread = null;
    private LoginStatusListener loginListener;

    private DeviceBusinessHelper() {
        deviceDataMap = new HashMap<String, DeviceData>();
        pushListener = new PushListener();
        businessSet = new ArrayList<DeviceBusiness>();
        workerThread = new WorkerThread();
        // The thread creates its handler asynchronously in run(), so messages posted before its
        // looper is prepared are silently dropped by WorkerThread.postMessage.
        workerThread.start();
        loginListener = new LoginStatusListener();
    }

    /**
     * 获取DeviceBusinessHelper单例对象
     */
    public static DeviceBusinessHelper getInstance() {
        if (null == instance) {
            synchronized (DeviceBusinessHelper.class) {
                if (null == instance) {
                    instance = new DeviceBusinessHelper();
                    // Listeners are registered while the class lock is held, right after
                    // construction, so the push and login callbacks are wired before any caller
                    // receives the instance.
                    instance.registerListeners();
                }
            }
        }
        return instance;
    }

    public void registerListeners() {
        synchronized (this) {
            try {
                ALog.d(TAG, "DeviceManager()");
                EventDispatcher.getInstance().registerOnPushListener(pushListener, false);

                AlinkLoginBusiness.getInstance().registerLoginListener(loginListener, true);
            } catch (Exception e) {
                ALog.e(TAG, "DeviceManager()", e);
            }
        }
    }

    /**
     * Null and already-registered businesses are ignored, so each business receives each
     * notification at most once.
     */
    public void addBusiness(DeviceBusiness business) {
        if (null == business) {
            return;
        }
        synchronized (businessSet) {
            if (false == businessSet.contains(business)) {
                businessSet.add(business);
            }
        }
    }

    public void removeBusiness(DeviceBusiness business) {
        if (null == business || null == businessSet) {
            return;
        }
        synchronized (businessSet) {
            businessSet.remove(business);
        }
    }

    /**
     * Falls back to the main looper when the worker has not yet stored its looper, so callers
     * always get a usable Looper.
     */
    public Looper getLooper() {
        Looper looper = null;
        if (null != workerThread) {
            synchronized (workerThread) {
                looper = workerThread.getLooper();
            }
        }
        if (null == looper) {
            looper = Looper.getMainLooper();
        }
        return looper;
    }

    /**
     * Returns the cached list only while logged in and while the current non-empty user id equals
     * the cached userId. Otherwise it returns null. If the user changed and the old list had
     * entries, it clears the list and schedules a notify 100 ms later that skips the calling
     * business. When logged out, it clears userId and the list without notifying anyone.
     */
    public synchronized List<DeviceData> getDeviceList(DeviceBusiness business) {
        List<DeviceData> ret = null;
        if (true == AlinkLoginBusiness.getInstance().isLogin()) {
            String userId = AlinkLoginBusiness.getInstance().getUserID();
            if (null != userId && 0 < userId.length()
                    && userId.equals(this.userId)) {
                ret = this.deviceList;
            } else {
                this.userId = userId;
                if (null != this.deviceList && 0 < this.deviceList.size()) {
                    this.deviceList = null;
                    Message message = new Message();
                    message.what = DeviceBusinessHelper.WorkerThread.WHAT_MSG_NOTIFY_DEVICELISTLISTENER;
                    message.obj = business;
                    postMessage(message, 100);
                }
            }
        } else {
            this.userId = null;
            this.deviceList = null;
            return null;
        }
        ALog.d(TAG, "getDeviceList(): ret.size(): "
                + (null == ret ? "null" : ret.size()));
        return ret;
    }

    /**
     * Stores a list fetched by a business and notifies every other business. For example, if the
     * cache holds user "a" and user "b" is now logged in, the list is replaced and a notify is
     * posted. For the same user, it notifies only when DeviceData.compare reports a difference.
     * When logged out or the user id is null, a non-empty cache is cleared and a notify is posted.
     */
    public synchronized void setDeviceList(List<DeviceData> newData, DeviceBusiness business) {
        ALog.d(TAG, "setDeviceList(): newData.size(): "
                + (null == newData ? "null" : newData.size()));
        String userId = AlinkLoginBusiness.getInstance().getUserID();
        if (true == AlinkLoginBusiness.getInstance().isLogin() && null != userId) {
            if (false == userId.equals(this.userId)) {
                ALog.d(TAG, "setDeviceList(): (false == userId.equals(this.userId))");
                this.userId = userId;
                this.deviceList = newData;
                Message message = new Message();
                message.what = DeviceBusinessHelper.WorkerThread.WHAT_MSG_NOTIFY_DEVICELISTLISTENER;
                message.obj = business;
                DeviceBusinessHelper.getInstance().postMessage(message, 100);
            } else {
                if (false == DeviceData.compare(newData, this.deviceList)) {
                    ALog.d(TAG,
                            "setDeviceList(): (false == DeviceData.compare(newData, this.deviceList))");
                    this.deviceList = newData;
                    Message message = new Message();
                    message.what = DeviceBusinessHelper.WorkerThread.WHAT_MSG_NOTIFY_DEVICELISTLISTENER;
                    message.obj = business;
                    DeviceBusinessHelper.getInstance().postMessage(message, 100);
                }
            }
        } else {
            ALog.d(TAG,
                    "setDeviceList(): (false == LoginBusiness.isLogin() || null == userId)");
            // userId may be stored as null here, so the next login always counts as a user change.
            this.userId = userId;
            if (null != this.deviceList && 0 < this.deviceList.size()) {
                this.deviceList = null;
                Message message = new Message();
                message.what = DeviceBusinessHelper.WorkerThread.WHAT_MSG_NOTIFY_DEVICELISTLISTENER;
                message.obj = business;
                DeviceBusinessHelper.getInstance().postMessage(message, 100);
            }
        }
    }

    /**
     * Empty text is skipped. A parse failure is logged and no listener is called for that message.
     */
    private void parseDownstream(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject msgObject = JSON.parseObject(message);
            DownstreamMessage downstream = new DownstreamMessage();
            downstream.method = msgObject.getString("method");
            downstream.raw = message;
            downstream.uuids = getUUIDs(msgObject, downstream);
            notifyDownstreamListeners(downstream);
        } catch (Exception e) {
            ALog.e(TAG, "parseDownstream()", e);
        }
    }

    /**
     * Iterates over a copy of the list, so a listener can add or remove businesses without
     * breaking the loop.
     */
    private synchronized void notifyDownstreamListeners(DownstreamMessage downstream) {
        if (null == downstream || null == businessSet) {
            return;
        }
        synchronized (businessSet) {
            List<DeviceBusiness> businessSetTemp = new ArrayList<DeviceBusiness>();
            businessSetTemp.addAll(businessSet);
            for (DeviceBusiness business : businessSetTemp) {
                business.getDownstreamListenerProxy().onDownstream(downstream);
            }
        }
    }

    /**
     * Extracts the uuids a message concerns. Single-device methods read params.uuid.
     * deviceStatusChangeArray reads the uuid of each element of params. Any other method returns
     * null.
     */
    private List<String> getUUIDs(JSONObject msgObject,
                                   DownstreamMessage downstream) {
        List<String> ret = null;
        if (null == downstream || null == msgObject
                || TextUtils.isEmpty(downstream.raw)) {
            return null;
        }
        try {
            if ("deviceStatusChange".equalsIgnoreCase(downstream.method)
                    || "open.callback.unify.deviceStatusChange".equalsIgnoreCase(downstream.method)
                    || "attachSubDevice".equalsIgnoreCase(downstream.method)
                    || "detachSubDevice".equalsIgnoreCase(downstream.method)) {
                String uuid = null;
                JSONObject paramsObject = msgObject.getJSONObject("params");

                if (null != paramsObject) {
                    uuid = paramsObject.getString("uuid");
                }
                if (false == TextUtils.isEmpty(uuid)) {
                    ret = new ArrayList<String>();
                    ret.add(uuid.trim());
                }
            } else if ("deviceStatusChangeArray".equalsIgnoreCase(downstream.method)) {
                JSONArray paramsArray = msgObject.getJSONArray("params");
                int count = 0;

                if (null != paramsArray) {
                    count = paramsArray.size();
                }

                // Walks backwards, so uuids come out in reverse array order; params [{"uuid":" x
                // "},{"uuid":"y"}] gives ["y","x"]. An element whose uuid key holds an empty value
                // still makes ret non-null, so the result can be an empty list.
                for (int i = count - 1; 0 <= i; --i) {
                    String uuid = null;
                    JSONObject paramsObject = paramsArray.getJSONObject(i);
                    if (null == paramsObject || false == paramsObject.containsKey("uuid")) {
                        continue;
                    }
                    if (null == ret) {
                        ret = new ArrayList<String>();
                    }
                    uuid = paramsObject.getString("uuid");
                    if (false == TextUtils.isEmpty(uuid)) {
                        ret.add(uuid.trim());
                    }
                }
            }
        } catch (Exception e) {
            // A failure part-way through returns the uuids collected so far, not null.
            ALog.e(TAG, "getUUIDs()", e);
        }
        return ret;
    }

    /**
     * Runs on the worker thread. It passes deviceList as it stands when the message is handled,
     * not when it was posted, so a change within the 100 ms delay is what listeners see.
     */
    private void notifyDeviceListListeners(DeviceBusiness dontNotify) {
        if (null == businessSet) {
            return;
        }
        synchronized (businessSet) {
            if (false == businessSet.isEmpty()) {
                List<DeviceBusiness> businessSetTemp = new ArrayList<DeviceBusiness>();
                businessSetTemp.addAll(businessSet);
                ALog.d(TAG, "notifyDeviceListListener(): businessSet.size()"
                        + businessSetTemp.size());
                for (DeviceBusiness business : businessSetTemp) {
                    if (dontNotify == business) {
                        continue;
                    }
                    DeviceBusiness.DeviceListListenerProxy listenerProxy = business.getDeviceListListenerProxy();
                    if (null != listenerProxy) {
                        // Each listener is called inside its own try, so one throwing listener
                        // does not stop the others from being notified.
                        try {
                            listenerProxy.onDeviceListChanged(deviceList);
                        } catch (Exception e) {
                            ALog.e(TAG, "notifyDeviceListListener()", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes through the static instance, so a message is dropped if the singleton or its worker
     * does not exist yet.
     */
    private void postMessage(Message message, long delayMillis) {
        DeviceBusinessHelper helper = instance;
        if (null != helper) {
            WorkerThread thread = helper.workerThread;
            if (null != thread) {
                thread.postMessage(message, delayMillis);
            }
        }
    }

    class PushListener implements IOnPushListener {
        @Override
        public boolean filter(String message) {
            // Accepts every push message, leaving the filtering by method to the parsing step.
            return true;
        }

        @Override
        public void onCommand(String message) {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (null == workerThread) {
                return;
            }
            // Only queues the raw text with no delay; parsing and listener calls happen on the
            // worker thread, not on the caller's thread.
            Message msg = workerThread
                    .obtainMessage(WorkerThread.WHAT_MSG_NOTIFY_DOWNSTREAM);
            msg.obj = message;
            workerThread.postMessage(msg, 0);
        }
    }

    class LoginStatusListener implements IAlinkLoginStatusListener {
        @Override
        public void onLoginChanged(boolean isAuthSucess) {
            if (true == AlinkLoginBusiness.getInstance().isLogin()) {
                ALog.d(TAG, "onUserInfoChangedEvent(): LoginBusiness.isLogin(): true");
                String newUserId = AlinkLoginBusiness.getInstance().getUserID();
                // On a switch to a different user, the cache is cleared and a notify is posted
                // with no business to skip, so every registered business is told.
                if (null != newUserId && false == newUserId.equals(userId)) {
                    deviceList = null;
                    Message message = new Message();
                    message.what = WorkerThread.WHAT_MSG_NOTIFY_DEVICELISTLISTENER;
                    postMessage(message, 100);
                }
                DeviceBusinessHelper.this.userId = newUserId;
            } else {
                ALog.d(TAG,
                        "onUserInfoChangedEvent(): LoginBusiness.isLogin(): false");
                if (null != deviceList && 0 < deviceList.size()) {
                    // The notify is posted before the list is cleared below, but it runs 100 ms
                    // later, so listeners receive a null list.
                    Message message = new Message();
                    message.what = WorkerThread.WHAT_MSG_NOTIFY_DEVICELISTLISTENER;
                    postMessage(message, 100);
                }
                DeviceBusinessHelper.this.userId = null;
                DeviceBusinessHelper.this.deviceList = null;
            }
        }
    }

    class WorkerThread extends Thread {
        private MessageHandler handler;
        private Looper looper;

        /**
         * handleMessage processes only what values from WHAT_MSG_BASE to WHAT_MSG_BASE_MAX
         * inclusive; both message codes below fall inside this range.
         */
        public static final int WHAT_MSG_BASE = 0x1000;
        public static final int WHAT_MSG_BASE_MAX = 0x9999;
        public static final int WHAT_MSG_NOTIFY_DEVICELISTLISTENER = 0x1003;
        public static final int WHAT_MSG_NOTIFY_DOWNSTREAM = 0x1001;

        class MessageHandler extends Handler {
            public MessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                ALog.d(TAG, "handleMessage(): what: " + Integer.toHexString(msg.what));
                if (!(WHAT_MSG_BASE <= msg.what && WHAT_MSG_BASE_MAX >= msg.what)) {
                    return;
                }
                try {
                    switch (msg.what) {
                        case WHAT_MSG_NOTIFY_DOWNSTREAM: {
                            if (null != msg.obj) {
                                String message = null;
                                message = (String) msg.obj;
                                parseDownstream(message);
                            }
                        }
                        break;
                        case WHAT_MSG_NOTIFY_DEVICELISTLISTENER: {
                            notifyDeviceListListeners((DeviceBusiness) msg.obj);
                        }
                        break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    ALog.e(TAG, "handleMessage()", e);
                }
            }
        }

        @Override
        public void run() {
            // The looper and handler are set on this thread, and Looper.loop() then blocks for the
            // thread's lifetime handling queued messages.
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new MessageHandler(Looper.myLooper());
            Looper.loop();
        }

        public void postMessage(Message msg, long delayMillis) {
            if (null == handler) {
                return;
            }
            handler.sendMessageDelayed(msg, delayMillis);
        }

        /**
         * Before the handler exists, it returns a plain Message with what set. postMessage still
         * drops that message until the handler is ready.
         */
        public Message obtainMessage(int what) {
            if (null == handler) {
                Message message = new Message();
                message.what = what;
                return message;
            } else {
                return handler.obtainMessage(what);
            }
        }

        public Looper getLooper() {
            return looper;
        }
    }
}
