/*
 * Exercises the device plug-ins through BoneBridgeNative the way a page's JS would: each test
 * calls a plug-in method by its registered API name, reads the immediate answer from replies and
 * waits for emitted events in events. A local DeviceServer on loopback plays the device, reached
 * through the broadcast address and ports that setUp sets as system properties, while
 * ShadowP2pServiceDiscovery replaces Wi-Fi Direct. Results are posted on the main looper, so
 * event() idles that looper while it polls. tearDown destroys the bridge, stops device
 * configuration on the DeviceCenterBiz singleton and stops the device server.
 */
package com.aliyun.alink.sdk.bone.plugins;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.ShadowP2pServiceDiscovery;
import com.aliyun.alink.sdk.bone.plugins.deviceconfig.BoneDeviceHotspotConfigure;
import com.aliyun.alink.sdk.bone.plugins.deviceconfig.BoneDeviceWifiConfigure;
import com.aliyun.alink.sdk.bone.plugins.devicewatcher.BoneDeviceWatcher;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.IJSBridge;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.DeviceServer;

import static com.aliyun.alink.business.devicecenter.DeviceCenterTest.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device plug-ins, registered under their API names as BoneKitSDK does, answer JS calls and emit their events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pServiceDiscovery.class)
public class DevicePluginsTest {
    /**
     * Chosen once when the class loads, so every test in the class uses the same three ports.
     */
    static final int NOTICE = freePort(), ACK = freePort(), PHONEAP = freePort();


    /**
     * Each entry is {name, params} exactly as passed to emit.
     */
    final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * A success is recorded as "ok " plus the result, so a null result reads "ok null". A failure
     * records only its code, such as "NO_WIFI".
     */
    final BoneCallback reply = new BoneCallback() {
        public void success(JSONObject result) {
            replies.add("ok " + result);
        }

        public void failed(String code, String msg) {
            replies.add(code);
        }
    };
    Context context;
    BoneBridgeNative bridge;
    DeviceServer device;

    @Before
    public void setUp() throws Exception {
        // settings of the fixed addresses and ports: everything on 127.0.0.1
        System.setProperty("alink.broadcast.ip", "127.0.0.1");
        // These point the configuration traffic at the ports that the DeviceServer created below
        // listens on.
        System.setProperty("alink.notice.port", "" + NOTICE);
        System.setProperty("alink.ack.port", "" + ACK);
        System.setProperty("alink.phoneap.port", "" + PHONEAP);
        context = RuntimeEnvironment.getApplication();
        // as BoneKitSDK.initPlugins registers them when the Bone container starts
        BonePluginRegistry.register(BoneDeviceWifiConfigure.API_NAME, BoneDeviceWifiConfigure.class);
        BonePluginRegistry.register(BoneDeviceHotspotConfigure.API_NAME, BoneDeviceHotspotConfigure.class);
        BonePluginRegistry.register(BoneDeviceWatcher.API_NAME, BoneDeviceWatcher.class);
        // getCurrentActivity returns null, so the plug-ins run here without an activity.
        bridge = new BoneBridgeNative(context, new IJSBridge() {
            public void emit(String name, JSONObject params) {
                events.add(new Object[]{name, params});
            }

            public Activity getCurrentActivity() {
                return null;
            }

            public void reload() {
            }
        });
        // The MAC given here is the one the configure result must report.
        device = new DeviceServer("M1", "AA:BB:CC:00:11:22", "SN01").notices(NOTICE, ACK).phoneAp(PHONEAP);
    }

    @After
    public void tearDown() {
        bridge.destroy();
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        device.stop();
    }

    JSONObject event(String name, String method, long ms) throws Exception {
        // Each round idles the main looper for 20 ms of virtual time and then waits up to 50 ms of
        // real time for one event. Events that don't match are dropped, so a test can't look for
        // them later. A null method accepts any event with the given name, and once ms of wall
        // time pass an AssertionError names the missing event.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // results are posted 10 ms late
            Object[] e = events.poll(50, TimeUnit.MILLISECONDS);
            if (e != null && name.equals(e[0]) && (method == null || method.equals(((JSONObject) e[1]).optString("method")))) {
                return (JSONObject) e[1];
            }
        }
        throw new AssertionError("no event " + name + "/" + method);
    }

    @Test
    public void wifiConfigure_currentSsid_thenProvisionsAndEmitsConfigureResult() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network with no Wi-Fi makes getCurrentSsid fail with NO_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // replies.poll() doesn't wait, so each check of this kind needs the bridge to answer
        // before call returns.
        bridge.call("BoneDeviceWifiConfigure", "getCurrentSsid", new Object[0], reply);
        assertEquals("NO_WIFI", replies.poll());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());   // LAN discovery binds mDNS to it
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        bridge.call("BoneDeviceWifiConfigure", "getCurrentSsid", new Object[0], reply);
        assertEquals("ok {\"ssid\":\"home\"}", replies.poll());

        // The arguments are the SSID, the password and the model name the DeviceServer was given.
        bridge.call("BoneDeviceWifiConfigure", "startConfigure", new Object[]{"home", "secret12", "M1"}, reply);
        assertEquals("ok null", replies.poll());
        assertTrue(ShadowP2pServiceDiscovery.discovering);   // credentials exposed over Wi-Fi Direct
        assertEquals(1, ShadowP2pServiceDiscovery.services.size());
        // Simulates the device joining with the credentials it read. The plug-in should then
        // report CODE_CONFIG_SUCC_WAIT_ACTIVE with the device's MAC.
        device.joined("home", "secret12");   // the device read them there
        JSONObject ev = event("BoneDeviceWifiConfigure", "configureResult", 15000);
        JSONObject result = ev.optJSONObject("result");
        assertTrue(ev.toString(), result != null);
        assertEquals("CODE_CONFIG_SUCC_WAIT_ACTIVE", result.getString("state"));
        assertEquals("AA:BB:CC:00:11:22", result.getString("mac"));
        bridge.call("BoneDeviceWifiConfigure", "stopConfigure", new Object[0], reply);
        assertEquals("ok null", replies.poll());
    }

    @Test
    public void hotspot_searchesTheDevicesWifiList_andSwitchesItToTheRouter() throws Exception {
        // Each entry gives the SSID, the signal level and the security type.
        device.wifiList.add(new String[]{"zeta", "-40", "WPA2"});
        device.wifiList.add(new String[]{"alpha", "-70", "OPEN"});
        bridge.call("BoneDeviceHotspotConfigure", "isSupportedHotspot", new Object[0], reply);
        assertTrue(replies.poll().startsWith("ok"));
        // The device's address, with security "0", for the hotspot connection.
        JSONObject host = new JSONObject().put("host", "127.0.0.1").put("security", "0");
        bridge.call("BoneDeviceHotspotConfigure", "searchWifiList", new Object[]{host}, reply);
        JSONArray list = event("BoneDeviceHotspotConfigure", "searchWifiListResult", 10000)
                .getJSONObject("result").getJSONArray("wifiList");
        assertEquals(2, list.length());
        // xssid is hex; the stripped charset name leaves ssid as the raw xssid, sorted by it
        assertEquals("616C706861", list.getJSONObject(0).getString("xssid"));
        // The apostrophe, double quotes and backslash check that the credentials reach the device
        // exactly, with no escaping lost or added along the way.
        JSONObject wifi = new JSONObject().put("ssid", "Tom's \"home\"").put("password", "secret\\12");
        bridge.call("BoneDeviceHotspotConfigure", "switchToAccessPoint", new Object[]{host, wifi}, reply);
        event("BoneDeviceHotspotConfigure", "switchToAccessPointResult", 10000);
        assertEquals("Tom's \"home\"", device.ssid);
        assertEquals("secret\\12", device.password);
    }

    @Test
    public void hotspot_switchRefusedByTheDevice_isReportedAsFailure() throws Exception {
        // With this switch code the device refuses. The plug-in must then report "refused" in the
        // result event and leave the device's password unset.
        device.switchCode = "1";
        JSONObject host = new JSONObject().put("host", "127.0.0.1").put("security", "0");
        JSONObject wifi = new JSONObject().put("ssid", "home").put("password", "x");
        bridge.call("BoneDeviceHotspotConfigure", "switchToAccessPoint", new Object[]{host, wifi}, reply);
        JSONObject e = event("BoneDeviceHotspotConfigure", "switchToAccessPointResult", 10000);
        assertTrue(e.toString(), e.toString().contains("refused"));
        assertNull(device.password);
    }

    @Test
    public void watcher_relaysStatusPushesOfWatchedDevicesOnly_andNotWhilePaused() throws Exception {
        // Only U1 is watched; U2 serves below as an unwatched device.
        bridge.call("BoneDeviceWatcher", "addUUIDs", new Object[]{new JSONArray().put("U1")}, reply);
        assertTrue(replies.poll().startsWith("ok"));
        bridge.call("BoneDeviceWatcher", "hasUUID", new Object[]{"U1"}, reply);
        assertTrue(replies.poll().startsWith("ok"));
        Thread.sleep(300);   // the push worker's looper starts on its own thread
        // While paused, the push for U1 with status 0 must not reach JS. If it did, event() below
        // would return it first and the status check would fail.
        bridge.dispatchOnPause();
        push("U1", 0);
        Thread.sleep(300);   // pushes are filtered on the worker thread when they get there
        bridge.dispatchOnResume();
        // U2 must be filtered out, which leaves U1 with status 1 as the first deviceStatusChange.
        push("U2", 2);
        push("U1", 1);
        JSONObject e = event("deviceStatusChange", null, 5000);
        assertEquals(e.toString(), "U1", e.getString("uuid"));
        assertEquals(1, e.getInt("status"));
        Thread.sleep(300);
        // After more time and a drained looper no further event may appear, so neither the paused
        // push nor U2's push arrives late.
        ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
    }

    static void push(String uuid, int status) {
        // The uuid is inserted without escaping, so it must contain no quote or backslash. The
        // status goes under data.status, which is where the emitted event's status is expected to
        // come from.
        EventDispatcher.getInstance().BroadcastMessage(3,
                "{\"method\":\"open.callback.unify.deviceStatusChange\",\"params\":{\"uuid\":\"" + uuid + "\",\"data\":{\"status\":" + status + "}}}");
    }
}
