package com.quavidex.btsmartlittedream.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.service.LogObserverService;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.AccountServer;
import standin.UpdateServer;
import standin.UploadServer;

import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.click;
import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.started;
import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.toast;
import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (profile, update check, log capture and upload, web pages, logout) and music source. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends of the HTTPS upload (Conscrypt's crypto breaks the JDK server)
public class SettingsTest {

    /**
     * One temp folder, shared by the class: it serves update.json and receives uploaded logs.
     */
    private static File folder;
    private static UploadServer upload;
    private AccountServer accounts;
    private UpdateServer updates;
    private String token;

    /** The upload server speaks HTTPS with the stand-ins' certificate, which the test JVM trusts. */
    @BeforeClass
    public static void uploadServer() throws Exception {
        folder = Files.createTempDirectory("upload").toFile();
        // Fixed port, started once for the class and stopped in stopUploadServer.
        upload = new UploadServer(folder).start(9553);
    }

    @AfterClass
    public static void stopUploadServer() {
        upload.stop();
    }

    @Before
    public void start() throws Exception {
        // the update server's fixed IP is set to this machine by the build (surefire system property)
        URL update = new URL(System.getProperty("quavidex.apkupdate.url"));
        assertEquals("127.0.0.1", update.getHost());
        updates = new UpdateServer(folder).start(update.getPort());
        accounts = new AccountServer().start(6699);
        RequestServices services = HttpReqManager.createService(RequestServices.class);
        services.postCheckCode("13800000000", "1", "14").execute();
        // Registers and logs in over HTTP directly. The stored login reply is what refreshContent
        // reads, so this order matters.
        services.postRegister("13800000000", MD5Utils.encode("secret"), accounts.checkCode("13800000000"), "14").execute();
        SharePreferecnceUtils.setLoginInfo(services.postLogin("13800000000", MD5Utils.encode("secret"), "14").execute().body().string());
        CustomLoginBusiness.getInstance().refreshContent();
        // Kept so the logout test can try the old token again.
        token = CustomLoginBusiness.getInstance().getSessionID();
    }

    @After
    public void stop() {
        updates.stop();
        accounts.stop();
    }

    private void updateJson(String versionCode) throws Exception {
        // Only the "SmartLitteDream" entry counts. The "Other" entry, with the higher code 99,
        // must not raise the dot.
        Files.write(new File(folder, "update.json").toPath(), ("{\"updates\":[{\"project\":\"Other\",\"versionCode\":\"99\",\"file\":\"x\"},"
                + "{\"project\":\"SmartLitteDream\",\"versionCode\":\"" + versionCode + "\",\"file\":\"http://127.0.0.1/new.apk\"}]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** update.json replies the screen has read (it logs each one). */
    private static long updateReplies() {
        // A plain reply shows nothing, so tests wait on these log lines instead. The log
        // accumulates, so callers take a baseline first.
        return ShadowLog.getLogsForTag("SettingsActivity").stream().filter(l -> l.msg.startsWith("result==")).count();
    }

    private SettingsActivity fromMainScreen() {
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.lay_left);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheProfileAndOffersANewerBuildInTheBrowser() throws Exception {
        updateJson("9");
        SettingsActivity settings = fromMainScreen();
        assertEquals("13800000000", ((TextView) settings.findViewById(R.id.tv_ali_name)).getText().toString());
        assertEquals(settings.getString(R.string.ble_none), ((TextView) settings.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("V1.0.8", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lay_reset_pwd).getVisibility());
        // The update check finishes later, off the main thread, so the dot is awaited.
        waitFor(() -> settings.findViewById(R.id.circlereddot).getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1/new.apk", CSmartApplication.getInstance().getAppUrl());

        click(settings, R.id.lay_update);
        settings.getSupportFragmentManager().executePendingTransactions();
        View dialog = settings.getSupportFragmentManager().getFragments().get(0).getView();
        click(dialog.findViewById(R.id.tv_upgrade));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/new.apk", browser.getDataString());
    }

    @Test
    public void aBuildThatIsNotNewerOrNotANumberShowsNoDot() throws Exception {
        // 8 is not newer and "nine" does not parse; neither may set an app URL.
        for (String code : new String[]{"8", "nine"}) {
            updateJson(code);
            // Baseline taken before the screen opens, so the wait below needs a reply from this
            // screen.
            long replies = updateReplies();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            waitFor(() -> updateReplies() > replies);
            assertEquals(View.GONE, settings.findViewById(R.id.circlereddot).getVisibility());
            assertNull(CSmartApplication.getInstance().getAppUrl());
        }
    }

    @Test
    public void logCaptureThenUploadToTheServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.sv_sync);
        Intent service;
        // Other services started during setup come first in the queue. If none matches, the loop
        // fails with a NullPointerException.
        do {
            service = shadowOf(settings).getNextStartedService();
        } while (!LogObserverService.class.getName().equals(service.getComponent().getClassName()));
        // the device runs the service: it names the log file and marks capture on
        Robolectric.buildService(LogObserverService.class, service).create();
        assertTrue(CSmartApplication.getInstance().isCatchLog());
        String log = CSmartApplication.getInstance().getLogUrl();
        // what `logcat -d` writes on a phone (the host has no logcat)
        Files.write(new File(log).toPath(), "I/App: hello\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE);

        click(settings, R.id.sv_sync);
        // The second click stops the capture and then asks whether to upload.
        assertEquals(LogObserverService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        settings.getSupportFragmentManager().executePendingTransactions();
        settings.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_sure).performClick();
        toast(R.string.file_upload_succee);
        // The server stores each upload under <folder>/<userID>/<log file name>.
        File stored = new File(new File(folder, CustomLoginBusiness.getInstance().getUserID()), new File(log).getName());
        assertEquals("I/App: hello\n", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void webPagesAndTheMusicSource() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] rows = {R.id.lay_skills, R.id.lay_problemfeedback, R.id.lay_userprotocal, R.id.lay_privacypolicy};
        for (int i = 0; i < rows.length; i++) {
            click(settings.findViewById(rows[i]));
            Intent page = shadowOf(settings).getNextStartedActivity();
            // Each row passes its own index as the page to show; index 2, the user agreement, is
            // checked below.
            assertEquals(i, page.getIntExtra(Constants.ACTION_WEB_STATUS, -1));
            if (i == 2) {
                SkillsActivity skills = Robolectric.buildActivity(SkillsActivity.class, page).setup().get();
                WebView web = skills.findViewById(R.id.wv_skills);
                assertEquals("http://static.vendor.example:8080/files/xiaomeng/zh/agreement/index.html", shadowOf(web).getLastLoadedUrl());
            }
        }

        click(settings, R.id.lay_source);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class, pick).setup().get();
        click(source, R.id.lay_local);
        // Leaving by the back arrow does not save the pick. The saved value stays 0, which the
        // reopened screen shows as "both".
        click(source, R.id.img_left);
        assertEquals(0, SharePreferecnceUtils.getSource());
        source = Robolectric.buildActivity(SourceActivity.class, pick).setup().get();
        // only the saved source is ticked
        assertEquals(View.VISIBLE, source.findViewById(R.id.img_both).getVisibility());
        assertEquals(View.INVISIBLE, source.findViewById(R.id.img_net).getVisibility());
        assertEquals(View.INVISIBLE, source.findViewById(R.id.img_local).getVisibility());
        click(source, R.id.lay_net);
        // The confirm button saves 1, which means net, and returns result 1006.
        click(source, R.id.lay_right);
        assertEquals(1, SharePreferecnceUtils.getSource());
        assertEquals(1006, shadowOf(source).getResultCode());
        // Robolectric does not deliver the result, so it is handed to settings here.
        shadowOf(settings).receiveResult(pick, 1006, null);
        assertEquals(settings.getString(R.string.source_net), ((TextView) settings.findViewById(R.id.tv_source)).getText().toString());
    }

    /** One finger event at (x, y) of the window, in a gesture that began at {@code down}. */
    private static void touch(SettingsActivity a, int action, int x, int y, long down) {
        // Events that share the same down time form one gesture. Coordinates are window pixels.
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        // Lets the scroll and any fling settle before the next event.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    @Config(qualifiers = "w320dp-h533dp") // a small phone: Sign out lies below the window
    public void logoutEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View out = settings.findViewById(R.id.tv_login_out);
        int window = settings.getWindow().getDecorView().getHeight();
        int[] at = new int[2];
        out.getLocationInWindow(at);
        // Before scrolling, the button starts below the window's bottom edge.
        assertTrue(at[1] >= window);
        long down = SystemClock.uptimeMillis();
        // At the default density, 320dp is 320 px, so x 160 is mid-width. The drag moves the list
        // up 400 px.
        touch(settings, MotionEvent.ACTION_DOWN, 160, 500, down); // the finger drags the list up
        touch(settings, MotionEvent.ACTION_MOVE, 160, 300, down);
        touch(settings, MotionEvent.ACTION_MOVE, 160, 100, down);
        touch(settings, MotionEvent.ACTION_UP, 160, 100, down);
        View title = settings.findViewById(R.id.tv_title);
        int[] bar = new int[2];
        title.getLocationInWindow(bar);
        out.getLocationInWindow(at);
        assertTrue(at[1] >= bar[1] + title.getHeight() && at[1] + out.getHeight() <= window); // below the fixed title bar, on screen
        down = SystemClock.uptimeMillis();
        // Taps the vertical middle of the button, at its scrolled position.
        touch(settings, MotionEvent.ACTION_DOWN, 160, at[1] + out.getHeight() / 2, down);
        touch(settings, MotionEvent.ACTION_UP, 160, at[1] + out.getHeight() / 2, down);
        settings.getSupportFragmentManager().executePendingTransactions();
        settings.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        assertFalse(SharePreferecnceUtils.getLoginState());
        // Logging out clears the local user ID as well as the login state.
        assertNull(CustomLoginBusiness.getInstance().getUserID());
        // the server dropped the token: using it again is refused
        assertEquals(-6, (int) HttpReqManager.createService(RequestServices.class).postLogout(token, "1", "14").execute().body().getRet());
        assertNotNull(token);
    }
}
