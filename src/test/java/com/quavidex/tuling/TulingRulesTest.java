/*
 * Three independent tests of the Tuling assistant. In the first, a simulated microphone feeds a
 * spoken question that is uploaded in chunks, and the prompt audio plays once nothing is
 * recognized. The second takes an alarm through AlarmMgr and AlarmService: scheduling, saving to
 * preferences, starting and deleting. The third checks that OverTimesActivity closes on either
 * button. Only the first uses a TulingServer, and it stops that server and the MQTT client in
 * finally.
 */
package com.quavidex.tuling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;
import com.demo.sisyphus.hellorobot.Util.Util;
import com.demo.sisyphus.hellorobot.alarm.AlarmMgr;
import com.demo.sisyphus.hellorobot.mqtt.MqttClientManager;
import com.demo.sisyphus.hellorobot.alarm.AlarmService;
import com.demo.sisyphus.hellorobot.alarm.alerts.AvsSetAlertItem;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.tuling.activity.OverTimesActivity;
import com.quavidex.tuling.activity.TulingMainActivity;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import standin.TulingServer;

/** Voice chat, alarms and the timeout screen of the Tuling assistant. */
@RunWith(RobolectricTestRunner.class)
public class TulingRulesTest {

    @Test
    public void spokenQuestionIsStreamedInChunksAndAnUnheardOneGetsThePrompt() throws Exception {
        TulingServer tuling = new TulingServer(80);
        try {
            List<DataSource> played = new CopyOnWriteArrayList<>();
            // Each played source is logged and reported as a 300 ms track with no preparation
            // delay.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> {
                played.add(ds);
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            });
            // the microphone hears a word for its first 0.8 s, then silence
            AtomicLong t0 = new AtomicLong();
            // Fills each read with 16-bit little-endian PCM: a square wave while the word lasts,
            // then zeros.
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // Only the first read sets t0; later reads leave it unchanged.
                    t0.compareAndSet(0, System.currentTimeMillis());
                    boolean word = System.currentTimeMillis() - t0.get() < 800;
                    // Steps two bytes per sample; i + 1 < size skips a trailing odd byte.
                    for (int i = 0; i + 1 < size; i += 2) {
                        // i % 4 == 0 marks even sample indexes: i = 0 gives 8000 and i = 2 gives
                        // -8000, so samples alternate.
                        short s = (short) (word ? (i % 4 == 0 ? 8000 : -8000) : 0);
                        data[offset + i] = (byte) s;
                        data[offset + i + 1] = (byte) (s >> 8);
                    }
                    // Pauses size / 32 ms per read, e.g. 3200 bytes take 100 ms, which is 32 bytes
                    // per ms, the rate of 16-bit mono audio at 16 kHz.
                    SystemClock.sleep(size / 32);
                    return size;
                }
            });
            Application app = RuntimeEnvironment.getApplication();
            // the page also starts the MQTT client (no broker here: it only fails to connect)
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                    Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
            ARSUtil.getInstatnce(app).setANDROID_ID("ai00voice");
            ActivityController<TulingMainActivity> page = Robolectric.buildActivity(TulingMainActivity.class).setup();
            // The music part is alive while the page is, and stops when the page is destroyed
            // below.
            assertTrue(TulingsMusic.getInstatnce().isTuringMusicAlive());
            ARSUtil.getInstatnce(app).startClickSpeech();
            DataSource prompt = DataSource.toDataSource(
                    "http://turing-iot.oss-cn-beijing.aliyuncs.com/tts/tts-jietong-fd4e8fa252804ba58886ee848668b640.mp3");
            // The same polling as a waitFor with 10 ms steps: up to 300 rounds.
            for (int i = 0; i < 300 && !played.contains(prompt); i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // On failure the message lists everything that was played.
            assertTrue(played.toString(), played.contains(prompt));
            // Requests with "type":2 carry the audio chunks; at least two are expected.
            long chunks = tuling.requests.stream().filter(r -> r.contains("\"type\":2")).count();
            assertTrue(chunks >= 2);
            // reduce keeps the final element, which is the closing chunk.
            String last = tuling.requests.stream().filter(r -> r.contains("\"type\":2")).reduce((a, b) -> b).get();
            // The path prefix is cut off at the first '{', then the message is read from
            // data.content[0].
            JSONObject message = new JSONObject(last.substring(last.indexOf('{'))).getJSONObject("data")
                    .getJSONArray("content").getJSONObject(0).getJSONObject("message");
            // E.g. with 3 chunks the closing one carries index -3.
            assertEquals("the closing chunk carries the negated count", -chunks, message.getLong("index"));
            page.destroy();
            assertFalse(TulingsMusic.getInstatnce().isTuringMusicAlive());
        } finally {
            ARSUtil.getInstatnce(RuntimeEnvironment.getApplication()).clearBindDeviceHandler();
            MqttClientManager.getInstance().disconnect();
            tuling.stop();
        }
    }

    @Test
    public void alarmsAreKeptScheduledStartedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmMgr alarms = AlarmMgr.getInstance(app);
        // Token, type and a time with a UTC offset.
        alarms.setAlarm(new AvsSetAlertItem("tok-1", "ALARM", "2030-01-02T07:30:00+0800"));
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        // A second item with another token yields the same trigger time, so the schedule follows
        // the item's time.
        assertEquals(new AvsSetAlertItem("x", "ALARM", "2030-01-02T07:30:00+0800").getScheduledTimeMillis(), alarm.getTriggerAtMs());
        // The pending operation targets AlarmService with the intent it saved.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
        assertEquals("tok-1", alarms.getAvsSetAlertItem("tok-1").getToken());
        // The list is saved in preferences under "alarm_lists", with the token as a quoted string.
        assertTrue(Util.getPreferences(app).getString("alarm_lists", "").contains("\"tok-1\""));

        // at its time the service starts the alarm
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        assertTrue(alarms.hasAlarmList());

        // Deleting removes the item, cancels the scheduled alarm and drops the token from
        // preferences.
        alarms.delAlarm("tok-1");
        assertNull(alarms.getAvsSetAlertItem("tok-1"));
        assertNull(am.peekNextScheduledAlarm());
        assertFalse(Util.getPreferences(app).getString("alarm_lists", "").contains("tok-1"));
    }

    @Test
    public void timeoutScreenClosesOnEitherButton() {
        // The first screen tests the "retry later" button.
        ActivityController<OverTimesActivity> later = Robolectric.buildActivity(OverTimesActivity.class).setup();
        later.get().findViewById(R.id.tv_retrylater).performClick();
        assertTrue(later.get().isFinishing());
        ActivityController<OverTimesActivity> other = Robolectric.buildActivity(OverTimesActivity.class).setup();
        // The second screen tests the "connect device" button.
        other.get().findViewById(R.id.tv_connectdevice).performClick();
        // ButterKnife's click guard is app-wide: it opens again on the main looper
        ShadowLooper.idleMainLooper();
        assertTrue(other.get().isFinishing());
        // That button also shows the now_develop toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.now_develop), ShadowToast.getTextOfLatestToast());
        later.destroy();
        other.destroy();
    }
}
