/*
 * Receives FTC_Service progress from OppleConfigStrategy.startProvision and only logs it: the
 * finished message and the MTU value. Neither callback reaches the config callback or changes the
 * strategy's state.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.mxchip.ftc_service.FTC_Listener;

class FtcListener implements FTC_Listener {
    final OppleConfigStrategy owner;
    FtcListener (OppleConfigStrategy paramOppleConfigStrategy) { owner = paramOppleConfigStrategy; }

    @Override
    public void onFTCfinished(String paramString) {
        ALog.d("AlinkDC_OppleConfigStrategy","onFTCfinished():"+paramString);
    }

    @Override
    public void isSmallMTU(int paramInt) {
        ALog.d("AlinkDC_OppleConfigStrategy","isSmallMTU(),i="+paramInt);
    }
}
