package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AError;

/**
 * Reports an error reply of the WSF service to the connect's listener.
 */
public class WsfFailureTask implements Runnable {
    final WsfConnect connect;
    final AError error;

    public WsfFailureTask(WsfConnect connect, AError error) {
        this.connect = connect;
        this.error = error;
    }

    @Override
    public void run() {
        // With no listener on the connect, the error is dropped.
        if (connect.getListener() != null) {
            connect.getListener().onFailed(connect.getRequest(), error);
        }
    }
}
