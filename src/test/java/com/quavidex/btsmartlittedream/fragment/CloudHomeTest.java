package com.quavidex.btsmartlittedream.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.device.alink.DeviceLinkBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MtopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the cloud home's channel grid over MTOP, its pages, and quick play on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class CloudHomeTest {
    private MtopServer server;
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new MtopServer().start(0);
        server.addProduct(AlinkNetTest.KEY, AlinkNetTest.SECRET);
        server.pointSdk(context);
        DeviceLinkBusiness.uuid = null;
        AlinkNetTest.signIn("owner");
        for (int i = 1; i <= 8; i++) server.addItem(String.valueOf(100 + i), "7", "Channel " + i, "http://127.0.0.1/c" + i + ".mp3");
    }

    @After
    public void tearDown() throws Exception {
        ALinkManager.getInstance().stopALink();
        AlinkNetTest.await(() -> ALinkManager.getInstance().getUUID() == null);
        AlinkNetTest.stop(server);
    }

    /** Nothing in the app starts the speaker's Alink link: its public entry, as ALinkManagerTest starts it. */
    private String startSpeaker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        AlinkParams params = new AlinkParams();
        params.context = context;
        params.alinkKey = AlinkNetTest.KEY;
        params.alinkSecret = AlinkNetTest.SECRET;
        params.devModel = "SPEAKER_PHONE";
        params.devName = "phone";
        params.sn = "SN-10";
        params.mac = "02:00:00:00:00:10";
        manager.startALink(params);
        return AlinkNetTest.await(manager::getUUID);
    }

    @Test
    public void channelGridPagesAndQuickPlaysOnTheSpeaker() throws Exception {
        String uuid = startSpeaker();
        AlinkNetTest.await(() -> server.boundDevices("owner").contains(uuid));
        // What MainActivity's BLE connection does once the speaker is connected.
        CSmartApplication.getInstance().setHasDevice(true, "speaker");
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudFragment cloud = (CloudFragment) main.getSupportFragmentManager().findFragmentByTag("cloud");
        GridView grid = cloud.getView().findViewById(R.id.gview_category);
        Wait.until(() -> grid.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("Channel 1", "Channel 2", "Channel 3", "Channel 4", "Channel 5", "Channel 6"), names(grid));

        cloud.getView().findViewById(R.id.tv_other).performClick();
        Wait.until(() -> names(grid).equals(Arrays.asList("Channel 7", "Channel 8")));
        // Past the last page the grid starts again from the first.
        cloud.getView().findViewById(R.id.tv_other).performClick();
        Wait.until(() -> names(grid).get(0).equals("Channel 1"));

        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getAdapter().getItemId(2));
        Wait.until(() -> commands.stream().anyMatch(c -> c.contains("SwitchAudio") && c.contains("103")));
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CSmartApplication.getInstance().getCloudMusic());
    }

    @Test
    public void aSpeakerTheCloudDoesNotKnowForThisUserShowsTheErrorAndRefresh() throws Exception {
        String uuid = startSpeaker();
        AlinkNetTest.await(() -> server.boundDevices("owner").contains(uuid));
        ALinkManager.getInstance().unBindDevice(uuid);
        AlinkNetTest.await(() -> !server.boundDevices("owner").contains(uuid));
        CSmartApplication.getInstance().setHasDevice(true, "speaker");
        StartupTest.hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cloud = main.getSupportFragmentManager().findFragmentByTag("cloud").getView();
        TextView error = cloud.findViewById(R.id.tv_error);
        Wait.until(() -> main.getString(R.string.get_music_error).equals(error.getText().toString()));
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.img_refresh).getVisibility());
        assertEquals(View.GONE, cloud.findViewById(R.id.gview_category).getVisibility());
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_item)).getText().toString());
        }
        return names;
    }
}
