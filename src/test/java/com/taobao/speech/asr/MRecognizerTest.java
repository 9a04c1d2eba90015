/*
 * Drives MRecognizer against a local speech gateway server inside Robolectric. setUp registers app
 * key and secret, builds RecParams whose listeners turn each callback into a "kind payload" line
 * in a blocking queue, and points the recognizer at the gateway host. Each test then makes gateway
 * calls or streams microphone audio and reads the answers through next(). It then compares what
 * the server received, its text messages and stream sizes, with the expected signed JSON. tearDown
 * releases the recognizer and stops the server after every test.
 */
package com.taobao.speech.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.speech.asr.internal.common.Config;
import com.taobao.speech.asr.internal.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SpeechGatewayServer;

/** MRecognizer's gateway calls and speech stream against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class MRecognizerTest {
    private SpeechGatewayServer server;
    /**
     * A thread-safe queue, so callbacks can add events from any thread while next() polls it.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private MRecognizer recognizer;

    @Before
    public void setUp() throws Exception {
        server = new SpeechGatewayServer();
        // key1 and sec1 are the app key and secret that every expected sign string below contains.
        MRecognizer.configure(RuntimeEnvironment.getApplication(), "tb", new String[]{"key1"}, new String[]{"sec1"});
        RecParams params = new RecParams();
        params.mContext = RuntimeEnvironment.getApplication();
        params.mUUID = "uuid1";
        params.mToken = "tok1";
        // mUUID and mToken feed the uuid and token or asr_token fields of the expected sign
        // strings.
        params.mType = MRecognizer.TYPE_DEV;
        params.mRecEventListener = new RecEventListener() {
            public void onProductInfo(String s) { events.add("product " + s); }
            public void onMusicInfo(String s) { events.add("music " + s); }
            public void onBindInfo(String s) { events.add("bind " + s); }
            public void onTTSResult(String s) { events.add("tts " + s); }
        };
        params.mRecognizeListener = new RecognizeListener() {
            @Override
            public void onRecognizingResult(int type, RecognizedResult result) {
                // A null result is still recorded, as "result <type> null"; otherwise the line
                // holds type, finish flag and text, e.g. "result 0 1 play some music".
                events.add("result " + type + " " + (result == null ? null : result.finish + " " + result.recognizedString));
            }

            @Override
            public void onServiceStatChanged(boolean statOK, boolean busy) {
            }
        };
        recognizer = MRecognizer.newInstance(params);
        // the gateway's address as the app's SpeechManager sets it
        recognizer.setHost("speech.example:443/websocket");
    }

    @After
    public void tearDown() throws Exception {
        recognizer.release();
        server.stop();
    }

    /**
     * Polls up to 300 times at 100 ms, idling the main looper before each poll so callbacks posted
     * there get to run; after about 30 seconds without an event it returns null, and the caller's
     * assertion then fails.
     */
    private String next() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            String e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null) {
                // each gateway call closes "the" socket field after its answer: let it, before the
                // next call puts a new socket there
                Thread.sleep(300);
                return e;
            }
        }
        return null;
    }

    @Test
    public void gatewayCallsAreSignedAndAnswered() throws Exception {
        recognizer.getTTSResult("hello", "ctx");
        String tts = next();
        // substring(4) drops the "tts " prefix, leaving the JSON answer.
        assertTrue(tts, tts.startsWith("tts ") && new JSONObject(tts.substring(4)).getString("tts_url").endsWith(".mp3"));
        JSONObject sent = new JSONObject(server.texts.get(0));
        assertEquals("getTts?text=hello", sent.getString("gw_service"));
        // Rebuilds the sign from the request as sent, with its own time and nonce. The command is
        // getTts without its query, and key, secret, uuid and token come from setUp.
        String sign = "version=" + Config.VERSION_2_0 + "&app_key=key1&app_secret=sec1&uuid=uuid1&time=" + sent.getLong("time")
                + "&nonce=" + sent.getLong("nonce") + "&gw_command=getTts&token=tok1";
        assertEquals(HttpUtils.getMD5(sign), sent.getString("sign"));

        // Marks dev9 as bound on the server before the call, so the bind answer for dev9 reports
        // true.
        server.bind("dev9");
        recognizer.getBindInfo("dev9");
        // substring(5) drops the "bind " prefix.
        JSONObject bind = new JSONObject(next().substring(5));
        assertEquals("dev9", bind.getString("uuid"));
        assertTrue(bind.getBoolean("bind"));
        recognizer.requestSong(4, 12, 1203, 7);
        assertTrue(next().startsWith("music "));
        // Index 2 is the third request after tts and bind. requestSong's 4, 12 and 1203 reach the
        // query as playType=4, channelId=12 and itemId=1203, in that order; the last argument, 7,
        // is not part of this check.
        assertTrue(server.texts.get(2).contains("channelId=12&itemId=1203&playType=4"));
        // the purchase stays a purchase: the stand-in answers unpaid
        recognizer.getProductDetail("seq5");
        // substring(8) drops the "product " prefix.
        assertFalse(new JSONObject(next().substring(8)).getBoolean("paid"));
    }

    @Test
    public void gatewayCallsNeedAHost() throws Exception {
        RecParams params = new RecParams();
        params.mContext = RuntimeEnvironment.getApplication();
        params.mRecEventListener = new RecEventListener() {
            public void onProductInfo(String s) { events.add(s); }
            public void onMusicInfo(String s) { events.add(s); }
            public void onBindInfo(String s) { events.add(s); }
            public void onTTSResult(String s) { events.add(s); }
        };
        MRecognizer noHost = MRecognizer.newInstance(params);
        noHost.getTTSResult("x", "");
        noHost.getBindInfo("u");
        // A fixed wait, since there is no event to wait for; a late request or callback would
        // still show up in the checks below.
        Thread.sleep(300);
        assertEquals(0, server.texts.size());
        assertEquals(null, events.poll());
    }

    /** The microphone hears a loud tone, in real time. */
    public static void hearLoudTone() {
        // Each read fills the buffer with alternating +8000 and -8000 samples and sleeps size/16
        // ms. At 16 samples per millisecond, a read of 1600 samples takes 100 ms.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? 8000 : -8000);
                }
                SystemClock.sleep(size / 16);
                return size;
            }
        });
    }

    @Test
    public void speechStreamsToTheGatewayAndEndsWithTheFinalAnswer() throws Exception {
        hearLoudTone();
        // The server answers the next stream with this text as its result.
        server.nextUtterance("play some music", "");
        assertTrue(recognizer.start());
        assertFalse("a second start is refused", recognizer.start());
        // Streams about 1.5 s of tone before stopping.
        Thread.sleep(1500);
        recognizer.stop();
        String result = null;
        // Reads up to five events, skipping any that is not a recognizing result.
        for (int i = 0; i < 5 && (result == null || !result.startsWith("result")); i++) {
            result = next();
        }
        assertEquals("result 0 1 play some music", result);
        // streams.get(0) measures what the first stream delivered; after about 1.5 s of tone it
        // must exceed 16000.
        assertTrue(server.streams.get(0) > 16000);
        JSONObject header = new JSONObject(server.texts.get(0));
        // The stream header is the first text message and carries version 3.0, where the gateway
        // calls above sign with 2.0.
        assertEquals(Config.VERSION_3_0, header.getString("version"));
        // a device stream is signed with the app secret and the ASR token, neither of which is sent
        assertEquals(HttpUtils.getMD5("version=" + Config.VERSION_3_0 + "&app_key=key1&app_secret=sec1&uuid=uuid1&format=opus&time="
                + header.getLong("time") + "&nonce=" + header.getLong("nonce") + "&asr_token=tok1"), header.getString("sign"));
        assertFalse(server.texts.get(0).contains("sec1") || server.texts.get(0).contains("tok1"));
    }
}
