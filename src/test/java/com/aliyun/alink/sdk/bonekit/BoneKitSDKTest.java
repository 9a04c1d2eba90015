/*
 * Checks the Bone React Native runtime set up at application start, with JsSide recording calls
 * made into JS. setUp serves a zipped base bundle from a local file host and announces it with its
 * MD5 through the MtopServer package config. It then waits until bringing an activity to the front
 * makes the offline cache hold the bundle under BASE_URL. instance() draws a base-rendered wrapper
 * from the pool and resumes it. The tests then drive native modules through BoneBridge or a
 * Catalyst instance: app info, MTOP requests, the router plugin with activity results, and an
 * RNActivity page with colour picker and key events.
 */
package com.aliyun.alink.sdk.bonekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.alink.AlinkNetTest;
import com.aliyun.alink.alirn.JsSide;
import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.preload.ReactInstanceManagerWrapperPool;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.business.acache.AOfflinePackage;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.aliyun.alink.page.rn.RNActivity;
import com.aliyun.alink.sdk.alirn.OnReactInstanceReadyListener;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper;
import com.aliyun.alink.sdk.alirn.WrapperState;
import com.aliyun.alink.sdk.bone.plugins.router.BoneRTCRouter;
import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StaticFileServer;
import standin.MtopServer;

/** The Bone container as AlinkSDK.init (run by CSmartApplication) starts it; JsSide plays JS. */
@RunWith(RobolectricTestRunner.class)
public class BoneKitSDKTest {

    StaticFileServer host;
    MtopServer mtop;
    JsSide js;
    Activity activity;
    /**
     * Arguments of each callback invocation, in order. For BoneBridge calls the first argument is
     * null on success and the second holds the result. The colour picker instead answers with the
     * colour map first.
     */
    final List<Object[]> answers = new ArrayList<>();
    final Callback cb = new Callback() {
        public void invoke(Object... args) {
            answers.add(args);
        }
    };

    /**
     * The cache key polled in setUp. It equals the package's urlPrefix followed by the zip entry
     * name base.android.js.
     */
    static final String BASE_URL = "https://gaic.alicdn.com/aic/h5/release/bone-base/base.android.js";

    @Before
    public void setUp() throws Exception {
        // the gateway's package config announces the base bundle, as a package whose urlPrefix is
        // the CDN's, with its zip on the file host
        File hostRoot = Files.createTempDirectory("zips").toFile();
        // The zip is built in memory with a single entry, so the same bytes are both written to
        // the host and hashed below.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("base.android.js"));
            out.write("/* bone base */".getBytes("UTF-8"));
        }
        Files.write(new File(hostRoot, "bone-base-1.0.0.zip").toPath(), zip.toByteArray());
        // Port 0 lets the server take a free port, which is read back through getPort for the zip
        // URL.
        host = new StaticFileServer(hostRoot, 0).start();
        StringBuilder md5 = new StringBuilder();
        // Lower-case hex with two digits per byte gives the 32-character MD5 declared in the
        // package entry, computed over exactly the bytes the host serves.
        for (byte b : MessageDigest.getInstance("MD5").digest(zip.toByteArray())) {
            md5.append(String.format("%02x", b));
        }
        mtop = new MtopServer().start();
        // The zip field points at the local host, while urlPrefix keeps the CDN path under which
        // the cache files the bundle.
        mtop.putPackage("bone-base", "{\"id\":1,\"name\":\"bone-base\",\"version\":\"1.0.0\","
                + "\"zip\":\"http://127.0.0.1:" + host.getPort() + "/bone-base-1.0.0.zip\",\"md5\":\"" + md5 + "\","
                + "\"urlPrefix\":\"https://gaic.alicdn.com/aic/h5/release/bone-base/\",\"isRequiredNew\":0}");
        // Installed before the activity comes up, so JS calls made by any instance built
        // afterwards are recorded.
        js = JsSide.install();
        // the app comes to the front: the package config is fetched again and the offline cache
        // takes the bundle from it
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsSide.waitFor(() -> AOfflinePackage.instance(RuntimeEnvironment.getApplication()).getFilePath(BASE_URL) != null);
    }

    @After
    public void tearDown() throws Exception {
        js.uninstall();
        host.stop();
        AlinkNetTest.stop(mtop);
    }

    /** An instance of the pool BoneKitSDK filled, resumed in the given Activity. */
    ReactContext instance(Activity activity) throws Exception {
        // Receives either the ready wrapper or the integer error code, whichever the listener is
        // given.
        final List<Object> results = new ArrayList<>();
        OnReactInstanceReadyListener listener = new OnReactInstanceReadyListener() {
            public void onReady(ReactInstanceWrapper wrapper) { results.add(wrapper); }
            public void onError(int code, String error, Exception e) { results.add(code); }
        };
        // builds started at app start, before the package was cached, answer their download error
        // (2) to whoever waits; then the next build is asked for
        for (int i = 0; i < 3 && (results.isEmpty() || !(results.get(0) instanceof ReactInstanceWrapper)); i++) {
            results.clear();
            ReactInstanceManagerWrapperPool.getInstance().getReactInstanceManagerWrapperAsync(listener);
            JsSide.waitFor(() -> !results.isEmpty());
        }
        ReactInstanceWrapper wrapper = (ReactInstanceWrapper) results.get(0);
        // The wrapper must already be BaseRendered. Resuming its manager in the activity provides
        // the current ReactContext returned below.
        assertEquals(WrapperState.BaseRendered, wrapper.getState());
        wrapper.getInstanceManager().onHostResume(activity);
        return wrapper.getInstanceManager().getCurrentReactContext();
    }

    @Test
    public void alinkSdkInitStartsTheBoneRuntimeWithItsPluginsAndBaseBundle() throws Exception {
        // The runtime runs in the release CDN environment, caches through ReactCache, pre-warms
        // instances in the pool and routes with the Alink app key.
        assertEquals("release", RNGlobalConfig.cdnEnv);
        assertTrue(RNGlobalConfig.getCacheHolder().getCache() instanceof ReactCache);
        assertTrue(ReactInstanceManagerWrapperPool.getInstance().isEnable());
        assertEquals(ALinkConfigure.appkey, ARouter.getBoneAppKey());

        ReactContext context = instance(activity);
        // The base bundle was started on this instance through AppRegistry.runApplication.
        assertTrue(((CatalystInstanceImpl) context.getCatalystInstance()).getJSCalls().contains("AppRegistry.runApplication"));

        BoneBridge bridge = context.getNativeModule(BoneBridge.class);
        // getAppInfo answers at once, so the first answer is read without waiting. Its result,
        // argument 1, carries the application's package name.
        bridge.call("BoneApp", "getAppInfo", Arguments.fromJavaArgs(new Object[0]), cb);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ((ReadableMap) answers.get(0)[1]).getString("packageName"));

        // BoneRequest goes through the MTOP gateway; the alink prefix is kept when not the open SDK
        WritableMap params = Arguments.createMap();
        WritableMap boneContext = Arguments.createMap();
        boneContext.putString("page", "index");
        WritableMap opts = Arguments.createMap();
        opts.putString("v", "1.0");
        // Stores a router on the gateway. The request below is checked only for a null error and a
        // result that mentions routers.
        mtop.putRouter("items", "{\"p\":{\"uri\":\"a\"}}");
        bridge.call("BoneRequest", "send", Arguments.fromJavaArgs(new Object[]{"mtop.openalink.alinkapp.dsir.get.routers", params, boneContext, opts}), cb);
        // BoneRequest answers later, so the test waits for a second answer.
        JsSide.waitFor(() -> answers.size() > 1);
        assertNull(answers.get(1)[0]);
        assertTrue(String.valueOf(answers.get(1)[1]), String.valueOf(answers.get(1)[1]).contains("routers"));
    }

    @Test
    public void routerPluginOpensPagesAndReturnsTheirResultsToJs() throws Exception {
        ReactContext context = instance(activity);
        BoneBridge bridge = context.getNativeModule(BoneBridge.class);
        // Registers emit as the event entry, so router events reach JS as the BoneEvent.emit calls
        // found below.
        bridge.registerEventEntry("emit");

        WritableMap params = Arguments.createMap();
        params.putString("id", "7");
        WritableMap config = Arguments.createMap();
        config.putBoolean("isReceivedResult", true);
        // The two calls answer in order: isValidURL's result flag first, then open's null error.
        bridge.call("BoneRCTRouter", "isValidURL", Arguments.fromJavaArgs(new Object[]{"https://www.example.com/page"}), cb);
        bridge.call("BoneRCTRouter", "open", Arguments.fromJavaArgs(new Object[]{"https://www.example.com/page", params, config}), cb);
        assertTrue(((ReadableMap) answers.get(0)[1]).getBoolean("result"));
        assertNull(answers.get(1)[0]);
        // With isReceivedResult true, open starts the page for a result. The params travel as
        // intent extras, so id 7 appears on the started intent.
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("7", started.getStringExtra("id"));

        Intent result = new Intent().putExtra("picked", "blue");
        // Returning a result under the router's request code turns its extras into a
        // BoneReceivedResult event. The last emit carries them, so picked is blue.
        context.onActivityResult(activity, BoneRTCRouter.REQUEST_CODE_BONEROUTER, Activity.RESULT_OK, result);
        List<JsSide.Call> events = js.find("BoneEvent", "emit");
        assertEquals("BoneReceivedResult", events.get(events.size() - 1).args[0]);
        assertEquals("blue", ((ReadableMap) events.get(events.size() - 1).args[1]).getString("picked"));
    }

    @Test
    public void rnActivityShowsThePageBundleInAPooledInstance() throws Exception {
        File pageRoot = Files.createTempDirectory("pages").toFile();
        Files.write(new File(pageRoot, "page.js").toPath(), "/* page */".getBytes("UTF-8"));
        StaticFileServer pages = new StaticFileServer(pageRoot, 0).start();
        // once one instance is out, the build of app start has answered; the pool refills for the page
        instance(activity);
        try {
            // The scheme is react_ followed by the Bone app key, then the page server's host, port
            // and path. The check below finds the bundle among the loaded scripts under the
            // matching http URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("react_" + ARouter.getBoneAppKey() + "://127.0.0.1:" + pages.getPort() + "/page.js"));
            final RNActivity page = Robolectric.buildActivity(RNActivity.class, intent).setup().get();
            // A hidden progress bar marks the page as shown. The container must then hold exactly
            // one child.
            JsSide.waitFor(() -> page.progressBar.getVisibility() == android.view.View.GONE);
            assertEquals(1, ((android.view.ViewGroup) page.findViewById(com.aliyun.alink.open.R.id.rncontainer_rn)).getChildCount());
            String url = "http://127.0.0.1:" + pages.getPort() + "/page.js";
            CatalystInstanceImpl catalyst = null;
            // Several instances may have run an application. The one whose loaded scripts include
            // the page URL is taken, and if more than one matches, the last wins.
            for (JsSide.Call c : js.find("AppRegistry", "runApplication")) {
                if (c.instance.getLoadedScripts().contains(url)) {
                    catalyst = c.instance;
                }
            }
            assertNotNull(catalyst);

            // the colour picker widget reads a pixel of the page's root view (transparent) by its tag
            final android.view.View root = ((android.view.ViewGroup) page.findViewById(com.aliyun.alink.open.R.id.rncontainer_rn)).getChildAt(0);
            // The view needs a width before one of its pixels can be read.
            JsSide.waitFor(() -> root.getWidth() > 0);
            catalyst.getNativeModule(ColorPickerModule.class).getColor(root.getId(), 0, 0, cb);
            JsSide.waitFor(() -> !answers.isEmpty());
            assertEquals(0, ((ReadableMap) answers.get(0)[0]).getInt("a"));

            // keys JS registered reach it through the page
            catalyst.getNativeModule(KeyEventModule.class).registerKey(android.view.KeyEvent.KEYCODE_VOLUME_UP);
            assertTrue(page.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
            assertEquals("onKeyEvent", js.find("RCTDeviceEventEmitter", "emit").get(0).args[0]);
        } finally {
            // The page server is stopped even when an assertion above fails.
            pages.stop();
        }
    }
}
