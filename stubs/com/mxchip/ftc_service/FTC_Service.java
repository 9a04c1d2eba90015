// Stands in for the MXChip FTC service (not served): hands the credentials to the device stand-in
// over standin.DeviceLink; the device's reply is what it reports back (onFTCfinished).
package com.mxchip.ftc_service;

import standin.DeviceLink;

public class FTC_Service {
    private static final FTC_Service instance = new FTC_Service();

    public static FTC_Service getInstence() {
        return instance;
    }

    public void transmitSettings(String ssid, String pwd, int ip, final FTC_Listener listener) {
        DeviceLink.provisionAsync("MXChip", ssid, pwd, new DeviceLink.Sink() {
            @Override
            public void done(String reply) {
                if (reply != null) listener.onFTCfinished(reply);
            }
        });
    }

    public void stopTransmitting() {
    }
}
