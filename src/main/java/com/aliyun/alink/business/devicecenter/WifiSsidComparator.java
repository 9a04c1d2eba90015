/*
 * Orders WiFiModel entries by ssid alphabetically, ignoring case; for example, abc sorts before
 * ABD. compare casts its raw arguments to WiFiModel and delegates to compareSsid.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;

import java.util.Comparator;

class WifiSsidComparator implements Comparator {
    final UdpResponseParser parser;

    WifiSsidComparator(UdpResponseParser rparser) {
        this.parser = rparser;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return this.compareSsid((WiFiModel) object1, (WiFiModel) object2);
    }

    public int compareSsid(WiFiModel wifimodel1, WiFiModel wifimodel2) {
        return wifimodel1.ssid.compareToIgnoreCase(wifimodel2.ssid);
    }
}
