/*
 * Adds four Wi-Fi Direct calls to Robolectric's shadow. Local services go into a static list and
 * peer discovery into a static flag. Each call reports success at once to a non-null listener, and
 * the static state lasts across instances.
 */
package com.aliyun.alink.business.devicecenter;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's Wi-Fi Direct shadow plus the local-service and peer-discovery calls it lacks. */
@Implements(WifiP2pManager.class)
public class ShadowP2pServiceDiscovery extends ShadowWifiP2pManager {
    /**
     * Shared by all instances; only clearLocalServices empties it.
     */
    public static final List<WifiP2pServiceInfo> services = new ArrayList<>();
    public static boolean discovering;

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener l) {
        services.add(info);
        if (l != null) l.onSuccess();
    }

    @Implementation
    protected void clearLocalServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        services.clear();
        if (l != null) l.onSuccess();
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        discovering = true;
        if (l != null) l.onSuccess();
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        discovering = false;
        if (l != null) l.onSuccess();
    }
}
