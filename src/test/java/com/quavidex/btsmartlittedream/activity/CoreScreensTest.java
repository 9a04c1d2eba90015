package com.quavidex.btsmartlittedream.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btota.BleTest;
import com.quavidex.btsmartlittedream.AppReceiver;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.fragment.IntelligentControlAddDeviceFragment;
import com.quavidex.btsmartlittedream.fragment.IntelligentControlRecommentProductFragment;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.quavidex.tuling.util.SaveTtsHistory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.MtopServer;
import standin.SpeechGatewayServer;
import standin.UpdateServer;
import org.robolectric.android.controller.ActivityController;

import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.click;
import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.toast;
import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Karaoke apps, installed-app list, voice screen and history, voice call, smart home,
 *  Taobao authorisation, in-app update. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

    /**
     * The application context; screens in these tests start activities and register receivers
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a launcher app on the phone and tells the app, as the system does. */
    private void install(String pkg) {
        // Registers a main activity with a MAIN/LAUNCHER filter, so queries for launchable apps
        // find the package.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // the system hands PACKAGE_ADDED to the manifest's AppReceiver (Robolectric's manifest receivers
        // drop the filter's data scheme, so it is handed on here)
        new AppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // Runs whatever the receiver posted, so open screens have updated before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private MainActivity main() {
        StartupTest.hostBleService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void karaokeTilesOpenAnInstalledAppOrItsDownloadPage() {
        MainActivity main = main();
        // The tile lives in the fragment tagged "cloud"; getView() is null unless that fragment
        // has been added.
        click(main.getSupportFragmentManager().findFragmentByTag("cloud").getView().findViewById(R.id.tv_category_crosstalk));
        Intent start = shadowOf(main).getNextStartedActivity();
        KMusicActivity kmusic = Robolectric.buildActivity(KMusicActivity.class, start).setup().get();
        TextView quan = kmusic.findViewById(R.id.tv_quan);
        assertEquals(kmusic.getString(R.string.K_music_download), quan.getText().toString());

        // The KMusic screen is already open, so its label must change live on the package
        // broadcast, not only when it is created.
        install("com.tencent.karaoke");
        assertEquals(kmusic.getString(R.string.K_music_open), quan.getText().toString());
        click(quan);
        // Matches the component that install() registered: the package name plus ".Main".
        assertEquals(new ComponentName("com.tencent.karaoke", "com.tencent.karaoke.Main"), shadowOf(kmusic).getNextStartedActivity().getComponent());
        click(kmusic, R.id.tv_chang);
        Intent download = shadowOf(kmusic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Ties tv_chang to entry 1 of R.array.app_url; reordering that array breaks this check.
        assertEquals(kmusic.getResources().getStringArray(R.array.app_url)[1], download.getDataString());
    }

    @Test
    public void voiceScreenFromTheMicButtonShowsTheResultAndItsHistory() throws Exception {
        // a new process: no database helper left open on an earlier test's history
        java.lang.reflect.Field db = com.quavidex.btsmartlittedream.db.DatabaseHelper.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        MtopServer cloud = new MtopServer().start();
        SpeechGatewayServer speechGateway = new SpeechGatewayServer();
        try {
            cloud.addProduct(MainActivity.ALINK_PRODUCT_KEY, MainActivity.ALINK_PRODUCT_SECRET);
            // A static field, so it is cleared here rather than carried over from another test in
            // the same JVM.
            DeviceLinkBusiness.uuid = null;
            AlinkNetTest.signIn("owner");
            MainActivity main = main();
            click(main, R.id.rl_ctr);
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("") instanceof ToastDialogFragment); // no speaker yet

            BleTest.connectSpeaker(main); // its link binds it to the user
            // A mic click before the bind completes would show the no-speaker dialog again.
            waitFor(() -> CSmartApplication.getInstance().isHasBind());
            // the phone's microphone hears a second of speech, then silence
            long start = SystemClock.uptimeMillis();
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    boolean speaking = SystemClock.uptimeMillis() - start < 1000;
                    for (int i = 0; i < size; i++) {
                        // A square wave of ±8000, well inside the short range, against all-zero
                        // silence.
                        data[offset + i] = (short) (speaking ? (i % 2 == 0 ? 8000 : -8000) : 0);
                    }
                    // Paces reads at 16 samples per millisecond, like a live microphone: 1600
                    // samples sleep 100 ms.
                    SystemClock.sleep(size / 16);
                    return size;
                }
            });
            // Queued before the click, so the gateway already holds its answer when the recording
            // ends.
            speechGateway.nextUtterance("what time is it", "ten o'clock");
            click(main, R.id.rl_ctr);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(SpeechCtrActivity.class.getName(), started.getComponent().getClassName());
            SpeechCtrActivity speech = Robolectric.buildActivity(SpeechCtrActivity.class, started).setup().get();
            TextView status = speech.findViewById(R.id.tv_status);
            TextView reply = speech.findViewById(R.id.tv_speech_content);
            List<String> shown = new ArrayList<>();
            app.registerReceiver(new BroadcastReceiver() { // after the screen's own receiver: what it shows
                @Override
                public void onReceive(Context context, Intent intent) {
                    shown.add(status.getText() + " / " + reply.getText());
                }
            }, new IntentFilter(Constants.ACTION_STATUS_PREPARED));
            waitFor(() -> speech.getString(R.string.speech_status_complete).equals(status.getText().toString()));
            // A single prepared broadcast is expected; a second one would fail this check.
            assertEquals(Collections.singletonList("what time is it / ten o'clock"), shown);

            SaveTtsHistory.saveContent(app, "{\"intent\":{\"code\":100000,\"asrs\":[\"what time is it\"]},\"results\":[{\"values\":{\"text\":\"ten o'clock\"}}]}");
            click(speech, R.id.rl_speechCtrHistory);
            SpeechCtrHistoryActivity history = Robolectric.buildActivity(SpeechCtrHistoryActivity.class, shadowOf(speech).getNextStartedActivity()).setup().get();
            android.widget.ListView list = history.findViewById(R.id.lv_history);
            assertEquals(1, list.getAdapter().getCount());
            SaveTtsHistory.saveContent(app, "{\"intent\":{\"code\":100000,\"asrs\":[\"hello\"]},\"results\":[]}");
            // The open history list must pick up a new save without being reopened. An entry with
            // empty results still counts.
            ShadowLooper.idleMainLooper();
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            ALinkManager.getInstance().stopALink();
            AlinkNetTest.await(() -> ALinkManager.getInstance().getUUID() == null);
            AlinkNetTest.stop(cloud);
            speechGateway.stop();
        }
    }

    /** The phone's address book, as the contacts provider answers it. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns come from the caller's projection. addRow throws if the projection does
            // not have exactly two columns, name then number.
            MatrixCursor c = new MatrixCursor(projection);
            // The dashes must be stripped in the dialled number: this row is expected as
            // tel:13800001111.
            c.addRow(new Object[]{"张三", "138-0000-1111"});
            c.addRow(new Object[]{"李四", "13900002222"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Intent call(String spoken) throws InterruptedException {
        // Granted before the screen is built, because the flow ends in ACTION_CALL.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ChosePhoneActivity phone = Robolectric.buildActivity(ChosePhoneActivity.class,
                new Intent(app, ChosePhoneActivity.class).putExtra(Constants.INTENT_RESULT, spoken)).setup().get();
        waitFor(() -> CSmartApplication.getInstance().isNaviOrPhoneOnClick()); // one match: the call is announced
        EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_CHOOSE_START)); // the voice "start" command
        Intent dial = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // After dialling, the screen finishes itself.
        assertTrue(phone.isFinishing());
        return dial;
    }

    @Test
    public void voiceCallByNameOrNumber() throws Exception {
        // Registered under the contacts authority, so the app's ContactsContract queries reach
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertEquals("tel:13800001111", call("张三").getDataString());
        // A spoken number that matches a contact row is dialled with that number.
        assertEquals("tel:13900002222", call("13900002222").getDataString());
        assertEquals("tel:12345", call("12345").getDataString()); // a number no contact has is dialled as said
    }

    @Test
    public void smartHomeTabsAndAddDevice() {
        IntelligentControlActivity home = Robolectric.buildActivity(IntelligentControlActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // The recommend page is added only when its tab is first chosen, which is why it appears
        // at index 1.
        tabs.getTabAt(1).select();
        home.getSupportFragmentManager().executePendingTransactions();
        IntelligentControlAddDeviceFragment add = (IntelligentControlAddDeviceFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home.getSupportFragmentManager().getFragments().get(1) instanceof IntelligentControlRecommentProductFragment);
        assertTrue(home.getSupportFragmentManager().getFragments().get(1).isVisible());
        assertTrue(add.isHidden());
        tabs.getTabAt(0).select();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(add.isVisible());
        click(add.getView().findViewById(R.id.rl_adddevice));
        // Without the ALink app installed, a toast asks the user to install it and nothing starts.
        assertEquals(home.getString(R.string.intelligentcontrol_notifytoloadapp), ShadowToast.getTextOfLatestToast());

        install("com.aliyun.alink");
        // A fresh screen, built after the package is present.
        home = Robolectric.buildActivity(IntelligentControlActivity.class).setup().get();
        add = (IntelligentControlAddDeviceFragment) home.getSupportFragmentManager().getFragments().get(0);
        click(add.getView().findViewById(R.id.rl_adddevice));
        assertEquals("com.aliyun.alink", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // a re-created screen (a rotation) takes back its restored page instead of adding another
        ActivityController<IntelligentControlActivity> turned = Robolectric.buildActivity(IntelligentControlActivity.class).setup();
        turned.recreate();
        turned.get().getSupportFragmentManager().executePendingTransactions();
        // Only the first tab's page exists until the other tab is chosen, so one fragment is
        // right; a duplicate would make it two.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void taobaoAuthorisationPrompt() throws Exception {
        AuthorizationLoginActivity prompt = Robolectric.buildActivity(AuthorizationLoginActivity.class).setup().get();
        assertEquals(prompt.getString(R.string.Authorization_login_content, prompt.getString(R.string.app_name)),
                ((TextView) prompt.findViewById(R.id.tv_authorization_content)).getText().toString());
        ((android.widget.CheckBox) prompt.findViewById(R.id.cb_authorization)).setChecked(true);
        prompt.findViewById(R.id.tv_authorization_sure).performClick();
        assertTrue(SharePreferecnceUtils.getAuthorizationLogin());
        Intent auth = shadowOf(prompt).getNextStartedActivity();
        assertTrue(prompt.isFinishing());
        // not signed in: the authorisation is refused
        TaobaoAuthActivity taobao = Robolectric.buildActivity(TaobaoAuthActivity.class, auth).setup().get();
        // Nobody is signed in, so authorisation fails with a toast and the screen closes.
        toast(R.string.toast_auth_fail);
        assertTrue(taobao.isFinishing());

        prompt = Robolectric.buildActivity(AuthorizationLoginActivity.class).setup().get();
        ((android.widget.CheckBox) prompt.findViewById(R.id.cb_authorization)).setChecked(false);
        // Cancelling with the box unticked stores false and starts nothing.
        prompt.findViewById(R.id.tv_authorization_cancle).performClick();
        assertEquals(false, SharePreferecnceUtils.getAuthorizationLogin());
        assertNull(shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void inAppUpdateDownloadsThenInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = Files.createTempDirectory("update").toFile();
        // 120 * 1024 = 122,880 bytes. A non-zero first byte lets the byte comparison catch a
        // zero-filled file of the right length.
        byte[] apk = new byte[120 * 1024];
        apk[0] = 'P';
        Files.write(new File(folder, "app.apk").toPath(), apk);
        // Port 0 asks for any free port; the URL reads it back with port().
        UpdateServer server = new UpdateServer(folder).start(0);
        try {
            // The server maps /upgrade/ onto the temp folder, so this path serves app.apk.
            String url = "http://127.0.0.1:" + server.port() + "/upgrade/app.apk";
            LocalUpdateDialogActivity dialog = Robolectric.buildActivity(LocalUpdateDialogActivity.class,
                    new Intent(app, LocalUpdateDialogActivity.class).putExtra("update_quavidex_info", url)).setup().get();
            click(dialog, R.id.tv_done);
            waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
            Intent install = shadowOf(dialog).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Saved under the fixed name AliCSmart.apk whatever the URL's file name, and handed to
            // the installer as a FileProvider content URI.
            assertEquals("content://com.quavidex.btsmartlittedream.fileprovider/update/AliCSmart.apk", install.getDataString());
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "AliCSmartautoupdatecache/AliCSmart.apk").toPath()));
            // With the label prefix removed, only the percentage is left.
            assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_percent)).getText().toString().replace(dialog.getString(R.string.download_percent), ""));

            // none.apk is absent from the folder, so this download fails.
            LocalUpdateDialogActivity missing = Robolectric.buildActivity(LocalUpdateDialogActivity.class,
                    new Intent(app, LocalUpdateDialogActivity.class).putExtra("update_quavidex_info", "http://127.0.0.1:" + server.port() + "/upgrade/none.apk")).setup().get();
            click(missing, R.id.tv_done);
            toast(R.string.update_load_fail);
            assertTrue(missing.isFinishing());
        } finally {
            server.stop();
        }
    }
}
