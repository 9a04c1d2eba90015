package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.page.pageroutor.listener.IRouterListener;
import com.aliyun.alink.page.pageroutor.listener.PanelListener;
import com.aliyun.alink.page.pageroutor.plugin.IPanelPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MtopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page router as the app starts it (AlinkSDK.init -> BoneKitSDK.init -> ARouter.init and
 * PackageConfigHelper.init), with route tables from the router config API of the MTOP gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * The "rn" prefix; the expected URLs show {h5Env} replaced by "release".
     */
    static final String RN_PREFIX = "{\"rn\":\"https://gaic.alicdn.com/aic/h5/{h5Env}/\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private MtopServer server;
    private Activity activity;
    private String key;

    @Before
    public void setUp() throws Exception {
        server = new MtopServer().start();
        // Expected RN URLs embed this key after "reacts_".
        key = ARouter.getBoneAppKey();
    }

    /**
     * Starts an Activity: the app comes to the front and the config manager refreshes the router
     * config. Fetches queued by earlier tests' app starts are dropped first (each waits 5 s when no
     * gateway answers).
     */
    private Activity start() throws Exception {
        // Reaches the manager's private fetcher and its handler by reflection; renaming either
        // field makes getDeclaredField throw NoSuchFieldException.
        Field fetcher = SimpleConfigManager.class.getDeclaredField("fetcher");
        fetcher.setAccessible(true);
        Field handler = fetcher.getType().getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(fetcher.get(SimpleConfigManager.getInstance(app)))).removeCallbacksAndMessages(null);
        // setup() takes the Activity through create, start and resume.
        return activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AlinkNetTest.stop(server);
    }


    /**
     * Runs the main looper until the value is there (answers that need the UI thread land there).
     * Up to 30 s: the config manager fetches one config at a time, and a request the app sent at
     * start to no gateway waits 5 s for its answer.
     */
    static <T> T await(Callable<T> value) throws Exception {
        return AlinkNetTest.await(value, 1500);
    }

    @Test
    public void remoteRouteTableTakesCodesToTheirPages() throws Exception {
        server.putRouter("prefix", RN_PREFIX);
        server.putRouter("items", "{\"dev-page\":{\"uri\":\"dev/index\",\"type\":\"RN\",\"prefix\":\"rn\",\"pt\":-1},"
                + "\"help\":{\"uri\":\"https://help.example/faq.html\",\"type\":\"H5\",\"pt\":-1}}");
        start();
        // The H5 target's appearance shows the fetched table has been applied.
        await(() -> TargetManager.getTarget("help") != null);

        // The deviceId query appears both in the RN URL and as a string extra.
        assertTrue(ARouter.navigate(activity, "alink://p.aliplus.com/dev-page?deviceId=9"));
        Intent rn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARouterUtil.ACTION_NAVIGATION, rn.getAction());
        assertEquals("reacts_" + key + "://gaic.alicdn.com/aic/h5/release/dev/index.js?deviceId=9", rn.getDataString());
        assertEquals("9", rn.getStringExtra("deviceId"));
        assertTrue(ARouter.navigate(app, "alink://p.aliplus.com/help"));
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(ARouterUtil.ACTION_NAVIGATION_WEB, h5.getAction());
        assertEquals("https://help.example/faq.html", h5.getDataString());
        Bundle from = new Bundle();
        from.putString("from", "settings");
        // The Bundle's entries arrive as extras on the started intent.
        assertTrue(ARouterUtil.navigate(app, "alink://p.aliplus.com/help", from));
        assertEquals("settings", shadowOf(app).getNextStartedActivity().getStringExtra("from"));

        // the table is kept by the config manager: a new start reads it back
        TargetManager.getTargetMap().clear();
        ARouter.init(app, "release", "2.0.0", key);
        assertEquals("dev/index", TargetManager.getTarget("dev-page").uri);
    }

    @Test
    public void aCodeMissingFromTheTableIsLookedUpAloneThenOpened() throws Exception {
        server.putRouter("late-page", "{\"prefix\":" + RN_PREFIX + ",\"item\":{\"uri\":\"late/index\",\"type\":\"RN\",\"prefix\":\"rn\",\"pt\":-1}}");
        start();
        // A missing code makes navigate return false and show a loading dialog; the page opens
        // only once the single-code lookup answers.
        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/late-page"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("reacts_" + key + "://gaic.alicdn.com/aic/h5/release/late/index.js", started.getDataString());
        await(() -> !loading.isShowing());

        final List<String> heard = new CopyOnWriteArrayList<>();
        // With a listener, "loading" comes first and the lookup failure arrives as "error" plus
        // the gateway's code; nothing is started.
        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/no-such-page", new Heard(heard)));
        await(() -> heard.contains("fail error " + MtopServer.NOT_FOUND));
        assertEquals("loading", heard.get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void interceptorsAndSubRoutersBuildTheirIntents() throws Exception {
        start();
        Bundle extras = new Bundle();
        extras.putString("extraParams", "{\"uuid\":\"D1\"}");
        // putExtras applies to the following navigateForResult; appoint_delay opens the timing
        // list with its mode and with extraParams as the device info.
        assertTrue(ARouter.putExtras(extras).navigateForResult(activity, "alink://p.aliplus.com/appoint_delay", 5));
        ShadowActivity.IntentForResult timing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, timing.requestCode);
        assertEquals(ARouterUtil.PAGE_URL_TIMING_LIST, timing.intent.getDataString());
        assertEquals("KEY_MODE_DELAYT", timing.intent.getStringExtra("KEY_MODE"));
        assertEquals("{\"uuid\":\"D1\"}", timing.intent.getStringExtra("KEY_DEVICE_INFO"));

        // The ".MP4" URL is opened with type "video/mp4", while ".avi" is refused.
        assertTrue(ARouter.navigate(app, "alink://p.aliplus.com/play_video?url=http://127.0.0.1/v.MP4"));
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
        assertEquals("http://127.0.0.1/v.MP4", video.getDataString());
        assertFalse(ARouter.navigate(app, "alink://p.aliplus.com/play_video?url=http://127.0.0.1/v.avi"));
    }

    @Test
    public void devicePanelsReachPanelPluginsAndBadCallsOpenNothing() throws Exception {
        start();
        // The prefix and target are bound directly, so no fetch is involved.
        TargetManager.bindPrefix("rn", "https://gaic.alicdn.com/aic/h5/release/");
        TargetManager.bindTarget("lamp", new com.aliyun.alink.page.pageroutor.bean.RouterBean("lamp/panel", "RN", "rn", 0));
        final List<String> panels = new CopyOnWriteArrayList<>();
        ARouterUtil.registerPanelPlugin("test", new IPanelPlugin() {
            public void isDevicePanel(String uri, Intent intent) {
                panels.add(uri + " " + intent.getStringExtra("akpt"));
            }
        });
        assertTrue(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/lamp", new PanelListener()));
        // The plugin is called with the H5-style URL carrying akpt=0 and with the intent's akpt
        // extra, and the RN page is still started.
        assertEquals("https://gaic.alicdn.com/aic/h5/release/lamp/panel?akpt=0 0", panels.get(0));
        assertEquals("reacts_" + key + "://gaic.alicdn.com/aic/h5/release/lamp/panel.js?akpt=0",
                shadowOf(activity).getNextStartedActivity().getDataString());
        ARouterUtil.unRegisterPanelPlugin("test");

        // A wrong host, an empty URL and a null app key each return false, and none of them starts
        // an activity.
        assertFalse(ARouter.navigate(activity, "alink://nowhere.example/lamp"));
        assertFalse(ARouter.navigate(activity, ""));
        ARouter.setBoneAppKey(null);
        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/lamp"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The key is restored because ARouter's state is static and outlives this test.
        ARouter.setBoneAppKey(key);
    }

    /**
     * Records each listener call as a string, in call order.
     */
    static class Heard implements IRouterListener {
        final List<String> heard;
        Heard(List<String> heard) { this.heard = heard; }
        public void loadConfigSuccess(Context context) { heard.add("success"); }
        public void loadingConfig(Context context) { heard.add("loading"); }
        public void beginSkip() { heard.add("begin"); }
        public void endSkip() { heard.add("end"); }
        public void loadConfigFail(Context context, String message) { heard.add("fail " + message); }
    }

    @Test
    public void aCodeLookedUpForTheAppStillOpensAfterAnotherPageIsOpenedForAResult() throws Exception {
        server.putRouter("app-page", "{\"prefix\":" + RN_PREFIX + ",\"item\":{\"uri\":\"app/index\",\"type\":\"RN\",\"prefix\":\"rn\",\"pt\":-1}}");
        start();
        // The lookup is started from the application context. While it is pending, another page is
        // opened for a result from the Activity, and the await skips other intents until the
        // app/index one appears.
        assertFalse(ARouter.navigate(app, "alink://p.aliplus.com/app-page"));
        Bundle extras = new Bundle();
        extras.putString("extraParams", "{\"uuid\":\"D1\"}");
        assertTrue(ARouter.putExtras(extras).navigateForResult(activity, "alink://p.aliplus.com/appoint_delay", 5));
        Intent started = await(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && String.valueOf(i.getDataString()).endsWith("app/index.js") ? i : null;
        });
        assertEquals("reacts_" + key + "://gaic.alicdn.com/aic/h5/release/app/index.js", started.getDataString());
    }

    @Test
    public void aSecondTapWhileTheCodeIsLookedUpStillOpensThePageAndClosesBothLoaders() throws Exception {
        server.putRouter("tap-page", "{\"prefix\":" + RN_PREFIX + ",\"item\":{\"uri\":\"tap/index\",\"type\":\"RN\",\"prefix\":\"rn\",\"pt\":-1}}");
        start();
        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/tap-page"));
        Dialog first = ShadowDialog.getLatestDialog();
        // A second tap shows a second dialog; the one answer must open the page and dismiss both
        // dialogs.
        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/tap-page"));
        Dialog second = ShadowDialog.getLatestDialog();
        Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("reacts_" + key + "://gaic.alicdn.com/aic/h5/release/tap/index.js", started.getDataString());
        await(() -> !first.isShowing() && !second.isShowing());
    }
}
