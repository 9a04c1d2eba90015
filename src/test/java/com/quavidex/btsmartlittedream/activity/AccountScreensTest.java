/*
 * Walks the account screens the way a user does. Each test builds an activity, fills its fields
 * with type, taps with click and waits with waitFor for replies that come back on the main looper.
 * It follows started screens with started and open. An AccountServer on port 6699 answers the
 * requests. @Before starts a fresh server and registers KNOWN with the password "secret", and
 * @After stops it, so each test begins with exactly that one account. The public helpers waitFor
 * and click are also imported by BleTest.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.quavidex.btsmartlittedream.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Third-party login, register, reset password, change password against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String KNOWN = "13800000000";
    private AccountServer server;

    @Before
    public void start() throws Exception {
        server = new AccountServer().start(6699);
        // Setup goes straight to the request service. It asks for a check code for KNOWN, then
        // registers with the code read back from the server and the MD5 of "secret" as the
        // password.
        RequestServices services = HttpReqManager.createService(RequestServices.class);
        services.postCheckCode(KNOWN, "1", "14").execute();
        services.postRegister(KNOWN, MD5Utils.encode("secret"), server.checkCode(KNOWN), "14").execute();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come back on it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 300 ms main-looper time plus a 50 ms sleep, about 5 seconds of
        // real waiting, before failing with "no reply". The condition is checked after each idle
        // because replies are posted to that looper.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply");
    }

    /** A tap as on the phone: the main looper runs what is due before it and what it posts (ButterKnife re-arms there). */
    public static void click(View view) {
        // Idling before the tap runs anything already due; idling after it runs what the tap
        // posted.
        ShadowLooper.idleMainLooper();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static Intent started(Activity activity) throws InterruptedException {
        // Waits until some activity has been started, peeking so the intent stays queued, then
        // takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void toast(int id) throws InterruptedException {
        String expected = org.robolectric.RuntimeEnvironment.getApplication().getString(id);
        // Polls until the latest toast shows the resource's text. Before any toast exists,
        // String.valueOf gives "null", which never matches.
        waitFor(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Checks that the intent names the expected screen before building it, so a wrong hop fails
     * with both class names.
     */
    private <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void registerFromTheLoginScreenThenLogInWithTheNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_regist);
        RegisterActivity register = open(shadowOf(login).getNextStartedActivity(), RegisterActivity.class);
        type(register, R.id.edt_phone, "13900000001");
        // A fresh number gets the success toast. The code itself is read from the server further
        // down.
        click(register, R.id.tv_get_code);
        toast(R.string.register_check_code_succ);
        type(register, R.id.edt_pwd, "pw1");
        type(register, R.id.edt_pwd_check, "pw1");
        type(register, R.id.edt_check_code, server.checkCode("13900000001"));
        click(register, R.id.tv_submit);

        // Submitting should start the next screen with "registersucc" under "register".
        Intent next = started(register);
        assertEquals("registersucc", next.getStringExtra("register"));
        RegisterSuccActivity succ = open(next, RegisterSuccActivity.class);
        type(succ, R.id.edt_pwd, "pw1");
        // Logging in there with the new password should lead to MainActivity and leave the login
        // stored.
        click(succ, R.id.tv_submit);
        assertEquals(MainActivity.class.getName(), started(succ).getComponent().getClassName());
        assertTrue(SharePreferecnceUtils.getLoginState());
        // The test expects ID "2" for this second account. KNOWN, registered first, is expected to
        // be "1" in the reset test.
        assertEquals("2", CustomLoginBusiness.getInstance().getUserID());
    }

    @Test
    public void registerRefusesAKnownMobileAndAWrongCode() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_phone, KNOWN);
        // For a mobile that is already registered, asking for a code should start another screen
        // with "registed" and the mobile as extras.
        click(register, R.id.tv_get_code);
        Intent next = started(register);
        assertEquals("registed", next.getStringExtra("register"));
        assertEquals(KNOWN, next.getStringExtra("mobile"));

        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_phone, "13900000002");
        type(register, R.id.edt_pwd, "pw");
        type(register, R.id.edt_pwd_check, "other");
        type(register, R.id.edt_check_code, "000000");
        // Mismatched passwords should keep submit disabled and show the mismatch tip.
        assertFalse(register.findViewById(R.id.tv_submit).isEnabled());
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(register.getString(R.string.register_tip_password_check_fail),
                ((TextView) register.findViewById(R.id.tv_tip)).getText().toString());
        // Once the passwords match, submit works. The server refuses "000000", and its message
        // becomes the toast.
        type(register, R.id.edt_pwd_check, "pw");
        click(register, R.id.tv_submit);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("wrong check code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordInThreeStepsThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        ResetPasswordActivity reset = open(shadowOf(login).getNextStartedActivity(), ResetPasswordActivity.class);
        type(reset, R.id.edt_phone, KNOWN);
        click(reset, R.id.tv_get_code);
        toast(R.string.register_check_code_succ);
        type(reset, R.id.edt_check_code, "x");
        click(reset, R.id.tv_next);
        // A wrong code at the first step should show the server's refusal as a toast.
        waitFor(() -> "wrong check code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        click(reset, R.id.tv_get_code);
        // After a second request, the test waits until the server holds a code for KNOWN, then
        // types it.
        waitFor(() -> server.checkCode(KNOWN) != null);
        type(reset, R.id.edt_check_code, server.checkCode(KNOWN));
        click(reset, R.id.tv_next);
        // A correct code should reveal the new-password section. Submitting it should reveal the
        // login section, whose button leads to MainActivity.
        waitFor(() -> reset.findViewById(R.id.lay_reset).getVisibility() == View.VISIBLE);
        type(reset, R.id.edt_pwd, "new");
        type(reset, R.id.edt_pwd_check, "new");
        click(reset, R.id.tv_submit);
        waitFor(() -> reset.findViewById(R.id.lay_login).getVisibility() == View.VISIBLE);
        click(reset, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), started(reset).getComponent().getClassName());
        assertTrue(SharePreferecnceUtils.getLoginState());
        // KNOWN was registered first, so its expected ID is "1".
        assertEquals("1", CustomLoginBusiness.getInstance().getUserID());
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        // Logs KNOWN in through the request service and stores the reply. refreshContent is then
        // called, both before the screen is built.
        SharePreferecnceUtils.setLoginInfo(HttpReqManager.createService(RequestServices.class)
                .postLogin(KNOWN, MD5Utils.encode("secret"), "14").execute().body().string());
        CustomLoginBusiness.getInstance().refreshContent();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.edt_old_pwd, "wrong");
        type(modify, R.id.edt_pwd, "next");
        type(modify, R.id.edt_pwd_check, "next");
        click(modify, R.id.tv_next);
        // A wrong old password should get the server's message while the screen stays open.
        waitFor(() -> "wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(modify.isFinishing());

        type(modify, R.id.edt_old_pwd, "secret");
        click(modify, R.id.tv_next);
        // With the right old password, the screen shows success and finishes. A fresh login with
        // "next" then returns ret 0, which proves the change reached the server.
        toast(R.string.modify_password_succ);
        assertTrue(modify.isFinishing());
        assertTrue(HttpReqManager.createService(RequestServices.class)
                .postLogin(KNOWN, MD5Utils.encode("next"), "14").execute().body().string().contains("\"ret\":0"));
    }

    @Test
    public void thirdPartySignInServicesRefuseAndTheScreenSaysSo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Taobao and Weibo sign-in both end in the login-failed toast. ShadowToast.reset between
        // the taps clears the previous toast, so the next check cannot pass on a leftover one.
        click(login, R.id.iv_taobao);
        toast(R.string.toast_login_fail);
        ShadowToast.reset();
        click(login, R.id.iv_weibo);
        toast(R.string.toast_login_fail);
        ShadowToast.reset();

        // no WeChat app on the phone: the app's own notice
        click(login, R.id.iv_wechat);
        // Runs pending fragment transactions so that the dialog fragment added by the tap is
        // already in the list.
        login.getSupportFragmentManager().executePendingTransactions();
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof ToastDialogFragment);

        // WeChat's answer (WXEntryActivity): the code goes to the WeChat server, which is not reachable here
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "code";
        // A granted code is expected to end in the auth-failed toast.
        entry.onResp(granted);
        toast(R.string.toast_auth_fail);
        ShadowToast.reset();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled reply shows the cancel toast, and after both replies the user is still not
        // logged in.
        entry.onResp(cancelled);
        toast(R.string.toast_login_cancel);
        assertFalse(SharePreferecnceUtils.getLoginState());
    }

    @Test
    public void getCodeIsOfferedAgainOnceTheCountdownEnds() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_phone, "13900000003");
        click(register, R.id.tv_get_code);
        toast(R.string.register_check_code_succ);
        type(register, R.id.edt_check_code, "1"); // typing while the countdown runs greys the button
        // Advancing the main looper 61 seconds runs the countdown out. The button is then enabled
        // again and shows the "again" text.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(register.findViewById(R.id.tv_get_code).isEnabled());
        assertEquals(register.getString(R.string.register_code_again),
                ((TextView) register.findViewById(R.id.tv_get_code)).getText().toString());

        // The reset screen's countdown is expected to re-enable its button the same way for the
        // known mobile.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.edt_phone, KNOWN);
        click(reset, R.id.tv_get_code);
        toast(R.string.register_check_code_succ);
        type(reset, R.id.edt_check_code, "1");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(reset.findViewById(R.id.tv_get_code).isEnabled());
    }
}
