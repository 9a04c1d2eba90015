/*
 * Receives WeChat's callback intent, lets IWXAPI parse it into a BaseResp, and rebroadcasts the
 * result as an EventBusMessage. The activity finishes right away and shows nothing of its own.
 */
package com.quavidex.btsmartlittedream.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls back here after the SendAuth request of LoginActivity; the answer goes to LoginActivity
 * over EventBus: ACTION_WECHAT_SUCC with the auth code, or CANCEL, DENIED, UNSUPPORT.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent parses the launch intent and calls back onResp or onReq on this object
        // before finish runs.
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return the newest callback. The api created in
        // onCreate is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp: " + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response posts the success message with its code. A successful
                // response of any other type posts nothing.
                if (resp instanceof SendAuth.Resp) {
                    EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_WECHAT_SUCC, ((SendAuth.Resp) resp).code));
                }
                break;
            // Cancel, denial and unsupported post an action with no payload.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_WECHAT_CANCEL));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_WECHAT_DENIED));
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_WECHAT_UNSUPPORT));
                // Any error code not listed here posts nothing, so subscribers hear no answer for
                // that request.
                break;
        }
        // Closes after every response, whatever its outcome.
        finish();
    }
}
