/*
 * Drives SpeechManager in phone-microphone mode against a local SpeechGatewayServer. setUp starts
 * the gateway, makes every MediaPlayer clip short and queues a loud tone for the recognizer. The
 * test checks four things: listening starts, a stream with data reaches the gateway, stopSpeech
 * ends listening, and a second operaSpeech press ends listening too. tearDown destroys the
 * singleton's speech session before it stops the gateway.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.aliyun.alink.page.soundbox.bluetooth.SpeechService;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.taobao.speech.asr.MRecognizerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.SpeechGatewayServer;

/** SpeechManager listens through the phone's microphone and streams to the speech gateway. */
@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {
    private SpeechGatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new SpeechGatewayServer();
        // Every media source reports a 300 ms duration and no preparation delay, so any clip the
        // code plays completes quickly under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MRecognizerTest.hearLoudTone();
    }

    @After
    public void tearDown() throws Exception {
        SpeechManager.getInstance().destroySpeech();
        gateway.stop();
    }

    /**
     * Polls up to 500 times. Each round advances the main looper by 20 ms of shadow time and
     * sleeps 20 ms of real time, so both main-thread callbacks and background threads make
     * progress. After about 10 s it fails with the given message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static boolean broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void phoneMicrophoneSpeechIsStreamedAndTheFinalAnswerEndsListening() throws Exception {
        // The service is created and started, with flags 0 and start id 1, before the
        // SpeechManager singleton is used.
        Robolectric.buildService(SpeechService.class).create().startCommand(0, 1);
        SpeechManager speech = SpeechManager.getInstance();
        speech.switchRecModeType(SpeechManager.REC_MODE_PHONE);
        assertTrue(speech.isStartRecognize());
        assertTrue(broadcast(Constants.ACTION_ANIM_START));
        // after the start cue the recognizer opens the stream
        waitFor("stream opened", () -> !gateway.texts.isEmpty());
        // Leaves 800 ms of real time for audio to be streamed. The check below that the first
        // stream's count is above zero depends on it.
        Thread.sleep(800);
        speech.stopSpeech();
        waitFor("listening ended", () -> !speech.isStartRecognize());
        // Exactly one stream was opened for the whole session.
        assertEquals(1, gateway.streams.size());
        assertTrue(gateway.streams.get(0) > 0);
        assertTrue(broadcast(Constants.ACTION_ANIM_STOP));
        // a second press while idle starts listening again (speak key of the speaker)
        speech.operaSpeech();
        assertTrue(speech.isStartRecognize());
        speech.operaSpeech();
        waitFor("second press ends it", () -> !speech.isStartRecognize());
        assertFalse(speech.isStartRecognize());
    }
}
