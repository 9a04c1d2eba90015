package com.quavidex.btsmartlittedream.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone and password login against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AccountServer server;

    @Before
    public void register() throws Exception {
        // Fixed port: HttpReqManager is given no address, so the app's requests go to this port.
        server = new AccountServer().start(6699);
        RequestServices services = HttpReqManager.createService(RequestServices.class);
        // ret 0 means accepted. getRet() is unboxed, so a missing ret fails with a
        // NullPointerException.
        assertEquals(0, (int) services.postCheckCode("13800000000", "1", "14").execute().body().getRet());
        String code = server.checkCode("13800000000");
        // Registered with the MD5 of "secret", so the login screen must hash the typed password
        // the same way.
        assertEquals(0, (int) services.postRegister("13800000000", MD5Utils.encode("secret"), code, "14").execute().body().getRet());
    }

    @After
    public void stop() {
        // Stopped after every test, so the next @Before can bind 6699 again.
        server.stop();
    }

    private LoginActivity login(String mobile, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_user)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edt_pwd)).setText(password);
        activity.findViewById(R.id.tv_done).performClick();
        return activity;
    }

    /** Runs the main looper until the login reply has been handled (a screen started or a toast). */
    private Intent await(LoginActivity activity) throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep, for the network thread, plus up to 400 ms of the
        // main looper: at least 5 s before giving up.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).peekNextStartedActivity();
            // A toast with no started screen returns null, which is how a refusal is told apart.
            if (next != null || ShadowToast.getLatestToast() != null) return next;
        }
        throw new AssertionError("no reply");
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndIsRemembered() throws Exception {
        LoginActivity activity = login("13800000000", "secret");
        assertEquals(MainActivity.class.getName(), await(activity).getComponent().getClassName());
        assertTrue(SharePreferecnceUtils.getLoginState());
        assertEquals("1", CustomLoginBusiness.getInstance().getUserID());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        LoginActivity activity = login("13800000000", "wrong");
        assertNull(await(activity));
        assertEquals(activity.getString(R.string.toase_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(SharePreferecnceUtils.getLoginState());
    }

    @Test
    public void emptyFieldsKeepLoginDisabled() throws Exception {
        LoginActivity activity = login("13800000000", "");
        assertFalse(((TextView) activity.findViewById(R.id.tv_done)).isEnabled());
        // Half a second of real time and a second of looper, so a late reply would have shown up
        // by now.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
