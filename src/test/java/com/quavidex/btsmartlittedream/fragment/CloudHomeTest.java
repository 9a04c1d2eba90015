/*
 * Tests the cloud home screen against a local MtopServer that holds the app's product and eight
 * items. Each test signs in, builds MainActivity, connects the speaker over BLE, and waits for the
 * channel grid to fill. The first test checks paging, wrap-around, device binding, and that a
 * quick play sends a SwitchAudio command naming the item and opens the player. The second test
 * fails the first list, then refreshes once the cloud answers and the A2DP profile is connected.
 * The ALinkManager event listener fills the shared command list, which the tests poll. tearDown
 * stops the link and waits until its UUID is gone before stopping the server.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btota.BleTest;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.activity.PlayerActivity;
import com.quavidex.btsmartlittedream.activity.StartupTest;
import com.quavidex.btsmartlittedream.music.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MtopServer;

import static com.quavidex.btsmartlittedream.activity.AccountScreensTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud home's channel grid over MTOP once the speaker connects, its pages, refresh, and quick play on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomeTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown through AlinkNetTest.
     */
    private MtopServer server;
    /**
     * A copy-on-write list, so the listener can add commands while the tests stream over the list
     * inside Wait.until.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MtopServer().start();
        server.addProduct(MainActivity.ALINK_PRODUCT_KEY, MainActivity.ALINK_PRODUCT_SECRET);
        // The static device UUID is cleared so that no device id from an earlier test carries
        // over.
        DeviceLinkBusiness.uuid = null;
        // Adds items 101 to 108, named "Channel 1" to "Channel 8". For example, i = 3 gives id
        // "103" and "Channel 3".
        for (int i = 1; i <= 8; i++) server.addItem(String.valueOf(100 + i), "7", "Channel " + i, "http://127.0.0.1/c" + i + ".mp3");
        // what the cloud commands the speaker, as the link hands it on
        ALinkManager.getInstance().setALinkEventListener(new ALinkManager.onALinkEventListener() {
            public void onNativeCallback(String command) {
                // Each command is kept as its raw string, and the tests match substrings in it.
                commands.add(command);
            }

            public void onStopALinkEnd() {
            }

            public void onStartALinkEnd() {
            }

            public void setBackData(String data) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        ALinkManager.getInstance().stopALink();
        // The server is stopped only after the link reports no UUID.
        AlinkNetTest.await(() -> ALinkManager.getInstance().getUUID() == null);
        AlinkNetTest.stop(server);
    }

    /** The main screen with the speaker connected over BLE, which starts the app's Alink link to it. */
    private static MainActivity connected() throws Exception {
        // The BLE binder must be hosted before MainActivity is built, because the screen binds to
        // that service during setup.
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BleTest.connectSpeaker(main);
        return main;
    }

    @Test
    public void connectedSpeakerGetsTheChannelGridPagesAndQuickPlays() throws Exception {
        AlinkNetTest.signIn("owner");
        MainActivity main = connected();
        CloudFragment cloud = (CloudFragment) main.getSupportFragmentManager().findFragmentByTag("cloud");
        GridView grid = cloud.getView().findViewById(R.id.gview_category);
        // The grid shows six items per page, so the eight items split into a page of six and a
        // page of two.
        Wait.until(() -> grid.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("Channel 1", "Channel 2", "Channel 3", "Channel 4", "Channel 5", "Channel 6"), names(grid));
        // the link found the speaker unbound, bound it to the user, and the application knows
        AlinkNetTest.await(() -> CSmartApplication.getInstance().isHasBind());
        // The signed-in user owns exactly one bound device: the UUID the link holds.
        assertEquals(Collections.singleton(ALinkManager.getInstance().getUUID()), server.boundDevices("owner"));

        // Each tap on tv_other moves the grid to its next page.
        cloud.getView().findViewById(R.id.tv_other).performClick();
        Wait.until(() -> names(grid).equals(Arrays.asList("Channel 7", "Channel 8")));
        // Past the last page the grid starts again from the first.
        cloud.getView().findViewById(R.id.tv_other).performClick();
        Wait.until(() -> names(grid).get(0).equals("Channel 1"));

        // Grid position 2 holds "Channel 3", whose id is "103". That is why the command below must
        // contain "103".
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getAdapter().getItemId(2));
        Wait.until(() -> commands.stream().anyMatch(c -> c.contains("SwitchAudio") && c.contains("103")));
        // The player may start only after the cloud answers. peek waits without consuming the
        // intent, so the getNext call below still sees it.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CSmartApplication.getInstance().getCloudMusic());
    }

    @Test
    public void aFailedListShowsTheErrorAndRefreshGetsItOnceTheCloudAnswers() throws Exception {
        AlinkNetTest.signIn("owner");
        // The server is made unavailable before connecting, so the first list request fails.
        server.unavailable = true;
        MainActivity main = connected();
        View cloud = main.getSupportFragmentManager().findFragmentByTag("cloud").getView();
        TextView error = cloud.findViewById(R.id.tv_error);
        Wait.until(() -> main.getString(R.string.get_music_error).equals(error.getText().toString()));
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.img_refresh).getVisibility());
        // On failure the error text and the refresh button show and the grid is gone.
        assertEquals(View.GONE, cloud.findViewById(R.id.gview_category).getVisibility());

        server.unavailable = false;
        // the phone also plays through the speaker (A2DP), which the refresh checks again
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A shadow A2DP proxy that reports the speaker's MAC as connected. The adapter below
        // reports A2DP connected and returns this proxy.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(adapter.getRemoteDevice(BleTest.MAC), BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        click(cloud.findViewById(R.id.img_refresh));
        // The latest dialog right after the click is the loading dialog that the refresh shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        GridView grid = cloud.findViewById(R.id.gview_category);
        Wait.until(() -> grid.getAdapter().getCount() == 6 && grid.getVisibility() == View.VISIBLE);
        // The grid returns with its first page of six, and after that the loading dialog is
        // dismissed.
        Wait.until(() -> !loading.isShowing());
    }

    /**
     * Reads each row's tv_item text by building a new view for every position, passing null as the
     * convertView.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_item)).getText().toString());
        }
        return names;
    }
}
