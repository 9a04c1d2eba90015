package com.quavidex.tuling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.service.PlayService;
import com.quavidex.tuling.activity.TulingMainActivity;
import com.quavidex.tuling.fragment.MyFragment;
import com.quavidex.tuling.music.OnlineMediaManager;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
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

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import standin.TulingServer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The Tuling page, binding, MQTT push, chat replies and their music commands. */
@RunWith(RobolectricTestRunner.class)
public class TulingAssistantTest {
    /**
     * Android ID given to ARSUtil; it shows up as the page URL's uid, in the server's bound set,
     * in the MQTT client id "app_" + DEVICE and in the push topic.
     */
    private static final String DEVICE = "ai00dev1";
    private TulingServer tuling;
    private Server broker;
    /**
     * Written by the media info provider and polled by waitFor conditions; copy-on-write lets the
     * polls iterate while entries are appended.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Records each request as a string that starts with its path, and keeps the set of bound
        // device ids read by the waits.
        tuling = new TulingServer(80);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "10883");
        p.setProperty("websocket_port", "disabled");
        // Anonymous access lets both the app's client and the test pusher connect without
        // credentials.
        p.setProperty("allow_anonymous", "true");
        // Without persistence no retained message or session outlives this broker instance.
        p.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(p);
        // Each source handed to a shadow MediaPlayer is logged and reported as a 1000 ms track
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Application app = RuntimeEnvironment.getApplication();
        // Binding to MqttService yields the binder of a service instance built here, so the Paho
        // Android client has a running service to talk to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Drops the binding handler before disconnecting, then the broker stops once no client
        // depends on it.
        ARSUtil.getInstatnce(RuntimeEnvironment.getApplication()).clearBindDeviceHandler();
        MqttClientManager.getInstance().disconnect();
        broker.stopServer();
        // the app-wide MQTT client is bound to this test's MqttService: later tests need a new one
        try {
            // The singleton field is nulled so the next getInstance builds a client bound to the
            // next test's service.
            java.lang.reflect.Field f = MqttClientManager.class.getDeclaredField("mMqttManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        tuling.stop();
    }

    /**
     * Default step of 10 ms of looper time per round.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(what, 10, done);
    }

    /** Idles the main looper, moving its clock by step ms every 20 ms, until done. */
    private static void waitFor(String what, int step, BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds: 300 × 20 ms is about 6 s of real time, and with step 10 the looper
        // clock moves about 3 s.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, and the label names which stage timed
        // out.
        assertTrue(what, done.getAsBoolean());
    }

    private boolean asked(String path) {
        // Prefix match: a request such as "/v2/iot/audio {\"apiKey\"..." also matches a prefix
        // that includes the start of its body.
        return tuling.requests.stream().anyMatch(r -> r.startsWith(path));
    }

    private static DataSource media(String name) {
        // Builds the source expected in played, e.g. "rain-song" gives TulingServer.OSS +
        // "/media/rain-song.mp3"; it is compared by equality.
        return DataSource.toDataSource(TulingServer.OSS + "/media/" + name + ".mp3");
    }

    @Test
    public void pageBindingPushAndChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PlayService.class).create();
        // Set before the page is built; the URL checked below carries this id.
        ARSUtil.getInstatnce(app).setANDROID_ID(DEVICE);
        Robolectric.buildActivity(TulingMainActivity.class).setup();

        // the page: the Tuling web page of this device
        waitFor("page", () -> MyFragment.getInstance() != null);
        // The page fragment is a singleton that only exists once the activity has set it up.
        WebView web = MyFragment.getInstance().getWebView();
        assertEquals("http://iot-ai.tuling123.com/jump/app/source?apiKey=YOUR_TULING_API_KEY&uid=" + DEVICE + "&client=android",
                shadowOf(web).getLastLoadedUrl());

        // binding: not bound, so bound now, and the page is told to reload
        waitFor("bound", () -> tuling.bound.contains(DEVICE));
        // After binding, the app announces the reload with an "action.replacefragment" broadcast.
        waitFor("reload", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.replacefragment".equals(i.getAction())));

        // MQTT: topic fetched, client connected; a pushed track (kept by the broker until the
        // subscription lands) plays
        // (the looper clock moves slower than real time: MQTT keep-alive reads the same clock)
        waitFor("subscribed", () -> broker.listConnectedClients().stream().anyMatch(c -> c.getClientID().equals("app_" + DEVICE)));
        // A second client posing as the cloud publishes to the device's topic.
        MqttClient pusher = new MqttClient("tcp://127.0.0.1:10883", "tuling-cloud", new MemoryPersistence());
        pusher.connect();
        // Type 1 message with operate 1 and the track url, sent at QoS 1 with the retained flag
        // set.
        pusher.publish("tuling/device/" + DEVICE, ("{\"type\":1,\"message\":{\"mediaId\":7,\"arg\":\"Rain Song\",\"operate\":1,\"url\":\""
                + TulingServer.OSS + "/media/rain-song.mp3\"}}").getBytes("UTF-8"), 1, true);
        pusher.disconnect();
        // The track counts as played once the MediaPlayer is given its URL.
        waitFor("pushed track", () -> played.contains(media("rain-song")));
        waitFor("status reported", () -> asked("/iot/status/notify"));

        // chat: a question by text, answered by the rule table, spoken and kept in the history
        ARSUtil.getInstatnce(app).startTexts("my name is Ada", 0);
        // Null check first, because the reply text stays unset until the answer arrives.
        waitFor("reply spoken", () -> CSmartApplication.getInstance().getTts_text() != null
                && CSmartApplication.getInstance().getTts_text().equals("你好，Ada"));
        // a music command: next, fetched from the audio list
        ARSUtil.getInstatnce(app).startTexts("next", 0);
        // Both conditions are needed: the audio list was requested, and the current track became
        // the one the server lists next.
        waitFor("next track", () -> asked("/v2/iot/audio {\"apiKey\"") && OnlineMediaManager.getInstance().getCurMusicUrl() != null
                && OnlineMediaManager.getInstance().getCurMusicUrl().endsWith("little-star.mp3"));
    }

    @Test
    public void bindsOnAWifiOnlyDevice() throws Exception {
        // Runs after the same setUp, so a fresh broker and server are up.
        ARSUtil ars = ARSUtil.getInstatnce(RuntimeEnvironment.getApplication());
        // ARSUtil keeps the connectivity manager of the run that made it
        ConnectivityManager cm = ReflectionHelpers.getField(ars, "mConnectivityManager");
        // Originals are kept so finally can restore them; ARSUtil keeps this manager beyond the
        // test.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        try {
            // A null entry means no mobile network is reported at all.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
            // Wi-Fi is reported as available and connected.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ars.setANDROID_ID(DEVICE);
            Robolectric.buildActivity(TulingMainActivity.class).setup();
            waitFor("bound", () -> tuling.bound.contains(DEVICE));
        } finally {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        }
    }
}
