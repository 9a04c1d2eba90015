/*
 * Callback for one resolved mDNS service: type, name, first address, port and TXT map.
 */
package com.aliyun.alink.business.devicecenter;

import java.util.Map;

public interface ServiceResolveListener {

    void onServiceResolved(String serviceType, String serviceName, String hostAddress,
                           int port, Map txtRecord);
}
