/*
 * Routes persistent-connection requests to one underlying INet, the WSFNet singleton by default,
 * and fills the shared WSFConfigure values that WSFNet reads when it builds its client. init must
 * run before sending, because it calls setEnv and then starts WSFNet. asyncSend and retry only
 * forward to the chosen INet, and destroy shuts it down.
 */
package com.aliyun.alink.sdk.net.anet.persistentnet;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.wsf.WSFConfigure;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

import java.io.IOException;
import java.io.InputStream;

public class PersistentNet implements INet {
    private static String TAG = "PersistentNet";
    private static String NETPRO_WSF = "WSF";

    private String netpro = NETPRO_WSF;
    INet iNet = null;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialization keeps it to one instance across threads.
     */
    private static class InstanceHolder {
        private static final PersistentNet instance = new PersistentNet();
    }

    public static PersistentNet getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only the exact string WSF is accepted; null or any other value leaves netpro and iNet
     * unchanged.
     */
    public void setDefaultProtocol(String proto) {
        if (null != proto) {
            if (proto.equals(NETPRO_WSF)) {
                netpro = NETPRO_WSF;
                iNet = WSFNet.getInstance();
            }
        }
    }

    public String getDefaultProtocol() {
        return netpro;
    }

    public void init(Context context) {
        // setEnv has to run first because WSFNet.init builds its client from the host and
        // certificate stream that setEnv writes into WSFConfigure.
        setEnv(context, ALinkConfigure.alinkEnv);
        INet iNet = getINet();
        if (iNet instanceof WSFNet) {
            ((WSFNet) iNet).init(context);
        }
    }


    public void setEnv(Context context, ALinkEnv env) {
        if (netpro.equals(NETPRO_WSF)) {
            boolean useDevCertFile = false;
            // Sandbox and Daily use the dev certificate; every other env, including null, uses the
            // release one.
            if (env == ALinkEnv.Sandbox ||
                    env == ALinkEnv.Daily) {
                useDevCertFile = true;
            }
            String certFile = "cacert_release.pem";
            if (useDevCertFile) {
                certFile = "cacert_dev.pem";
            }
            // Values already present in WSFConfigure win; a host is picked per env only when none
            // was set, and any unlisted env falls to the last branch.
            if (TextUtils.isEmpty(WSFConfigure.wsfHostAddress)) {
                if (env == ALinkEnv.Sandbox) {
                    WSFConfigure.wsfHostAddress = "sandbox.example:80";
                } else if (env == ALinkEnv.Daily) {
                    WSFConfigure.wsfHostAddress = "daily.example:9999";
                } else if (env == ALinkEnv.Preview) {
                    WSFConfigure.wsfHostAddress = "preview.example:443";
                } else {
                    WSFConfigure.wsfHostAddress = "release.example:443";
                }
            }

            if (null == WSFConfigure.wsfCertificationFile) {
                try {
                    // The stream stays open in WSFConfigure for the client config to read; if the
                    // asset cannot be opened the field stays null and only an error is logged.
                    InputStream is = context.getAssets().open(certFile);
                    WSFConfigure.wsfCertificationFile = is;
                } catch (IOException e) {
                    ALog.e(TAG, "setCertFile : cannot config cert file：" + e.getMessage());
                }
            }
        }
    }

    public void destroy() {
        INet iNet = getINet();
        if (iNet instanceof WSFNet) {
            ((WSFNet) iNet).destroy();
        }
    }

    @Override
    public AConnect asyncSend(ARequest request, IOnCallListener onCallListener) {
        // A request of another type fails this cast with ClassCastException; null passes the cast
        // and is rejected by WSFNet.
        PersistentRequest preq = (PersistentRequest) request;
        return getINet().asyncSend(preq, onCallListener);
    }

    @Override
    public void retry(AConnect connect) {
        getINet().retry(connect);
    }

    private INet getINet() {
        if (iNet == null) {
            iNet = WSFNet.getInstance();
        }
        return iNet;
    }
}
