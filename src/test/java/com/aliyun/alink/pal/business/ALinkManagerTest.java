package com.aliyun.alink.pal.business;

import android.content.Context;
import android.media.AudioManager;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

/** J26: the phone as an Alink speaker (ALinkManager) against the MTOP/Alink cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ALinkManagerTest {
    private MtopServer server;
    private Context context;
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MtopServer().start(0);
        server.addProduct(AlinkNetTest.KEY, AlinkNetTest.SECRET);
        server.pointSdk(context);
        DeviceLinkBusiness.uuid = null;
        AlinkNetTest.signIn("owner");
    }

    @After
    public void tearDown() throws Exception {
        ALinkManager.getInstance().stopALink();
        await(() -> ALinkManager.getInstance().getUUID() == null);
        AlinkNetTest.stop(server);
    }

    private AlinkParams params() {
        AlinkParams params = new AlinkParams();
        params.context = context;
        params.alinkKey = AlinkNetTest.KEY;
        params.alinkSecret = AlinkNetTest.SECRET;
        params.devModel = "SPEAKER_PHONE";
        params.devName = "phone";
        params.sn = "SN-9";
        params.mac = "02:00:00:00:00:09";
        return params;
    }

    private String startAsSpeaker() throws Exception {
        ALinkManager manager = ALinkManager.getInstance();
        manager.setAudioManager((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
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
        manager.startALink(params());
        return await(manager::getUUID);
    }

    @Test
    public void startsAsSpeakerBindsToTheUserAndFollowsCloudCommands() throws Exception {
        String uuid = startAsSpeaker();
        assertTrue(ALinkManager.getInstance().isALinkStart());
        // on login the device checks the user's devices and binds itself
        await(() -> server.boundDevices("owner").contains(uuid));
        // the player start asks for an ASR token through the device channel
        await(() -> String.valueOf(server.lastDeviceData(uuid)).contains("GetAsrAuthToken"));

        // a cloud volume command: the stream volume follows (50 / 6.67 rounds to 7) and the new state is reported
        server.wsf().push("devService.push", json("{\"method\":\"setDeviceStatus\",\"params\":{\"attrSet\":[\"SoundVolume\"],\"SoundVolume\":{\"value\":\"50\"}}}"), 5000);
        await(() -> String.valueOf(server.lastDeviceData(uuid)).contains("\"SoundVolume\":{"));
        assertTrue(server.lastDeviceData(uuid).contains("\"value\":\"50\""));
        assertEquals(7, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // the app's quick play (as CloudFragment calls it) makes the cloud command this speaker
        server.addItem("11", "5", "song", "http://127.0.0.1/song.mp3");
        String page = gateway("mtop.openalink.pal.channeldetaillist.get", "uuid", uuid, "from", "0", "size", "6");
        assertTrue(page, page.startsWith("ok {\"datas\":[{") && page.contains("\"id\":\"11\"") && page.contains("\"collectionId\":\"5\""));
        assertEquals("ok null", gateway("mtop.openalink.pal.quick.play", "uuid", uuid, "itemId", "11", "collectionId", "5"));
        await(() -> commands.stream().anyMatch(c -> c.contains("SwitchAudio")));

        // data the app uploads goes to the cloud as postDeviceData
        ALinkManager.getInstance().sendALinkMsg("{\"PlayStatus\":{\"value\":\"1\"}}");
        await(() -> "{\"PlayStatus\":{\"value\":\"1\"}}".equals(server.lastDeviceData(uuid)));

        ALinkManager.getInstance().unBindDevice(uuid);
        await(() -> !server.boundDevices("owner").contains(uuid));

        ALinkManager.getInstance().stopALink();
        await(() -> ALinkManager.getInstance().getUUID() == null);
        await(() -> !server.isOnline(uuid));
        assertFalse(ALinkManager.getInstance().isALinkStart());
    }

    @Test
    public void unregisterRemovesTheDeviceAndARestartGetsANewOne() throws Exception {
        String uuid = startAsSpeaker();
        // a second start while running is ignored
        ALinkManager.getInstance().startALink(params());
        ALinkManager.getInstance().unRegisterALink();
        await(() -> !server.isRegistered(uuid));
        ALinkManager.getInstance().stopALink();
        await(() -> ALinkManager.getInstance().getUUID() == null);

        String again = startAsSpeaker();
        assertFalse(uuid.equals(again));
        assertTrue(server.isRegistered(again));
    }

    private static byte[] json(String command) {
        return com.alibaba.fastjson.JSON.toJSONString(command).getBytes(StandardCharsets.UTF_8);
    }
}
