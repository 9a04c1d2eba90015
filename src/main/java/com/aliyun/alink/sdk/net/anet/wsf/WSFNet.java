/*
 * Sends persistent requests through a WSF client on a two-thread pool and turns the client's push,
 * disconnect, session and login callbacks into EventDispatcher broadcasts with numeric codes. init
 * builds the client from WSFConfigure and creates the pool. asyncSend and dispatch wrap a
 * WsfConnect in a SendTask, which WsfConnectExecutor sends on a pool thread. destroy sets a flag
 * that blocks any later init, asyncSend or retry.
 */
package com.aliyun.alink.sdk.net.anet.wsf;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wsf.client.android.DefaultAliServiceClientConfig;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IDisconnectCommandListener;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.ILoginListener;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.marshaller.JsonMarshaller;
import com.aliyun.alink.linksdk.WsfConnect;
import com.aliyun.alink.linksdk.WsfConnectExecutor;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class WSFNet implements INet {
    private IAliServiceClient client = null;
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Once true it is never reset, so a destroyed singleton cannot be initialised again.
     */
    private boolean destroyed = false;
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static WSFNet instance = new WSFNet();

    private WSFNet() {

    }

    public static WSFNet getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (destroyed) {
            return;
        }
        // An empty path defaults to a temp folder under the app's files directory, for example
        // <filesDir>/temp.
        if (TextUtils.isEmpty(WSFConfigure.wsfTempWorkPath)) {
            WSFConfigure.wsfTempWorkPath = context.getFilesDir().getPath() + "/temp";
        }
        this.client = createClient();
        // The pool exists only after init, so asyncSend and dispatch need init to have run first.
        executor = new ScheduledThreadPoolExecutor(2);
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (null != executor) {
            // shutdown lets SendTasks that are already queued finish but rejects new submissions.
            executor.shutdown();
        }
    }

    @Override
    public WsfConnect asyncSend(ARequest request, IOnCallListener onCallListener) {
        if (destroyed) {
            ALog.e("WSFNet", "asyncSend(): WSFNet.destroy() had been invoked");
            return null;
        }
        if (null == request || !(request instanceof PersistentRequest)) {
            ALog.e("WSFNet", "asyncSend():  bad parameter");
            return null;
        }
        PersistentRequest preq = (PersistentRequest) request;
        ALog.d("WSFNet", "asyncSend(): request: " + preq.payloadObj);
        // The connect is returned before the task runs, so the caller gets a handle it can later
        // pass to retry.
        WsfConnect connect = new WsfConnect(preq, onCallListener);
        SendTask send = new SendTask(connect);
        executor.execute(send);
        return connect;
    }

    @Override
    public void retry(AConnect connect) {
        if (destroyed) {
            ALog.e("WSFNet", "retry(): WSFNet.destroy() had been invoked");
            return;
        }
        if (null == connect || null == connect.getRequest()) {
            ALog.e("WSFNet", "retry(): bad parameter: NULL");
            return;
        }
        if (!(connect instanceof WsfConnect)) {
            ALog.e("WSFNet", "retry(): bad parameter: only support WSFConnect");
            return;
        }
        if (null == ((PersistentRequest) connect.getRequest()).payloadObj) {
            ALog.e("WSFNet", "retry(): bad parameter: NULL");
            return;
        }
        // force is false, so only a completed connection is resent; one still waiting to send or
        // to complete is left alone, and nothing is logged.
        dispatch((WsfConnect) connect, false);
    }



    public IAliServiceClient getClient() {
        return client;
    }

    // Completed connections are always resent; pending ones only when forced.
    public void dispatch(WsfConnect connect, boolean force) {
        switch (connect.getStatus()) {
            case waitingToSend:
            case waitingToComplete:
                // With force set there is no break, so control falls through into the completed
                // case and queues a new SendTask.
                if (!force) {
                    break;
                }
            case completed:
                SendTask send = new SendTask(connect);
                executor.execute(send);
        }
    }

    private IAliServiceClient createClient() {
        DefaultAliServiceClientConfig config = new DefaultAliServiceClientConfig();
        config.setLogLevel("WARN");
        config.setProtocol("simpletcp");
        config.setHost(WSFConfigure.wsfHostAddress);
        config.setTempWorkPath(WSFConfigure.wsfTempWorkPath);
        // SSL is on, and the certificate stream comes from WSFConfigure; it is null here if
        // PersistentNet.setEnv could not open the asset.
        config.enableSSL(true);

        config.setCertFileStream(WSFConfigure.wsfCertificationFile);
        config.setMarshaller(JsonMarshaller.getInstance());
        config.setPushCommandListener(new DownstreamCommandListener());
        config.setDisconnectCommandListener(new DisconnectListener());
        config.setSessionStateListener(new SessionStateListener());
        config.setLoginListener(new LoginListener());
        IAliServiceClient client = AliServiceClientFactory.createAliServiceClient(config);

        return client;
    }

    /**
     * Receives server pushes, which the client unmarshals as String because
     * getDownstreamCommandType returns String.class; each push is broadcast with code 3, and the
     * same string is returned to the client.
     */
    class DownstreamCommandListener implements IDownstreamCommandListener {
        @Override
        public Object onCommand(Object o) {
            String cmd = (String) o;
            return dispatchCommand(cmd);
        }

        public Object dispatchCommand(String cmd) {
            ALog.d("WSFNet_Downstream", "onCommand(): " + cmd);
            EventDispatcher.getInstance().BroadcastMessage(3, cmd);
            return cmd;
        }

        @Override
        public Class<String> getDownstreamCommandType() {
            return String.class;
        }
    }

    /**
     * Broadcasts code 2 with an empty message when the client reports a disconnect command.
     */
    class DisconnectListener implements IDisconnectCommandListener {

        @Override
        public void onDisconnectCommand() {
            EventDispatcher.getInstance().BroadcastMessage(2, "");
        }
    }

    /**
     * A session that becomes effective broadcasts code 5 and one that becomes invalid broadcasts
     * code 6, both with an empty message.
     */
    class SessionStateListener implements ISessionStateListener {

        @Override
        public void onSessionEffective() {
            EventDispatcher.getInstance().BroadcastMessage(5, "");

        }

        @Override
        public void onSessionInvalid() {
            EventDispatcher.getInstance().BroadcastMessage(6, "");

        }
    }

    /**
     * Broadcasts code 4 when the client asks for a login.
     */
    class LoginListener implements ILoginListener {

        @Override
        public void needDoLogin() {
            ALog.d("WSFNet", "needDoLogin");
            EventDispatcher.getInstance().BroadcastMessage(4, "");
        }
    }


    /**
     * Static, so it holds no reference to WSFNet; run only logs and hands the connection to a new
     * WsfConnectExecutor, which does the actual send.
     */
    static class SendTask implements Runnable {
        private WsfConnect connect = null;
        public SendTask(WsfConnect connect) {
            ALog.d("WSFNet", "SendTask(): request: " + ((null == connect || null == connect.getRequest()) ? "NULL" : ((PersistentRequest) connect.getRequest()).payloadObj));
            this.connect = connect;
        }

        @Override
        public void run() {
            ALog.d("WSFNet", "SendTask::run(): request: " + ((null == connect || null == connect.getRequest()) ? "NULL" : ((PersistentRequest) connect.getRequest()).payloadObj));
            new WsfConnectExecutor().asyncSend(this.connect);
        }
    }
}
