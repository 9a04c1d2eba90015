/*
 * Process-wide holder for the BleApiConfig service, created lazily on the first getInstance call.
 * The service registers itself in onCreate, and until then disConnect and setData do nothing
 * because the reference is null.
 */
package com.quavidex.btota.ble;

public class BleManager {
    private static BleManager mIntance;
    private BleApiConfig mBleApi;

    public static BleManager getInstance() {
        if (mIntance == null)
            mIntance = new BleManager();
        return mIntance;
    }

    public BleApiConfig getmBleApi() {
        return mBleApi;
    }

    public void setBleApiBtAudio(BleApiConfig bleApiBtAudio) {
        this.mBleApi = bleApiBtAudio;
    }

    public void disConnect(String addr) {
        if (mBleApi != null)
            mBleApi.disconnect(addr);
    }

    public void setData(String addr, byte[] data) {
        if (mBleApi != null)
            mBleApi.mProtocol.setData(addr, data);
    }
}
