/*
 * Singleton INet that sends TransitoryRequests over the transport and auth objects chosen in
 * NetServiceFactory. init stores the Context, applies the configured environment and selects the
 * "MTOP" mode. That mode installs transport type 1 and points the mtop SDK at the environment.
 * asyncSend reads both factory objects, so setMode with "MTOP" must already have run, as init
 * does. Each send wraps the request with the current session, the user and a generated client id,
 * and MtopResponseAdapter routes the reply to the listener by its error code.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class MtopNet implements INet {

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialization makes it exactly once.
     */
    static class SingletonHolder{
        private static final MtopNet INSTANCE = new MtopNet();
    }
    public static MtopNet getInstance() {
        return SingletonHolder.INSTANCE;
    }




    private static String mtopTag = "MTOP";

    /**
     * Static and atomic, so it is shared across threads. nextRequestId wraps it back once it
     * reaches 10000.
     */
    private static AtomicLong requestCounter = new AtomicLong();



    private String mode;
    private Context context;
    private ALinkEnv env;

    public void init(Context context){
        this.context = context;

        // On the first init, mode is still unset, so setEnv only stores the environment. setMode
        // just below then applies it. On a later init, mode is already "MTOP", so setEnv applies
        // the environment itself and setMode is skipped.
        setEnv(ALinkConfigure.alinkEnv);

        if (TextUtils.isEmpty(mode)){
            setMode(mtopTag);
        }
    }


    @Override
    public AConnect asyncSend(ARequest request, IOnCallListener listener) {
        // Both arguments are required, and only a TransitoryRequest is accepted. A violation
        // throws RuntimeException before anything is sent.
        if(null== request || null==listener){
            throw new RuntimeException("parameter is null");
        }
        if(!(request instanceof TransitoryRequest)) {
            throw new RuntimeException("request Must be TransitoryRequest");
        }

        // The returned connect holds the request and listener that retry resends. The reply itself
        // reaches the listener through MtopResponseAdapter.
        TransitoryConnect connect = new TransitoryConnect(request, listener);

        TransitoryRequest req = (TransitoryRequest)request;

        MtopRequestInfo requestInfo = MtopRequestInfo.wrap(req);
        // Session and user are read at send time, so a resend picks up whatever login is current
        // then.
        requestInfo.setSessionId(AlinkLoginBusiness.getInstance().getSessionID());
        requestInfo.setUserId(AlinkLoginBusiness.getInstance().getUserID());
        requestInfo.setClientId(this.nextRequestId());





        MtopResponseAdapter adapter = new MtopResponseAdapter(req, listener);

        NetServiceFactory.getTransport().sendRequest(NetServiceFactory.getAuth(),requestInfo, adapter);


        return connect;
    }

    @Override
    public void retry(AConnect connect) {
        // Builds a fresh send from the stored request and listener, which gets a new client id.
        asyncSend(connect.getRequest(),connect.getListener());
    }

    // 当前毫秒时间加四位循环序号
    private String nextRequestId() {
        // The counter value is padded to four digits and appended to the millisecond time; for
        // example, counter 42 at time T gives T followed by 0042. When getAndIncrement returns
        // 10000, the counter restarts at 1, so 0000 appears only on the first pass.
        long counter = requestCounter.getAndIncrement();
        if(counter>=10000) {
            counter = 1;
            requestCounter.set(1);
        }
        String counterString = String.format("%04d", counter);
        return System.currentTimeMillis() + counterString;
    }



    public void setEnv(ALinkEnv env) {
        this.env = env;
        // Only in "MTOP" mode is the new environment pushed to the mtop SDK. In any other mode it
        // is only stored.
        if(null!=mode && mode.equals(mtopTag)) {
            applyEnvMode();
        }
    }

    private void applyEnvMode(){
        //环境切换
        EnvModeEnum envMode=EnvModeEnum.ONLINE;
        // Daily maps to TEST and Preview to PREPARE. Any other value, null included, stays ONLINE.
        if(env == ALinkEnv.Daily) {
            envMode = EnvModeEnum.TEST;
        }else if(env == ALinkEnv.Preview) {
            envMode = EnvModeEnum.PREPARE;
        }
        SDKConfig.getInstance().setGlobalEnvMode(envMode);
        MtopSetting.setAppKeyIndex(0, 2);
        Mtop.instance(context);
    }

    public void setMode(String mode) {
        // A mode other than "MTOP" is ignored, leaving the mode and the transport unchanged. Auth
        // type 1 is installed either way.
        if(null!=mode && mode.equals(mtopTag)) {
            this.mode = mode;
            NetServiceFactory.setTransportType(1);
            applyEnvMode();
        }
        NetServiceFactory.setAuthType(1);

    }

    /**
     * Copies the request's invoked context onto the response. It then treats error code 0 as
     * success and any other code as failure, and passes the original TransitoryRequest to the
     * listener.
     */
    class MtopResponseAdapter implements BusResponseCallback {

        IOnCallListener listener = null;
        TransitoryRequest request = null;

        private MtopResponseAdapter(TransitoryRequest request, IOnCallListener listener) {
            this.listener = listener;
            this.request = request;
        }

        @Override
        public void onResponse(TransitoryResponse transitoryResponse) {
            if (listener != null) {

                transitoryResponse.setInvokedContext(request.getInvokedContext());

                if (transitoryResponse.getError().getCode() == 0) {
                    listener.onSuccess(this.request, transitoryResponse);
                } else {
                    listener.onFailed(this.request, transitoryResponse.getError());
                }
            }

        }
    }
}
