/*
 * Tests start-up under Robolectric, beginning with the application starting PlayService. The
 * first-run agreement screen then stays up until it is confirmed. After confirmation it sends the
 * user to LoginActivity or MainActivity, depending on the login state stored through
 * SharePreferecnceUtils. The remaining tests check that MainActivity shows two tabs and the banner
 * from a local BannerServer. Preferences must be written before a launcher is built, because the
 * launcher reads them during setup. hostBleService must run before any MainActivity is built, and
 * the other test classes call it for the same reason.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.fragment.CloudFragment;
import com.quavidex.btsmartlittedream.fragment.LocalNewFragment;
import com.quavidex.btsmartlittedream.music.Wait;
import com.quavidex.btsmartlittedream.service.PlayService;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import standin.BannerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and main screen, through the launcher the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * A login reply in the form that setLoginInfo stores, used together with setLoginState(true)
     * so that the launcher treats the user as signed in.
     */
    private static final String LOGIN_REPLY = "{\"ret\":0,\"data\":{\"userId\":\"7\",\"token\":\"t\",\"nickName\":\"n\",\"platform\":0}}";

    /**
     * Builds the launcher through setup (create, start, resume) and returns the first intent it
     * started, or null when it started nothing.
     */
    private Intent next(Class<? extends Activity> launcher) {
        return shadowOf(Robolectric.buildActivity(launcher).setup().get()).getNextStartedActivity();
    }

    @Test
    public void applicationStartsPlayServiceAndFirstRunShowsTheAgreement() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CSmartApplication);
        // Robolectric records started services on the shadow application, and
        // getNextStartedService takes the oldest one recorded.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), service.getComponent().getClassName());

        // Nothing has been confirmed yet, so the agreement must neither start another screen nor
        // finish.
        PermissionInstructionActivity agreement = Robolectric.buildActivity(PermissionInstructionActivity.class).setup().get();
        assertNull(shadowOf(agreement).getNextStartedActivity());
        assertFalse(agreement.isFinishing());
    }

    @Test
    public void afterTheAgreementTheLauncherGoesToLoginOrToTheMainScreen() {
        // The confirmation is stored before the launcher is built, because the launcher only
        // decides where to go during setup.
        SharePreferecnceUtils.setPermissionConfirm();
        // The agreement is confirmed but no login is stored, so the launcher goes to the login
        // screen.
        assertEquals(LoginActivity.class.getName(), next(PermissionInstructionActivity.class).getComponent().getClassName());

        // The main screen is reached only with both a stored login reply and a true login state.
        SharePreferecnceUtils.setLoginInfo(LOGIN_REPLY);
        SharePreferecnceUtils.setLoginState(true);
        assertEquals(MainActivity.class.getName(), next(PermissionInstructionActivity.class).getComponent().getClassName());
    }

    /** What the device does for bindService: hands MainActivity the BLE service's binder. */
    public static void hostBleService() {
        // Maps the BLE service's component name to the binder of a real created instance, so
        // Robolectric hands that binder to any bindService call for the component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleApiConfig.class),
                Robolectric.buildService(BleApiConfig.class).create().get().onBind(null));
    }

    @Test
    public void mainScreenShowsTheCloudAndLocalTabs() {
        hostBleService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // The fragments are looked up by the tags "cloud" and "local". The cloud one is shown
        // first and the local one is hidden.
        CloudFragment cloud = (CloudFragment) main.getSupportFragmentManager().findFragmentByTag("cloud");
        LocalNewFragment local = (LocalNewFragment) main.getSupportFragmentManager().findFragmentByTag("local");
        assertTrue(cloud.isVisible());
        assertTrue(local.isHidden());

        tabs.getTabAt(1).select();
        // Selecting tab 1 only queues the hide/show transaction. Executing it here makes the
        // visibility checks see the switch.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(local.isVisible());
        assertTrue(cloud.isHidden());
    }

    @Test
    public void mainScreenShowsTheBannerItsServerHolds() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 4 PNG encoded in memory, which serves as the banner image's bytes.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server starts before MainActivity is built so the screen's banner request can reach
        // it. The finally block stops it even when the wait fails.
        BannerServer banners = new BannerServer().start();
        try {
            banners.addBanner("14", "spring.png", png.toByteArray());
            hostBleService();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ImageView banner = main.findViewById(R.id.iv_banner);
            // Both conditions must hold together: the banner view is visible and the server has
            // recorded a fetch of spring.png.
            Wait.until(() -> banner.getVisibility() == View.VISIBLE && banners.fetched.contains("spring.png"));
        } finally {
            banners.stop();
        }
    }
}
