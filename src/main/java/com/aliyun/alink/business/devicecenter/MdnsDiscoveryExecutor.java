/*
 * Browses the local network with JmDNS for the three device service types. Each resolved service
 * goes to a ServiceResolveListener with its type, name, first address, port and parsed TXT pairs.
 * The constructor finds the Wi-Fi IPv4 address to bind to and creates a reference-counted
 * multicast lock. start acquires the lock, creates a new JmDNS and registers the listeners. stop
 * removes the service listeners, releases the lock and closes JmDNS, and the discovering flag
 * pairs these two calls. A found service flows from serviceAdded through requestServiceInfo to
 * serviceResolved, which parses the TXT bytes and calls the listener.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

public class MdnsDiscoveryExecutor {

    /**
     * Recreated by every start; stop closes it but leaves the reference set.
     */
    private JmDNS jmdns;

    /**
     * Wi-Fi address to bind to; when null, start calls JmDNS.create() without an address.
     */
    private InetAddress bindAddress;

    private ServiceEventListener serviceListener = null;

    private ServiceTypeEventListener typeListener = null;

    /**
     * Reference-counted, so each acquire in start needs a release; stop and a failed start release
     * it once, and only when held.
     */
    private WifiManager.MulticastLock multicastLock;

    private ServiceResolveListener resolveListener = null;

    private WifiManager wifiManager;
    /**
     * start does nothing while this is true, and stop does nothing while it is false.
     */
    private boolean discovering = false;

    public MdnsDiscoveryExecutor(Context context) {
        this.serviceListener = new ServiceEventListener();
        this.typeListener = new ServiceTypeEventListener();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        String sWifiIp = wifiIpAddress(wifiManager);
        try {
            // An empty or unresolvable address leaves bindAddress null instead of failing
            // construction.
            if (!TextUtils.isEmpty(sWifiIp)) {
                bindAddress = InetAddress.getByName(sWifiIp);
            }
        } catch (Exception e) {
            ALog.e("AlinkDCLocalMDNSExecutor", "init,get bindingAddress error", e);
            bindAddress = null;
        }
        multicastLock = wifiManager.createMulticastLock("Alink");
        multicastLock.setReferenceCounted(true);
    }

    public void setResolveListener(ServiceResolveListener resolveListener) {
        this.resolveListener = resolveListener;
    }

    public void start() {
        ALog.d("AlinkDCLocalMDNSExecutor", "startDiscovery(),call");
        if (discovering) {
            return;
        }
        ALog.d("AlinkDCLocalMDNSExecutor", "startDiscovery,exe");
        if (multicastLock != null) {
            // Android Wi-Fi filters multicast packets unless a multicast lock is held, so it is
            // taken before JmDNS starts listening.
            multicastLock.acquire();
        }
        //reCreate jmdns here
        try {

            if (bindAddress != null) {
                jmdns = JmDNS.create(bindAddress);
            } else {
                jmdns = JmDNS.create();
            }
            // One listener handles all three device types; the type listener only logs.
            jmdns.addServiceListener("_alinkdevice-info._tcp.local.", serviceListener);
            jmdns.addServiceListener("_alinkdevice-auth._udp.local.", serviceListener);
            jmdns.addServiceListener("_alinkdevice-apsetup._udp.local.", serviceListener);
            jmdns.addServiceTypeListener(typeListener);
        } catch (IOException e) {
            ALog.e("AlinkDCLocalMDNSExecutor", "startDiscovery() fail,", e);
            e.printStackTrace();
        } catch (Exception e) {
            ALog.e("AlinkDCLocalMDNSExecutor", "startDiscovery() fail,", e);
            e.printStackTrace();
        } finally {
            // Discovery counts as running whenever jmdns is non-null; otherwise the lock taken
            // above is released, so a failed start does not keep it held.
            if (jmdns != null) {
                discovering = true;
                ALog.d("AlinkDCLocalMDNSExecutor", "startDiscovery(),is discovring");
            } else if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        }
    }

    public void stop() {
        ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),call");
        if (discovering && jmdns != null) {

            ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),exe");
            try {
                jmdns.removeServiceListener("_alinkdevice-info._tcp.local.", serviceListener);
                jmdns.removeServiceListener("_alinkdevice-auth._udp.local.", serviceListener);
                jmdns.removeServiceListener("_alinkdevice-apsetup._udp.local.", serviceListener);
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),remove services");
                // Cleared before closing, so even if close throws, the next start still creates a
                // new JmDNS.
                discovering = false;
                if (multicastLock != null && multicastLock.isHeld()) {
                    multicastLock.release();
                }
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),multicastLock release");
                jmdns.close();
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),jmdns closed");
            } catch (Exception e) {
                e.printStackTrace();
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),jmdns close fail");
            }
        }
    }

    private String wifiIpAddress(WifiManager wifiManager) {
        String ipAddr = null;
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        // Convert little-endian to big endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        try {
            ipAddr = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            ALog.e("WIFIIP", "Unable to get host address.");
            ipAddr = null;
        }
        return ipAddr;
    }

    class ServiceEventListener implements ServiceListener {
        private ServiceEventListener() {
        }

        @Override
        public void serviceAdded(ServiceEvent event) {
            ALog.e("AlinkDCLocalMDNSExecutor", "serviceAdded,type=" + event.getType() + ",name=" + event.getName());
            try {
                // Blocks the JmDNS callback thread for 200 ms before asking for details, which
                // arrive through serviceResolved.
                Thread.sleep(200);
            } catch (Exception e) {
                ALog.e("AlinkDCLocalMDNSExecutor", "serviceAdded,sleep error");
            }
            jmdns.requestServiceInfo(event.getType(), event.getName(), true);
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            ALog.e("AlinkDCLocalMDNSExecutor", "lost,type=" + event.getType());
        }

        @Override
        public void serviceResolved(ServiceEvent event) {

            // The decoded string only feeds the log line, and a decoding failure is ignored.
            String strTxtRecord = null;
            try {
                strTxtRecord = new String(event.getInfo().getTextBytes(), "UTF-8");
            } catch (Exception e) {

            }
            ALog.e("AlinkDCLocalMDNSExecutor", "serviceResolved,type=" + event.getType() + ", name=" + event.getName() + ", txtRecord = " + strTxtRecord);

            Map txtRecord = parseTxtRecord(event.getInfo().getTextBytes());
            String ipAddress = null;
            // Only the first address is passed on; with none, the listener receives a null host
            // address.
            InetAddress[] addrs = event.getInfo().getInetAddresses();
            if (addrs != null && addrs.length > 0) {
                ipAddress = addrs[0].getHostAddress();
            }

            ALog.d("AlinkDCLocalMDNSExecutor", "serviceResolved(),name=" + event.getName() + ", ip=" + ipAddress + ",port=" + event.getInfo().getPort());
            if (resolveListener != null) {
                resolveListener.onServiceResolved(event.getType(), event.getName(), ipAddress, event.getInfo().getPort(), txtRecord);
            }
        }

        /**
         * Reads DNS-SD TXT data, where each entry is a length byte followed by that many bytes.
         * Example: bytes 5,'a','=','1','2','3' give i=0 and itemLen=5, and since 0+5<6, a maps to
         * 123 and i jumps to 6. Parsing stops at a zero length or at an entry running past the
         * end. Entries that do not split into exactly two parts on '=' are skipped: a flag, an
         * empty value, or a value holding '='. An empty array returns null, which
         * onServiceResolved ignores.
         */
        private Map parseTxtRecord(byte[] txtRecord) {

            if (txtRecord.length <= 0) {
                return null;
            }
            Map map = new HashMap();
            String txtRecordString = null;
            for (int i = 0; i < txtRecord.length; ) {

                int itemLen = txtRecord[i] & 0xFF;
                if (itemLen == 0 || i + itemLen >= txtRecord.length) {
                    break;
                }
                try {
                    txtRecordString = new String(txtRecord, i + 1, itemLen, "UTF-8");
                    if (txtRecordString.contains("=") && txtRecordString.split("=").length == 2) {
                        map.put(txtRecordString.split("=")[0], txtRecordString.split("=")[1]);
                    }
                } catch (Exception e) {
                    ALog.e("AlinkDCLocalMDNSExecutor", "parseTxtRecord,error", e);
                }

                i = i + itemLen + 1;
            }
            return map;
        }
    }

    /**
     * Only logs new service types and subtypes; it takes no part in resolving.
     */
    class ServiceTypeEventListener implements ServiceTypeListener {
        private ServiceTypeEventListener() {
        }

        @Override
        public void serviceTypeAdded(ServiceEvent event) {
            ALog.d("AlinkDCLocalMDNSExecutor", "serviceTypeAdded,type=" + event.getType());
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent event) {
            ALog.d("AlinkDCLocalMDNSExecutor", "subTypeForServiceTypeAdded,type=" + event.getType());
        }

    }
}
