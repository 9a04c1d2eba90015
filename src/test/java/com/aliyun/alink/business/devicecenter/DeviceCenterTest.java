/*
 * Runs DeviceCenterBiz.startDeviceConfig for each provisioning type against a DeviceServer on the
 * loopback address. The addresses and ports the library reads from system properties point to
 * ports picked at class load. One shared callback puts copied success maps and DCErrorCode
 * failures into a queue. next and nextState read that queue while idling the Robolectric main
 * looper, because callbacks may be posted to the UI thread. Each test sets the device up for one
 * protocol, starts configuration, and checks both the reported map and what the device received.
 * tearDown stops configuration and the servers so that no session or socket carries over.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import standin.AcpGuideServer;
import standin.DeviceServer;
import standin.MtopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DeviceCenterBiz runs each provisioning strategy against the device stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCenterTest {
    /**
     * Static, so every test in a run uses the same ports. BASE is 300 above a probed port, so that
     * port itself was never checked.
     */
    static final int NOTICE = freePort(), ACK = freePort(), SOFTAP = freePort(), VENDOR = freePort(), BASE = freePort() + 300;


    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    final IConfigCallback callback = new IConfigCallback() {
        public void onSuccess(Map result) {
            // The map is copied so each queued entry keeps the contents it had when the callback
            // ran, not later changes made to the same map.
            results.add(new java.util.HashMap<Object, Object>(result));
        }

        public void onFailure(DCErrorCode error) {
            results.add(error);
        }
    };
    Context context;
    DeviceServer device;
    AcpGuideServer guide;

    /**
     * Binding a UDP socket to port 0 lets the OS choose an unused port. try-with-resources closes
     * the socket, releasing the port before the code under test binds it.
     */
    public static int freePort() {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // settings of the fixed addresses and ports: everything on 127.0.0.1
        System.setProperty("alink.broadcast.ip", "127.0.0.1");
        System.setProperty("alink.softap.ip", "127.0.0.1");
        System.setProperty("alink.notice.port", "" + NOTICE);
        System.setProperty("alink.ack.port", "" + ACK);
        System.setProperty("alink.softap.port", "" + SOFTAP);
        System.setProperty("alink.broadcast.port", "" + BASE);
        System.setProperty("standin.vendor.port", "" + VENDOR);
        context = RuntimeEnvironment.getApplication();
        // The phone reports being on "home" before configuration starts, the same ssid the params
        // carry.
        connectTo((WifiManager) context.getSystemService(Context.WIFI_SERVICE), "home");
        // The default device of model M1, set up with the notice and ack ports configured above.
        device = new DeviceServer("M1", "AA:BB:CC:00:11:22", "SN01").notices(NOTICE, ACK);
    }

    @After
    public void tearDown() {
        // Stopping the singleton's configuration first keeps a running session from reaching the
        // next test.
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        device.stop();
        if (guide != null) guide.stop();
    }

    /** Next result, idling the main looper while waiting (UI-thread callbacks). */
    Object next(long ms) throws Exception {
        // Polls in 50 ms slices and idles the main looper before each one, so a callback posted to
        // the UI thread can run and enqueue while this thread waits. With ms = 2000 that is about
        // 40 rounds before the AssertionError.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Object o = results.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (o != null) return o;
        }
        throw new AssertionError("no result in " + ms + " ms");
    }

    /** Next success map with the given state (skipping the progress states before it). */
    Map nextState(String state, long ms) throws Exception {
        // Any DCErrorCode ends the wait with its text, and maps whose "state" differs are dropped.
        // Each call to next restarts the full timeout, so the total wait can exceed ms.
        while (true) {
            Object o = next(ms);
            if (o instanceof DCErrorCode) throw new AssertionError(o.toString());
            if (state.equals(((Map) o).get("state"))) return (Map) o;
        }
    }

    /**
     * The ssid and password the device is expected to receive, with model filtering on for model
     * M1.
     */
    DCAlibabaConfigParams alibaba(DCAliMode mode, int version) {
        DCAlibabaConfigParams p = new DCAlibabaConfigParams();
        p.aliMode = mode;
        p.aliVersion = version;
        p.ssid = "home";
        p.password = "secret12";
        p.model = "M1";
        p.shouldFilterModel = true;
        return p;
    }

    @Test
    public void broadcastV1_deviceDecodesCredentialsAndItsNoticeIsAcked() throws Exception {
        // The device's broadcast listener starts before configuration does, so it is ready for the
        // first packets.
        device.broadcast(BASE, 120);
        DeviceCenterBiz.getInstance().startDeviceConfig(context, alibaba(DCAliMode.Broadcast, 1), callback);
        Map r = nextState("CODE_CONFIG_SUCC_WAIT_ACTIVE", 20000);
        assertEquals("AA:BB:CC:00:11:22", r.get("mac"));
        assertEquals("SN01", r.get("sn"));
        assertEquals("home", device.ssid);
        assertEquals("secret12", device.password);
        // The ack can arrive after the success callback, so the test polls for up to 50 × 100 ms =
        // 5 s.
        for (int i = 0; i < 50 && !device.acked; i++) Thread.sleep(100);
        assertTrue(device.acked);
    }

    @Test
    public void notices_1_0_reportsConfigSuccess_andForeignModelIsIgnored() throws Exception {
        // A second device of another model that sends notices to the same NOTICE port but has its
        // own ack port, so an ack sent to it shows only on other.acked.
        DeviceServer other = new DeviceServer("OTHER", "FF:00:00:00:00:01", "SN99").notices(NOTICE, freePort());
        other.protocol = "1.0";
        // With notice protocol 1.0 the expected final state is CONFIG_SUCCESS, not the wait-active
        // state seen in the broadcast test.
        device.protocol = "1.0";
        try {
            DeviceCenterBiz.getInstance().startDeviceConfig(context, alibaba(DCAliMode.Router, 1), callback);
            other.joined("home", "x");
            // The foreign notice goes out first, and the pause gives the library time to handle it
            // before the matching device joins. With the model filter on, other must never be
            // acked.
            Thread.sleep(800);
            device.joined("home", "secret12");
            Map r = nextState("CONFIG_SUCCESS", 15000);
            assertEquals("AA:BB:CC:00:11:22", r.get("mac"));
            assertEquals("M1", r.get("model"));
            assertTrue(!other.acked);
        } finally {
            other.stop();
        }
    }

    @Test
    public void softAp_joinsDeviceAp_sendsCredentialsOverTcp_restoresWifi() throws Exception {
        // The device accepts the soft-AP credentials over TCP on SOFTAP.
        device.softAp(SOFTAP);
        final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ScanResult ap = new ScanResult();
        ap.SSID = "alink_M1";
        ap.capabilities = "[ESS]";
        ap.timestamp = Long.MAX_VALUE / 2;
        shadowOf(wm).setScanResults(Collections.singletonList(ap));
        // Plays the Wi-Fi radio. Every 200 ms, while the device has no password, a configured
        // network named "alink_M1" (quoted, as WifiConfiguration stores SSIDs) moves the phone
        // onto it. Once the device holds a password, the phone is put back on "home", the step
        // SOFTAP_RESTOREWIFI waits for.
        Thread wifi = new Thread(new Runnable() {   // the Wi-Fi: joins what the phone enabled
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(200);
                        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
                            if ("\"alink_M1\"".equals(c.SSID) && device.password == null) connectTo(wm, "alink_M1");
                        }
                        if (device.password != null) connectTo(wm, "home");
                    }
                } catch (InterruptedException e) {
                    // done
                }
            }
        });
        wifi.start();
        try {
            DeviceCenterBiz.getInstance().startDeviceConfig(context, alibaba(DCAliMode.SoftAP, 1), callback);
            // the progress states share one map, so only the last of them is sure to be seen
            nextState("SOFTAP_RESTOREWIFI", 30000);
            assertEquals("secret12", device.password);
            nextState("CODE_CONFIG_SUCC_WAIT_ACTIVE", 20000);
        } finally {
            // The interrupt ends the sleep loop through InterruptedException, even when an
            // assertion above failed.
            wifi.interrupt();
        }
    }

    /** The phone's Wi-Fi: the SSID, and 127.0.0.1 as its address (LAN discovery binds mDNS to it). */
    static void connectTo(WifiManager wm, String ssid) {
        // Installs a whole new WifiInfo on each call, so later getConnectionInfo calls see the
        // switch at once.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
    }

    @Test
    public void acp_fetchesScript_runsItsActions_endsWithDeviceMac() throws Exception {
        // One port where the device receives the script's packets, one where it answers for the
        // broadcastRecv action.
        int devicePort = freePort(), recvPort = freePort();
        device.acp(devicePort, recvPort);
        // Serves the per-model scripts at "guide" and the endpoint "check" that the script's
        // cloudRequest action calls.
        guide = new AcpGuideServer().start(0);
        System.setProperty("alink.acp.guide.url", guide.url() + "guide");
        // ids lists actions 1 and 2 to run. Action 2's status names action 3 in its execution, so
        // the cloud check is reached through action 2 rather than from ids.
        guide.scripts.put("M1", "{\"ids\":[\"1\",\"2\"],\"result\":["
                + "{\"id\":\"1\",\"name\":\"muticastSendWithIP\",\"params\":{\"interval\":300,\"IPs\":[\"127.0.0.1\"],\"Ports\":[" + devicePort + "],\"packets\":[\"aGVsbG8=\"]}},"
                + "{\"id\":\"2\",\"name\":\"broadcastRecv\",\"params\":{\"port\":" + recvPort + "},\"status\":{\"execution\":[{\"event\":\"ACTION\",\"actionID\":3}]}},"
                + "{\"id\":\"3\",\"name\":\"cloudRequest\",\"params\":{\"url\":\"" + guide.url() + "check\",\"args\":[\"model\"],\"extKey\":\"data\"}}]}");
        // Mode and version are left unset; the strategy is chosen by p.type.
        DCAlibabaConfigParams p = alibaba(null, 0);
        p.type = DCType.ACP;
        DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
        Map r = (Map) next(20000);
        assertEquals("AA:BB:CC:00:11:22", r.get("mac"));
        assertEquals("M1", r.get("model"));
        assertEquals("hello", device.password);

        int devicePort2 = freePort(), recvPort2 = freePort();
        // A second device with a non-ASCII model on its own ports. Its script is M1's with the
        // ports swapped in by text replacement, which works only while M1's script holds them
        // exactly as "[port]" and "\"port\":port".
        DeviceServer speaker = new DeviceServer("音箱", "AA:BB:CC:00:11:33", "SN02").acp(devicePort2, recvPort2);
        try {
            guide.scripts.put("M2", guide.scripts.get("M1").replace("[" + devicePort + "]", "[" + devicePort2 + "]")
                    .replace("\"port\":" + recvPort, "\"port\":" + recvPort2));
            p.model = "M2";
            DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
            Object r2;
            // Maps carrying the first device's mac may still arrive late, so they are skipped
            // until a different result appears.
            do {
                r2 = next(20000);
            } while (r2 instanceof Map && "AA:BB:CC:00:11:22".equals(((Map) r2).get("mac")));
            assertEquals("AA:BB:CC:00:11:33", ((Map) r2).get("mac"));
        } finally {
            speaker.stop();
        }
        // No script is registered for this model, so the run must end in CONFIG_FAILURE; any
        // success maps still queued are drained by the loop.
        p.model = "NO_SUCH_MODEL";
        DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
        Object r3;
        do {
            r3 = next(15000);
        } while (r3 instanceof Map);
        assertEquals("CONFIG_FAILURE", ((DCErrorCode) r3).code);
    }

    @Test
    public void opple_whenTheBoundMacsCannotBeLoaded_reportsTheFailure() throws Exception {
        MtopServer mtop = new MtopServer().start();
        try {
            mtop.addProduct("speakerKey", "speakerSecret");
            AlinkNetTest.signIn("u1");
            // The gateway is set to refuse calls after the product and user are in place, so
            // loading the user's bound macs fails and only that failure is reported.
            mtop.unavailable = true;
            DCOppleConfigParams p = new DCOppleConfigParams();
            p.ssid = "home";
            p.password = "opple-pw";
            // A non-zero int_ip, since a zero value is rejected by the parameter check.
            p.int_ip = 0x0100007f;
            DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
            assertEquals("CONFIG_FAILURE", ((DCErrorCode) next(20000)).code);
        } finally {
            AlinkNetTest.stop(mtop);
        }
    }

    @Test
    public void vendorStrategies_reportTheDevice_orTheirErrorCode() throws Exception {
        device.vendorLink(VENDOR);
        // Each of the four types must reach the same device through the vendor link and deliver
        // its own per-type password, so a run that sent an earlier password fails. Configuration
        // is stopped after each run so the next one starts fresh.
        for (DCType type : Arrays.asList(DCType.HF, DCType.XK, DCType.DL, DCType.Wiimu)) {
            DCConfigParams p = new DCConfigParams();
            p.type = type;
            p.ssid = "home";
            p.password = "pw-" + type;
            DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
            Object r = next(15000);
            assertTrue(type + " " + r, r instanceof Map);
            assertEquals(type.toString(), "AA:BB:CC:00:11:22", ((Map) r).get("mac"));
            assertEquals("pw-" + type, device.password);
            DeviceCenterBiz.getInstance().stopDeviceConfig();
        }
        DCOppleConfigParams mx = new DCOppleConfigParams();
        mx.type = DCType.MXChip;
        mx.ssid = "home";
        mx.int_ip = 0x0100007f;
        DeviceCenterBiz.getInstance().startDeviceConfig(context, mx, callback);
        // The int_ip params with type MXChip report the device's model.
        assertEquals("M1", ((Map) next(15000)).get("model"));
        // int_ip 0 is refused up front as PARAMS_ERROR within 2 s.
        mx.int_ip = 0;
        DeviceCenterBiz.getInstance().startDeviceConfig(context, mx, callback);
        assertEquals("PARAMS_ERROR", ((DCErrorCode) next(2000)).code);
        // For this type start reports CONFIG_CLASS_NOT_FOUND instead of running a strategy.
        mx.type = DCType.Midea;
        DeviceCenterBiz.getInstance().startDeviceConfig(context, mx, callback);
        assertEquals("CONFIG_CLASS_NOT_FOUND", ((DCErrorCode) next(2000)).code);
        // With the device stopped, HF gets no answer and must report CONFIG_FAILURE within 15 s.
        device.stop();
        DCConfigParams hf = new DCConfigParams();
        hf.type = DCType.HF;
        hf.ssid = "home";
        DeviceCenterBiz.getInstance().startDeviceConfig(context, hf, callback);
        assertEquals("CONFIG_FAILURE", ((DCErrorCode) next(15000)).code);
    }

    @Test
    public void opple_loadsTheUsersBoundMacs_thenReportsTheNewDevice() throws Exception {
        device.vendorLink(VENDOR);
        MtopServer mtop = new MtopServer().start();
        try {
            mtop.addProduct("speakerKey", "speakerSecret");
            // The gateway stays available here, so the bound list loads and the new device's mac
            // is reported.
            AlinkNetTest.signIn("u1");
            DCOppleConfigParams p = new DCOppleConfigParams();
            p.ssid = "home";
            p.password = "opple-pw";
            p.int_ip = 0x0100007f;
            DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
            assertEquals("AA:BB:CC:00:11:22", ((Map) next(20000)).get("mac"));
            assertEquals("opple-pw", device.password);
        } finally {
            AlinkNetTest.stop(mtop);
        }
    }

    @Test
    public void paramsAreCheckedBeforeAnyStrategyRuns() throws Exception {
        DCConfigParams p = new DCConfigParams();
        p.ssid = "home";
        // No type set: rejected with this message before any strategy runs.
        DeviceCenterBiz.getInstance().startDeviceConfig(context, p, callback);
        assertEquals("type of ConfigParams is empty", ((DCErrorCode) next(1000)).msg);
        // A null mode, and then version 3, are each rejected as PARAMS_ERROR.
        DCAlibabaConfigParams a = alibaba(null, 1);
        DeviceCenterBiz.getInstance().startDeviceConfig(context, a, callback);
        assertEquals("PARAMS_ERROR", ((DCErrorCode) next(1000)).code);
        a = alibaba(DCAliMode.Broadcast, 3);
        DeviceCenterBiz.getInstance().startDeviceConfig(context, a, callback);
        assertEquals("PARAMS_ERROR", ((DCErrorCode) next(1000)).code);
        // int_ip is left at its default, which the message reports as 0.
        DCOppleConfigParams o = new DCOppleConfigParams();
        o.ssid = "home";
        DeviceCenterBiz.getInstance().startDeviceConfig(context, o, callback);
        assertEquals("int_ip =0,ip address illegal", ((DCErrorCode) next(1000)).msg);

        final List<String> prepared = new ArrayList<>();
        DCPrepareParams pp = new DCPrepareParams();
        pp.type = DCType.Alibaba;
        pp.mode = DCAliMode.SoftAP;
        pp.version = 1;
        // The result is checked right after the call with no waiting, so prepareDeviceConfig must
        // call back synchronously here; soft-AP version 1 is expected to fail with PARAMS_ERROR.
        DeviceCenterBiz.getInstance().prepareDeviceConfig(context, pp, new IPrepareCallback() {
            public void onSuccess() {
                prepared.add("ok");
            }

            public void onFailure(DCErrorCode error) {
                prepared.add(error.code);
            }
        });
        assertEquals(Collections.singletonList("PARAMS_ERROR"), prepared);
    }
}
