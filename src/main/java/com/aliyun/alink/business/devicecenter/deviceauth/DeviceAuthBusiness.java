/*
 * Work runs on a private scheduled pool. One task blocks in the UDP receive loop while periodic
 * tasks send requests. Each dispatch method of AcquireUuidTask acts only in the status it expects.
 * status moves from GetUuid to RequestToken, then SendToken and WaitResult, and ends in Success,
 * Failed or Timeout. setUserToken and setListener should be called before start. Static accessors
 * that take the instance expose the private state to code outside the class. Every ending goes
 * through cancel, which shuts the pool down, so an instance binds only once.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.AuthRecvCallback;
import com.aliyun.alink.business.devicecenter.AuthTokenRequest;
import com.aliyun.alink.business.devicecenter.DeviceAuthListener;
import com.aliyun.alink.business.devicecenter.DeviceAuthUDPExecutor;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Binds a device found on the LAN: asks it for its uuid over UDP, gets a binding auth token for
 * that uuid and the user's token from MTOP, hands the token to the device and waits for its
 * binding result.
 */
public class DeviceAuthBusiness {
    /**
     * Idle is only the starting value. An ending moves to Success, Failed or Timeout.
     */
    public enum STATUS {Idle, GetUuid, RequestToken, SendToken, WaitResult, Success, Failed, Timeout}

    private final DeviceAuthUDPExecutor udpExecutor;
    /**
     * Three threads, so the blocking receive loop does not starve the periodic sends or other
     * scheduled work.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3);
    private String userToken;
    private IDeviceAuthListener listener;
    private boolean uiThread;
    /**
     * Volatile because it is set and read on the pool's threads as well as on the caller's thread.
     */
    private volatile STATUS status = STATUS.Idle;
    /**
     * Set by cancel and read through isDestroyed from other threads.
     */
    private volatile boolean destroyed = false;
    private String uuid;
    private String authToken;
    private Future<?> acquireFuture;
    private Future<?> waitResultFuture;
    private Future<?> waitResultTimeoutFuture;

    public DeviceAuthBusiness(String ip, int port) {
        udpExecutor = new DeviceAuthUDPExecutor(ip, port);
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setListener(IDeviceAuthListener listener, boolean uiThread) {
        this.listener = listener;
        this.uiThread = uiThread;
    }

    /**
     * Call once: every ending shuts the pool down, and after that the executor rejects a second
     * start.
     */
    public void start() {
        ALog.d("DeviceAuthBusiness", "start()");
        status = STATUS.GetUuid;
        final AcquireUuidTask task = new AcquireUuidTask(this);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Holds one pool thread for the receive loop. cancel interrupts that thread and
                // closes the socket.
                udpExecutor.recvData(new AuthRecvCallback(task));
            }
        });
        // The first request goes out at once, then one each second until dispatchUuidResult
        // cancels it.
        acquireFuture = executor.scheduleAtFixedRate(task, 0, 1, TimeUnit.SECONDS);
    }

    public void cancel() {
        ALog.d("DeviceAuthBusiness", "cancel()");
        destroyed = true;
        // shutdownNow interrupts running tasks and drops scheduled ones, so the periodic sends and
        // any pending timeout stop.
        executor.shutdownNow();
        udpExecutor.close();
    }

    /**
     * Together with the accessors below, this lets code outside this class read and change the
     * private state through a passed instance.
     */
    public static boolean isDestroyed(DeviceAuthBusiness b) {
        return b.destroyed;
    }

    public static void setAuthToken(DeviceAuthBusiness b, String token) {
        b.authToken = token;
    }

    public static String getAuthToken(DeviceAuthBusiness b) {
        return b.authToken;
    }

    public static String getUuid(DeviceAuthBusiness b) {
        return b.uuid;
    }

    public static STATUS getStatus(DeviceAuthBusiness b) {
        return b.status;
    }

    /** A Timeout ends the binding with an auth error. */
    public static void updateStatus(DeviceAuthBusiness b, STATUS s) {
        b.status = s;
        if (s == STATUS.Timeout) {
            failAuth(b, DCErrorCode.AUTH_ERROR().setMsg("device binding result timeout"));
        }
    }

    public static ScheduledExecutorService getExecutor(DeviceAuthBusiness b) {
        return b.executor;
    }

    public static void setWaitResultFuture(DeviceAuthBusiness b, Future<?> f) {
        b.waitResultFuture = f;
    }

    public static void setWaitResultTimeoutFuture(DeviceAuthBusiness b, Future<?> f) {
        b.waitResultTimeoutFuture = f;
    }

    public static void failAuth(DeviceAuthBusiness b, final DCErrorCode error) {
        ALog.d("DeviceAuthBusiness", "failAuth()," + error);
        // A Timeout that arrives here through updateStatus stays Timeout, so getStatus tells a
        // timeout apart from other failures.
        if (b.status != STATUS.Timeout) {
            b.status = STATUS.Failed;
        }
        final IDeviceAuthListener l = b.listener;
        // The pool and socket are released before the listener is told, so the outcome arrives for
        // a finished binding.
        b.cancel();
        if (l != null) {
            b.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onFailure(error);
                }
            });
        }
    }

    public static void notifySuccess(DeviceAuthBusiness b, final String uuid) {
        ALog.d("DeviceAuthBusiness", "notifySuccess()," + uuid);
        b.status = STATUS.Success;
        final IDeviceAuthListener l = b.listener;
        b.cancel();
        if (l != null) {
            b.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onSuccess(uuid);
                }
            });
        }
    }

    /**
     * With uiThread false, the listener runs on whichever thread reached the ending, such as the
     * receive thread.
     */
    private void deliver(Runnable r) {
        if (uiThread) {
            ThreadTools.runOnUiThread(r);
        } else {
            r.run();
        }
    }

    /**
     * Leaving GetUuid here makes later uuid replies fail dispatchUuidResult's status check.
     */
    private void requestAuthToken() {
        status = STATUS.RequestToken;
        AuthTokenRequest request = new AuthTokenRequest();
        request.setUuid(uuid);
        request.setBindingToken(userToken);
        // The MTOP answer arrives through DeviceAuthListener, which holds this instance.
        new MTopBusiness(new DeviceAuthListener(this)).request(request, null);
    }

    /** Sends the binding auth token to the device every second until it answers. */
    public class ReportUuidTask implements Runnable {
        private final String token;

        /**
         * The token is fixed when the task is built, so a later setAuthToken does not change what
         * it sends.
         */
        public ReportUuidTask(String authToken) {
            this.token = authToken;
        }

        @Override
        public void run() {
            udpExecutor.sendBindAuthToken(token);
        }
    }

    /** Asks the device for its uuid every second; the received replies are dispatched here. */
    public static class AcquireUuidTask implements Runnable {
        public final DeviceAuthBusiness owner;

        AcquireUuidTask(DeviceAuthBusiness owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.udpExecutor.acquireUUID();
        }

        public static void dispatchUuidResult(AcquireUuidTask task, JSONObject json) {
            DeviceAuthBusiness b = task.owner;
            // Only the first uuid reply is used. Replies in any other status are dropped.
            if (b.status != STATUS.GetUuid) {
                return;
            }
            b.uuid = json.getString("uuid");
            // Interrupts the acquire task if it is sending and stops its repeats.
            b.acquireFuture.cancel(true);
            b.requestAuthToken();
        }

        public static void dispatchWaitResult(AcquireUuidTask task, JSONObject json) {
            DeviceAuthBusiness b = task.owner;
            // The device's answer to the token ends the resending. In any other status the answer
            // is dropped.
            if (b.status != STATUS.SendToken) {
                return;
            }
            if (b.waitResultFuture != null) {
                b.waitResultFuture.cancel(true);
            }
            // cancel(false) lets a timeout task that is already running finish, while the resend
            // future above is interrupted.
            if (b.waitResultTimeoutFuture != null) {
                b.waitResultTimeoutFuture.cancel(false);
            }
            b.status = STATUS.WaitResult;
        }

        public static void dispatchTokenResult(AcquireUuidTask task, JSONObject json) {
            DeviceAuthBusiness b = task.owner;
            // SendToken is accepted too, so a result that arrives before the answer to the token
            // still ends the binding.
            if (b.status != STATUS.WaitResult && b.status != STATUS.SendToken) {
                return;
            }
            // The result is acknowledged to the device before the outcome is delivered, since the
            // ending's cancel then closes the socket.
            b.udpExecutor.ackBindResult();
            // Only code "0" succeeds. A reply without a code gives the msg "binding result
            // null,null".
            if ("0".equals(json.getString("code"))) {
                notifySuccess(b, b.uuid);
            } else {
                failAuth(b, DCErrorCode.AUTH_ERROR().setMsg("binding result " + json.getString("code") + "," + json.getString("msg")));
            }
        }
    }
}
