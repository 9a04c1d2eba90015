// Stands in for the MXChip FTC service listener (not served).
package com.mxchip.ftc_service;

public interface FTC_Listener {
    void onFTCfinished(String data);

    void isSmallMTU(int mtu);
}
