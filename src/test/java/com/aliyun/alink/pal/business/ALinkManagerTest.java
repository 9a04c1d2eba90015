/*
 * Exercises ALinkManager's device link against a local MtopServer, with the link started by a BLE
 * connection from MainActivity. setUp registers the app's product key, clears the static device
 * uuid and signs in the user owner. tearDown stops the link and waits for its uuid to clear before
 * the server goes down. The first test follows the link through start, binding, a cloud volume
 * push, a quick-play command, an upload, unbinding and stop. The second shows that after
 * unregistering and a BLE disconnect, reconnecting registers a fresh device id.
 */
package com.aliyun.alink.pal.business;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.media.AudioManager;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.quavidex.btota.BleTest;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.activity.StartupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MtopServer;

import static com.aliyun.alink.AlinkNetTest.await;
import static com.aliyun.alink.AlinkNetTest.gateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connected speaker's Alink link (ALinkManager, started by MainActivity) against the MTOP/Alink cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ALinkManagerTest {
    private MtopServer server;
    private Context context;
    /**
     * Holds the commands the link hands to the listener. A CopyOnWriteArrayList lets commands be
     * added while await's predicates stream over the list.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MtopServer().start();
        server.addProduct(MainActivity.ALINK_PRODUCT_KEY, MainActivity.ALINK_PRODUCT_SECRET);
        // Cleared before each test so no device id carries over between tests in this static
        // field.
        DeviceLinkBusiness.uuid = null;
        AlinkNetTest.signIn("owner");
    }

    @After
    public void tearDown() throws Exception {
        ALinkManager.getInstance().stopALink();
        // Waiting for the uuid to clear ensures the link has stopped before the server it talks to
        // is stopped.
        await(() -> ALinkManager.getInstance().getUUID() == null);
        AlinkNetTest.stop(server);
    }

    /** The speaker connected over BLE from the main screen, whose connection starts the app's link to it. */
    private BluetoothGatt connectSpeaker() throws Exception {
        ALinkManager manager = ALinkManager.getInstance();
        // Set before MainActivity is built, so commands arriving as soon as the link starts are
        // recorded.
        manager.setALinkEventListener(new ALinkManager.onALinkEventListener() {
            public void onNativeCallback(String command) {
                commands.add(command);
            }

            public void onStopALinkEnd() {
            }

            public void onStartALinkEnd() {
            }

            public void setBackData(String data) {
            }
        });
        // The BLE service is hosted before MainActivity is set up. BleTest then connects the
        // speaker and returns its GATT, so a test can later simulate a disconnect.
        StartupTest.hostBleService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return BleTest.connectSpeaker(main);
    }

    @Test
    public void startsAsSpeakerBindsToTheUserAndFollowsCloudCommands() throws Exception {
        connectSpeaker();
        // Waits until the link reports a uuid and keeps it for every later server-side check.
        String uuid = await(ALinkManager.getInstance()::getUUID);
        assertTrue(ALinkManager.getInstance().isALinkStart());
        // on login the device checks the user's devices and binds itself
        await(() -> server.boundDevices("owner").contains(uuid));
        // the player start asks for an ASR token through the device channel
        await(() -> String.valueOf(server.lastDeviceData(uuid)).contains("GetAsrAuthToken"));

        // a cloud volume command: the stream volume follows (50 / 6.67 rounds to 7) and the new state is reported
        server.wsf().push("devService.push", json("{\"method\":\"setDeviceStatus\",\"params\":{\"attrSet\":[\"SoundVolume\"],\"SoundVolume\":{\"value\":\"50\"}}}"), 5000);
        // The reported state is matched first by its SoundVolume object, then by the value it
        // carries.
        await(() -> String.valueOf(server.lastDeviceData(uuid)).contains("\"SoundVolume\":{"));
        assertTrue(server.lastDeviceData(uuid).contains("\"value\":\"50\""));
        assertEquals(7, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // the app's quick play (as CloudFragment calls it) makes the cloud command this speaker
        server.addItem("11", "5", "song", "http://127.0.0.1/song.mp3");
        // The channel list is read first to confirm that item 11 of collection 5 is listed for
        // this device before quick play asks for it.
        String page = gateway("mtop.openalink.pal.channeldetaillist.get", "uuid", uuid, "from", "0", "size", "6");
        assertTrue(page, page.startsWith("ok {\"datas\":[{") && page.contains("\"id\":\"11\"") && page.contains("\"collectionId\":\"5\""));
        // Quick play itself answers with no data. Its effect is the SwitchAudio command pushed to
        // the device and seen by the listener.
        assertEquals("ok null", gateway("mtop.openalink.pal.quick.play", "uuid", uuid, "itemId", "11", "collectionId", "5"));
        await(() -> commands.stream().anyMatch(c -> c.contains("SwitchAudio")));

        // data the app uploads goes to the cloud as postDeviceData
        ALinkManager.getInstance().sendALinkMsg("{\"PlayStatus\":{\"value\":\"1\"}}");
        // The uploaded string must reach the server unchanged as the device's last data.
        await(() -> "{\"PlayStatus\":{\"value\":\"1\"}}".equals(server.lastDeviceData(uuid)));

        ALinkManager.getInstance().unBindDevice(uuid);
        await(() -> !server.boundDevices("owner").contains(uuid));

        // Stopping clears the uuid and takes the device offline on the server.
        ALinkManager.getInstance().stopALink();
        await(() -> ALinkManager.getInstance().getUUID() == null);
        await(() -> !server.isOnline(uuid));
        assertFalse(ALinkManager.getInstance().isALinkStart());
    }

    @Test
    public void unregisterRemovesTheDeviceAndARestartGetsANewOne() throws Exception {
        BluetoothGatt gatt = connectSpeaker();
        String uuid = await(ALinkManager.getInstance()::getUUID);
        // Unregistering is confirmed on the server side before the speaker disconnects.
        ALinkManager.getInstance().unRegisterALink();
        await(() -> !server.isRegistered(uuid));
        // the speaker goes away: its link stops
        shadowOf(gatt).notifyDisconnection(BleTest.MAC);
        await(() -> ALinkManager.getInstance().getUUID() == null);
        assertFalse(ALinkManager.getInstance().isALinkStart());

        // Reconnecting the same speaker in the same activity starts the link again. It must come
        // up with a different uuid, and the server must have that uuid registered.
        BleTest.connectSpeaker(main);
        String again = await(ALinkManager.getInstance()::getUUID);
        assertFalse(uuid.equals(again));
        assertTrue(server.isRegistered(again));
    }

    /**
     * Wraps the command as a JSON string literal, with quotes and escapes included, and encodes it
     * as UTF-8. For example, {"a":1} becomes "{\"a\":1}". The push therefore carries a string, not
     * a JSON object.
     */
    private static byte[] json(String command) {
        return com.alibaba.fastjson.JSON.toJSONString(command).getBytes(StandardCharsets.UTF_8);
    }
}
