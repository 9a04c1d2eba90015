/*
 * Runnable that delivers one stored outcome to the listener of an AConnect. Type 0x01 reports
 * success with the connection's request and response. Types 0x02 and 0x03 build an AError that
 * carries the stored message and report failure.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.AError;

public class ConnectCallbackTask implements Runnable {

    private AConnect connect = null;
    private byte type = 0;
    private String message = null;

    public ConnectCallbackTask(AConnect connect, byte type, String message) {
        this.connect = connect;
        this.type = type;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing runs without both a connection and a listener. Any type other than 0x01, 0x02 or
        // 0x03 is dropped silently.
        if (connect != null && connect.getListener() != null) {
            switch (type) {
                case 0x01:
                    connect.getListener().onSuccess(connect.getRequest(), connect.getResponse());
                    break;
                case 0x02:
                case 0x03:
                    AError aError = new AError();
                    // The two failure types differ only in the code: 0x03 gets 4101 and 0x02 gets
                    // 4201.
                    if (type == 0x03) {
                        aError.setCode(4101);
                    } else {
                        aError.setCode(4201);
                    }
                    aError.setMsg(message);
                    connect.getListener().onFailed(connect.getRequest(), aError);
                    break;
            }
        }
    }
}
