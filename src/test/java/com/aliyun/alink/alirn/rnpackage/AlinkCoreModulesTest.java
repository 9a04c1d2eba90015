package com.aliyun.alink.alirn.rnpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;

import com.aliyun.alink.alirn.JsSide;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.sdk.bone.plugins.request.BoneRequestPlugin;
import com.aliyun.alink.sdk.bone.plugins.system.BoneSystem;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StaticFileServer;

/** The Bone core modules as JS uses them; JsSide plays JS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlinkCoreModulesTest {

    JsSide js;
    ReactContext context;
    final List<Object[]> answers = new ArrayList<>();
    final Callback cb = new Callback() {
        public void invoke(Object... args) {
            answers.add(args);
        }
    };

    @Before
    public void setUp() throws Exception {
        js = JsSide.install();
        context = JsSide.startInstance();
        BonePluginRegistry.register("BoneSystem", BoneSystem.class);
        BonePluginRegistry.register(BoneRequestPlugin.API_SERVER_NAME, BoneRequestPlugin.class);
    }

    @After
    public void tearDown() {
        js.uninstall();
    }

    static WritableArray args(Object... values) {
        return Arguments.fromJavaArgs(values);
    }

    static WritableMap map(String... kv) {
        WritableMap m = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) {
            m.putString(kv[i], kv[i + 1]);
        }
        return m;
    }

    String errorCode(int i) {
        return ((ReadableMap) answers.get(i)[0]).getString("code");
    }

    @Test
    public void boneBridgeCallsPluginsAndEmitsEvents() throws Exception {
        BoneBridge bridge = context.getNativeModule(BoneBridge.class);
        bridge.call("BoneSystem", "getSystemInfo", args(), cb);
        assertNull(answers.get(0)[0]);
        assertEquals("android", ((ReadableMap) answers.get(0)[1]).getString("platform"));

        bridge.call("NoSuchPlugin", "x", args(), cb);
        bridge.call("BoneSystem", "noSuchMethod", args(), cb);
        assertEquals("4201", errorCode(1));
        assertEquals("4201", errorCode(2));

        // events wait until JS registers its entry, then go through BoneEvent.<entry>(name, params)
        bridge.emit("deviceStatusChange", new JSONObject("{\"uuid\":\"U1\"}"));
        assertTrue(js.find("BoneEvent", "emit").isEmpty());
        bridge.registerEventEntry("emit");
        bridge.emit("second", (JSONObject) null);
        List<JsSide.Call> events = js.find("BoneEvent", "emit");
        assertEquals(2, events.size());
        assertEquals("deviceStatusChange", events.get(0).args[0]);
        assertEquals("U1", ((ReadableMap) events.get(0).args[1]).getString("uuid"));
        assertEquals("second", events.get(1).args[0]);
    }

    @Test
    public void boneRequestChecksItsArguments() throws Exception {
        BoneBridge bridge = context.getNativeModule(BoneBridge.class);
        WritableMap v = map("v", "1.0");
        bridge.call("BoneRequest", "send", args("", map(), map("a", "b"), v), cb);
        bridge.call("BoneRequest", "send", args("mtop.alink.x", map(), map(), v), cb);
        bridge.call("BoneRequest", "send", args("mtop.alink.x", map(), map("a", "b"), map("x", "y")), cb);
        bridge.call("BoneRequest", "send", args("other.api", map(), map("a", "b"), v), cb);
        bridge.call("BoneRequest", "sendMtop", args("mtop.alink.x", map(), map()), cb);
        String[] expected = {"'code':'4300'", "'parameter':'boneContext'", "'code':'4302'", "'code':'4301'", "'parameter':'opts'"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(errorCode(i), errorCode(i).contains(expected[i]));
        }
    }

    @Test
    public void hotLoaderLoadsBundlesIntoTheLiveInstance() throws Exception {
        File root = Files.createTempDirectory("cdn").toFile();
        Files.write(new File(root, "biz.js").toPath(), "/* biz */".getBytes("UTF-8"));
        StaticFileServer cdn = new StaticFileServer(root, 0).start();
        try {
            HotLoaderModule loader = context.getNativeModule(HotLoaderModule.class);
            loader.loadBundle(Arguments.createMap(), cb);
            WritableMap wrongType = Arguments.createMap();
            wrongType.putInt("bundleUrl", 1);
            loader.loadBundle(wrongType, cb);
            String url = "http://127.0.0.1:" + cdn.getPort() + "/biz.js";
            for (int i = 0; i < 3; i++) { // the two made while the first runs wait their turn
                loader.loadBundle(map("bundleUrl", url), cb);
            }
            assertEquals("need bundleUrl", ((ReadableMap) answers.get(0)[0]).getString("message"));
            assertEquals("bundleUrl must be String", ((ReadableMap) answers.get(1)[0]).getString("message"));
            assertEquals(5, answers.size());
            assertEquals("success", ((ReadableMap) answers.get(2)[0]).getString("result"));
            final CatalystInstanceImpl catalyst = (CatalystInstanceImpl) context.getCatalystInstance();
            JsSide.waitFor(() -> catalyst.getLoadedScripts().contains(url));
        } finally {
            cdn.stop();
        }
    }

    @Test
    public void performanceTrackerReplaysLoadEventsOnceBoneIsReady() throws Exception {
        PerformanceTrackerModule tracker = context.getNativeModule(PerformanceTrackerModule.class);
        Bundle start = new Bundle();
        start.putString("url", "page.js");
        tracker.onLoadStart(start);
        tracker.onReused(start);
        assertTrue(js.find("BoneBootStrap", "emit").isEmpty());
        tracker.onBoneWillRender(null);
        tracker.waitBoneReady();
        tracker.onReused(start);
        List<JsSide.Call> emitted = js.find("BoneBootStrap", "emit");
        assertEquals(2, emitted.size());
        assertEquals("loadStart", emitted.get(0).args[0]);
        assertEquals("page.js", ((ReadableMap) emitted.get(0).args[1]).getString("url"));
        assertEquals("loadReused", emitted.get(1).args[0]);

        tracker.getMemoryInfo(cb);
        ReadableMap memory = (ReadableMap) answers.get(0)[0];
        assertTrue(memory.getInt("max") >= memory.getInt("total"));
    }

    @Test
    public void keyEventForwardsOnlyRegisteredKeys() {
        KeyEventModule keys = context.getNativeModule(KeyEventModule.class);
        assertEquals("onKeyEvent", keys.getConstants().get("EventName"));
        keys.registerKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(keys.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(keys.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        keys.unregisterKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(keys.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        List<JsSide.Call> events = js.find("RCTDeviceEventEmitter", "emit");
        assertEquals(1, events.size());
        assertEquals("onKeyEvent", events.get(0).args[0]);
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, ((ReadableMap) events.get(0).args[1]).getInt("keyCode"));
        assertEquals(KeyEvent.ACTION_DOWN, ((ReadableMap) events.get(0).args[1]).getInt("eventAction"));
    }
}
