/*
 * Drives the speaker's music player end to end against a local AudioApiServer: the player is
 * started for a device id, and the test checks its HTTP requests (server.requests), the media
 * sources handed to Robolectric's MediaPlayer (played) and the messages it sends back (sent).
 * MusicPlaybackService must be built into service before startPlayer runs, because startPlayer
 * hands it to a new BluetoothDeviceBusiness. Cloud commands then enter through
 * receiveDeviceCommand as JSON built by command. waitFor advances the main looper's clock so
 * playback can progress, and tearDown stops the player and the server after every test.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.soundbox.bluetooth.SpeechService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AudioApiServer;
import java.io.IOException;

/** The app starts the speaker's services; cloud commands play through MusicPlaybackService. */
@RunWith(RobolectricTestRunner.class)
public class SoundboxPlayerTest {
    private AudioApiServer server;
    /**
     * Filled from the listener's callbacks, which may run on other threads, hence a copy-on-write
     * list. An entry is a raw message or carries a "status " or "token " prefix.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Holds each source the shadow media player is asked to open, in order; the tests compare
     * entries against media(...).
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private MusicPlaybackService service;
    private BluetoothDeviceBusiness business;

    @Before
    public void setUp() throws Exception {
        server = new AudioApiServer();
        // The provider is called for each data source a player opens. Every clip is reported as
        // 2000 ms long with no preparation delay, so tracks finish well within the clock time that
        // waitFor advances.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
    }

    @After
    public void tearDown() {
        // Null when a test fails before startPlayer. JUnit makes a fresh instance for each test,
        // so a business from an earlier test never shows here.
        if (business != null) {
            business.stopALinkPlayer();
        }
        server.stop();
    }

    /** What ALinkManager.startALinkPlayer does, with the A-Link messages kept here. */
    private void startPlayer(String uuid) {
        // service must already hold the built MusicPlaybackService, or the setter below receives
        // null.
        business = new BluetoothDeviceBusiness();
        business.setOnALinkEventListener(new BluetoothDeviceBusiness.onALinkStatusEventListener() {
            public void onTTSUrlReceive() { }
            // The assertions match these recorded formats; for example, a token callback of
            // (3600000, "asr-1") is stored as "token 3600000 asr-1".
            public void sendMsg(String msg) { sent.add(msg); }
            public void onDeviceStatusInfo(String data) { sent.add("status " + data); }
            public void onReceivedToken(int expiresIn, String token) { sent.add("token " + expiresIn + " " + token); }
        });
        Application app = RuntimeEnvironment.getApplication();
        business.setAudioManager((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        business.setMusicPlaybackService(service);
        business.startALinkPlayer(uuid);
    }

    private void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds, each moving the looper 100 ms and sleeping 20 ms of real time.
        // That gives about 10 s of media time and 2 s of wall time before the condition is
        // asserted, with what as the failure message.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // media time runs on the clock the main looper moves
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static DataSource media(String name) {
        // The URL must match exactly what the player receives, because the assertions compare with
        // DataSource equality.
        return DataSource.toDataSource(AudioApiServer.HOST + "/device/audio/media/" + name + ".mp3");
    }

    /**
     * Builds the shape that receiveDeviceCommand parses: command("PlayControl", "3") gives params
     * holding attrSet ["PlayControl"] and PlayControl {"value": "3"}.
     */
    private static String command(String attr, Object value) {
        JSONObject p = new JSONObject();
        p.put("attrSet", new String[]{attr});
        JSONObject v = new JSONObject();
        v.put("value", value);
        p.put(attr, v);
        JSONObject o = new JSONObject();
        o.put("params", p);
        return o.toJSONString();
    }

    @Test
    public void appStartsServicesAndTheCloudPlayerPlaysChannelsAndCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // Drains the service starts the application requested while Robolectric created it.
        // Robolectric records these without running the services, so both services are built by
        // hand below.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(SpeechService.class.getName()));
        assertTrue(started.contains(MusicPlaybackService.class.getName()));
        Robolectric.buildService(SpeechService.class).create().startCommand(0, 1);
        service = Robolectric.buildService(MusicPlaybackService.class).create().startCommand(0, 1).get();

        startPlayer("dev-1");
        // boot: channel list, then the subscription channel's first item, TTS before the music
        assertTrue(server.requests.get(0).startsWith("/device/audio/getChannel?uuid=dev-1"));
        // The second request asks for item 0 of channel 11 with playType 1, the boot load for a
        // device with no saved play parameters.
        assertTrue(server.requests.get(1), server.requests.get(1).contains("channelId=11&itemId=0&playType=1"));
        waitFor("tts then music", () -> played.size() >= 2);
        assertEquals(media("tts-1101"), played.get(0));
        assertEquals(media("1101"), played.get(1));
        // the cloud hears "playing" with the item, its play URL kept back
        JSONObject status = JSONObject.parseObject(sent.stream().filter(m -> m.contains("PlayStatus")).findFirst().get());
        assertEquals(0, status.getJSONObject("PlayStatus").getIntValue("value"));
        assertEquals(1101, status.getJSONObject("RunningAudioInfo").getJSONObject("value").getIntValue("id"));
        assertEquals("", status.getJSONObject("RunningAudioInfo").getJSONObject("value").getString("playUrl"));

        // channel switch from the cloud, then next track
        business.receiveDeviceCommand(command("SwitchChannel", "12"));
        waitFor("channel 12", () -> played.contains(media("1201")));
        // PlayControl 3 is expected to produce a request on channel 12 with playType=4.
        business.receiveDeviceCommand(command("PlayControl", "3"));
        waitFor("next asked for", () -> server.requests.stream().anyMatch(r -> r.contains("channelId=12") && r.contains("playType=4")));
        // TTS speak and the ASR token
        business.receiveDeviceCommand(command("TTS_Speak", "https://iot.aliyun.com/device/audio/media/say.mp3"));
        waitFor("tts speak", () -> played.contains(media("say")));
        JSONObject token = new JSONObject();
        token.put("token", "asr-1");
        token.put("expire", 3700);
        business.receiveDeviceCommand(command("AsrAuthToken", token));
        // The listener is expected to receive 3600000 for the expire value of 3700 sent here.
        assertTrue(sent.toString(), sent.contains("token 3600000 asr-1"));
    }

    @Test
    public void unknownSavedChannelFallsBackToTheMusicChannel() throws Exception {
        service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        // The saved play parameters name a channel the server doesn't know. The player is
        // therefore expected to ask for channel 99 first and then for item 0 of channel 12.
        MusicSharedPreference.setMusicPlayParams("dev-2", "{\"channelId\":99,\"itemId\":5}");
        startPlayer("dev-2");
        assertTrue(server.requests.get(1).contains("channelId=99"));
        assertTrue(server.requests.get(2), server.requests.get(2).contains("channelId=12&itemId=0&playType=1"));
        waitFor("music channel", () -> played.contains(media("1201")));
        // destroyed while playing: the player is released, not left behind with the task's thread
        MediaPlayer music = (MediaPlayer) field(field(service, "mMediaPlayerController"), "mMusicPlayer");
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aTtsClipThatCannotBeOpenedStillLeadsToTheMusic() throws Exception {
        // Opening the TTS clip throws IOException. The test passes only if the player still moves
        // on to track 1101.
        ShadowMediaPlayer.addException(media("tts-1101"), new IOException("unreadable"));
        service = Robolectric.buildService(MusicPlaybackService.class).create().startCommand(0, 1).get();
        startPlayer("dev-3");
        waitFor("music after the failed clip", () -> played.contains(media("1101")));
    }
}
