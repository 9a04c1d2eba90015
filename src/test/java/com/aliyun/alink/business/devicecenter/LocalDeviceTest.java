/*
 * Tests mDNS discovery through LocalDeviceBusiness and binding through DeviceCenterBiz.authDevice.
 * The phone's Wi-Fi address is set to loopback so discovery binds where the DeviceServer
 * announces. A listener turns found and ready events into strings in a queue, which next() reads
 * with a 30 s limit. Binding results come back through auth(), which idles the main looper while
 * polling. setUp clears the known devices before adding the listener, and tearDown removes it and
 * stops the servers.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.DeviceServer;
import standin.MtopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LAN discovery over mDNS (LocalDeviceBusiness) and local binding (DeviceCenterBiz.authDevice). */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceTest {
    /**
     * Events as "found <mac> <model>" or "ready <mac> <ip>:<port>", in arrival order.
     */
    final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    final DeviceChangeListener listener = new DeviceChangeListener() {
        public void onDeviceFound(DeviceInfo info) {
            heard.add("found " + info.mac + " " + info.model);
        }

        public void onDeviceReadyForAuth(DeviceInfo info) {   // code 2: a 1.1 device ready for auth
            heard.add("ready " + info.mac + " " + info.ip + ":" + info.port);
        }
    };
    Context context;
    DeviceServer device;
    MtopServer mtop;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();   // the phone's Wi-Fi address: mDNS binds to it
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        device = new DeviceServer("M1", "AA:BB:CC:00:11:22", "SN01");
        LocalDeviceBusiness.getInstance().clearDevices();
        LocalDeviceBusiness.getInstance().addListener(listener, false);
    }

    @After
    public void tearDown() {
        LocalDeviceBusiness.getInstance().removeListener(listener);
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        device.stop();
        if (mtop != null) AlinkNetTest.stop(mtop);
    }

    String next() throws Exception {
        String s = heard.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing discovered", s);
        return s;
    }

    @Test
    public void discovers_1_0_device_fromItsInfoRecord() throws Exception {
        // A 1.0 announcement produces a found event, and the device is then kept under its mac
        // with its model.
        device.announce("1.0", 0);
        // Restarting discovery starts a new search that sees the announcement just made.
        LocalDeviceBusiness.getInstance().restartDiscovery(context);
        assertEquals("found AA:BB:CC:00:11:22 M1", next());
        assertEquals("M1", LocalDeviceBusiness.getInstance().getDevice("AA:BB:CC:00:11:22").model);
    }

    @Test
    public void authDevice_bindsTheRegisteredDevice_toTheSignedInUser_alreadyBoundIsSuccess_unknownUuidItsError() throws Exception {
        int port = DeviceCenterTest.freePort();
        mtop = new MtopServer().start();
        mtop.addProduct("speakerKey", "speakerSecret");
        // Registers the device with the gateway and gives it the uuid returned, which it later
        // hands over during auth.
        device.uuid = mtop.registerDevice("speakerKey", JSON.parseObject("{\"model\":\"M1\",\"sn\":\"SN01\",\"mac\":\"AA:BB:CC:00:11:22\"}"));
        // Announcing 1.1 with the auth port produces the ready event carrying ip:port.
        device.announce("1.1", port).auth(port);
        LocalDeviceBusiness.getInstance().restartDiscovery(context);
        assertEquals("ready AA:BB:CC:00:11:22 127.0.0.1:" + port, next());
        // The user signs in after discovery; only the bind step below needs a user.
        AlinkNetTest.signIn("u1");

        // uuid from the device, the binding auth token from the cloud, handed to the device; it reports bound
        assertEquals(device.uuid, auth());
        assertNotNull(device.authToken);
        // The user's device list on the gateway now holds the uuid, so the binding reached the
        // cloud.
        assertTrue(AlinkNetTest.gateway("mtop.openalink.app.core.devices.getbyuser").contains("\"uuid\":\"" + device.uuid + "\""));
        // already bound (the cloud's 3086): success at once, no new token for the device; the
        // finished session does not block a new one
        String token = device.authToken;
        assertEquals(device.uuid, auth());
        assertEquals(token, device.authToken);
        // a uuid the cloud never gave: the gateway's code comes back as the auth error
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        // Configuration is stopped and the device now reports a uuid the gateway never issued.
        device.uuid = "SN01";
        assertEquals(MtopServer.NOT_FOUND, ((DCErrorCode) auth()).code);
    }

    @Test
    public void authDevice_ofADeviceNotFoundOnTheLan_isAParamsError() throws Exception {
        // No discovery ran in this test, so the mac is unknown to LocalDeviceBusiness.
        assertEquals("PARAMS_ERROR", ((DCErrorCode) auth()).code);
    }

    /** DeviceCenterBiz.authDevice as the app calls it; the uuid on success, else the DCErrorCode. */
    Object auth() throws Exception {
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        DeviceCenterBiz.getInstance().authDevice("AA:BB:CC:00:11:22", "user-token", new IDeviceAuthListener() {
            public void onSuccess(String uuid) {
                result.add(uuid);
            }

            public void onFailure(DCErrorCode error) {
                result.add(error);
            }
        });
        Object r = null;
        // Waits up to 300 × 50 ms = 15 s, idling the main looper so UI-thread callbacks can run;
        // on timeout it returns null, and the caller's assertion fails.
        for (int i = 0; i < 300 && r == null; i++) {
            ShadowLooper.idleMainLooper();
            r = result.poll(50, TimeUnit.MILLISECONDS);
        }
        return r;
    }
}
