package com.aliyun.alink.alirn.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.aliyun.alink.alirn.JsSide;
import com.aliyun.alink.sdk.alirn.OnReactInstanceReadyListener;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper;
import com.aliyun.alink.sdk.alirn.WrapperState;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StaticFileServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReactInstanceManagerWrapperPoolTest {

    StaticFileServer cdn;
    JsSide js;
    ReactInstanceManagerWrapperPool pool;
    String bundleUrl;

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("cdn").toFile();
        new File(root, "bone-base").mkdirs();
        Files.write(new File(root, "bone-base/base.android.js").toPath(), "/* bone base */".getBytes("UTF-8"));
        cdn = new StaticFileServer(root, 0).start();
        bundleUrl = "http://127.0.0.1:" + cdn.getPort() + "/bone-base/base.android.js";
        js = JsSide.install();
        Field f = ReactInstanceManagerWrapperPool.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        pool = ReactInstanceManagerWrapperPool.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        js.uninstall();
        cdn.stop();
        // the next app start (BoneKitSDK.init) makes its own pool
        Field f = ReactInstanceManagerWrapperPool.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static PreloadConfiguration config(final String url, final boolean preRender, final boolean reuse, final int min, final int max) {
        return new PreloadConfiguration() {
            public boolean isPreRenderEnable() { return preRender; }
            public boolean isReuseEnable() { return reuse; }
            public String getBundleUrl() { return url; }
            public String getModuleName() { return "Bone"; }
            public int getMaxInstanceNumber() { return max; }
            public int getMinInstanceNumber() { return min; }
        };
    }

    @Test
    public void preloadsHandsOutReusesAndTrimsInstances() throws Exception {
        pool.initialize(RuntimeEnvironment.getApplication(), config(bundleUrl, true, true, 1, 3));
        JsSide.waitFor(() -> !pool.idleWrappers.isEmpty());

        ReactInstanceWrapper wrapper = pool.getReactInstanceManagerWrapper();
        assertEquals(WrapperState.BaseRendered, wrapper.getState());
        assertNotNull(wrapper.getRootView());
        assertEquals(1, js.find("AppRegistry", "runApplication").size());
        CatalystInstanceImpl catalyst = (CatalystInstanceImpl) wrapper.getInstanceManager().getCurrentReactContext().getCatalystInstance();
        assertEquals(1, catalyst.getLoadedScripts().size());
        // taking the only idle instance starts the next one
        JsSide.waitFor(() -> !pool.idleWrappers.isEmpty());

        // a page loaded into it is cached on recycle and handed out again for the same page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        wrapper.onBizLoaded("https://cdn/page.js", "{\"b\":2,\"a\":1}", null);
        assertEquals("https://cdn/page.js?a=1&b=2", wrapper.getUrlWithParams());
        pool.recycle(wrapper);
        assertEquals(1, pool.reusableWrappers.size());
        assertSame(wrapper, pool.getReactInstanceManagerWrapper("https://cdn/page.js", "{\"a\":1,\"b\":2}", null));

        // low memory: cached ones are destroyed and nothing is cached for 30 s
        pool.recycle(wrapper);
        pool.onLowManager();
        assertTrue(pool.reusableWrappers.isEmpty());
        assertEquals(WrapperState.Destroyed, wrapper.getState());
        assertTrue(catalyst.isDestroyed());
    }

    @Test
    public void waitingCallersGetTheNextInstanceOrTheBuildError() throws Exception {
        final List<Object> results = new ArrayList<>();
        OnReactInstanceReadyListener listener = new OnReactInstanceReadyListener() {
            public void onReady(ReactInstanceWrapper wrapper) { results.add(wrapper); }
            public void onError(int code, String error, Exception e) { results.add(code); }
        };
        // no bundle at this URL: download fails, code 2
        pool.initialize(RuntimeEnvironment.getApplication(), config(bundleUrl + ".missing", false, false, 1, 1));
        pool.getReactInstanceManagerWrapperAsync(listener);
        JsSide.waitFor(() -> !results.isEmpty());
        assertEquals(2, results.get(0));

        // offline and no cached copy: code 1 (a fresh pool, so no earlier build answers)
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        results.clear();
        pool = new ReactInstanceManagerWrapperPool();
        pool.initialize(RuntimeEnvironment.getApplication(), config(bundleUrl, false, false, 1, 1));
        pool.getReactInstanceManagerWrapperAsync(listener);
        JsSide.waitFor(() -> !results.isEmpty());
        assertEquals(1, results.get(0));
    }

    @Test
    public void waitingCallerGetsBuiltInstanceWithoutPreRender() throws Exception {
        final List<ReactInstanceWrapper> ready = new ArrayList<>();
        pool.initialize(RuntimeEnvironment.getApplication(), config(bundleUrl, false, false, 1, 1));
        JsSide.waitFor(() -> !pool.idleWrappers.isEmpty());
        pool.getReactInstanceManagerWrapper();
        pool.getReactInstanceManagerWrapperAsync(new OnReactInstanceReadyListener() {
            public void onReady(ReactInstanceWrapper wrapper) { ready.add(wrapper); }
            public void onError(int code, String error, Exception e) { }
        });
        JsSide.waitFor(() -> !ready.isEmpty());
        assertEquals(WrapperState.BaseLoaded, ready.get(0).getState());
        assertNull(ready.get(0).getRootView());
        assertTrue(pool.busyWrappers.contains(ready.get(0)));
        // without reuse a recycled instance is destroyed
        pool.recycle(ready.get(0));
        assertFalse(ready.get(0).isContextActive());
    }

    @Test
    public void aPreRenderThatNeverSaysItWillRenderIsDestroyed() throws Exception {
        js.uninstall();   // this bundle's app component never tells PerformanceTracker it will render
        final List<CatalystInstanceImpl> rendering = new CopyOnWriteArrayList<>();
        CatalystInstanceImpl.JSListener silent = (instance, module, method, args) -> {
            if ("runApplication".equals(method)) rendering.add(instance);
        };
        CatalystInstanceImpl.addJSListener(silent);
        try {
            pool.initialize(RuntimeEnvironment.getApplication(), config(bundleUrl, true, true, 1, 1));
            JsSide.waitFor(() -> !rendering.isEmpty());
            // the build gives up after 10 s; the instance it started is not left running
            JsSide.waitFor(() -> rendering.get(0).isDestroyed());
            assertTrue(pool.idleWrappers.isEmpty());
        } finally {
            CatalystInstanceImpl.removeJSListener(silent);
        }
    }

    @Test
    public void initializeRefusesInvalidConfigurations() {
        Application app = RuntimeEnvironment.getApplication();
        pool.initialize(app, config(bundleUrl, false, true, 1, 3)); // reuse needs pre-render
        assertFalse(pool.isEnable());
        pool.initialize(app, config(bundleUrl, true, true, 4, 5)); // min above 3
        assertFalse(pool.isEnable());
        pool.initialize(app, config(bundleUrl, true, true, 2, 1)); // max below min
        assertFalse(pool.isEnable());
        pool.initialize(app, config("", true, true, 1, 3));
        assertFalse(pool.isEnable());
        assertNull(pool.getReactInstanceManagerWrapper());
    }
}
