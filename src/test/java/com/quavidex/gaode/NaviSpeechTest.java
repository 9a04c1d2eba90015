package com.quavidex.gaode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.gaode.gutils.TTSController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** NaviLocationActivity navigates to what ChoseNaviAdapter hands it; TTSController speaks the events. */
@RunWith(RobolectricTestRunner.class)
public class NaviSpeechTest {

    /** What the app's speech engine (AlinkUtils' TextToSpeech) said last. */
    private static String spoken() {
        // Idled twice so that work posted during the first pass has also run before reading.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        try {
            // This is a private static field read by name, so renaming it in AlinkUtils breaks
            // this helper.
            Field f = AlinkUtils.class.getDeclaredField("mTextToSpeech");
            f.setAccessible(true);
            TextToSpeech tts = (TextToSpeech) f.get(null);
            // Null means the app has not created its engine, so nothing was spoken.
            if (tts == null) {
                return null;
            }
            // the speech engine reports ready (on a phone the engine calls this)
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            return shadowOf(tts).getLastSpokenText();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // ttsManager is static and outlives a test, so it is destroyed here to let the next test
        // start fresh.
        if (TTSController.ttsManager != null) {
            TTSController.ttsManager.destroy();
        }
    }

    @Test
    public void navigationStartsToTheChosenPlaceAndSpeaksItsOutcome() {
        Application app = RuntimeEnvironment.getApplication();
        // the intent ChoseNaviAdapter.startNavi builds
        Intent intent = new Intent(app, NaviLocationActivity.class)
                .putExtra(Constants.INTENT_LATITUDE, 30.25).putExtra(Constants.INTENT_LONGITUDE, 120.14)
                .putExtra(Constants.INTENT_DESTINATION, "West Lake");
        ActivityController<NaviLocationActivity> navi = Robolectric.buildActivity(NaviLocationActivity.class, intent).setup();
        // Lets the route-planning outcome the activity posted run before checking.
        ShadowLooper.idleMainLooper();
        // the stand-in navigation plans no route: the failure is spoken and the screen closes
        assertEquals("路线规划失败,请稍后重试", spoken());
        assertTrue(navi.get().isFinishing());
        // Checked after destroy, so a stop-music broadcast sent at any point up to teardown
        // counts.
        navi.destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Constants.ACTION_TTS_STOP_PLAYMUSIC.equals(i.getAction())));
    }

    @Test
    public void promptsAreSpokenWithTheDestinationAndYawNoticesAreHeldBack() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TTSController tts = TTSController.getInstance(app);
        tts.setDestination("West Lake");
        tts.onGetNavigationText("准备出发，全程5公里");
        // The destination is put in front of the first prompt, and the three spaces are part of
        // the expected text.
        assertEquals("目的地是   West Lake,准备出发，全程5公里", spoken());
        // a yaw re-plan right after departure is not announced, later it is
        tts.onReCalculateRouteForYaw();
        // The unchanged last line shows the yaw notice was dropped inside the departure window.
        assertEquals("目的地是   West Lake,准备出发，全程5公里", spoken());
        Thread.sleep(2100); // the window is measured on the wall clock
        tts.onReCalculateRouteForYaw();
        assertEquals("路线重新规划", spoken());
        // during a call nothing is spoken; the held line goes first once the call is over
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tts.onReCalculateRouteForTrafficJam();
        // During the call the jam notice is held, not spoken.
        assertEquals("路线重新规划", spoken());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        tts.onGetNavigationText("前方左转");
        // Once the call is idle, the held jam notice is spoken before the new text.
        assertEquals("前方路线拥堵，路线重新规划", spoken());
        tts.onArriveDestination();
        // Moving the looper one second lets the queued "前方左转" follow.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("前方左转", spoken());
    }
}
