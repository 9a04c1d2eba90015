package com.aliyun.alink.alirn;

import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.sdk.rn.external.ALinkExternalPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Plays the JS side of the Bone base bundle in tests: records every call native code makes into JS
 * and, as the bundle does when its app component runs, tells PerformanceTracker it will render.
 */
public class JsSide implements CatalystInstanceImpl.JSListener {

    public static class Call {
        public final CatalystInstanceImpl instance;
        public final String module, method;
        public final Object[] args;

        Call(CatalystInstanceImpl instance, String module, String method, Object[] args) {
            this.instance = instance;
            this.module = module;
            this.method = method;
            this.args = args;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    public static JsSide install() {
        // PerformanceTracker counts frames with a callback that asks for every next frame: frames
        // come only as the clock moves (16 ms a frame), as on a device, so idling the looper ends.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        JsSide js = new JsSide();
        CatalystInstanceImpl.addJSListener(js);
        return js;
    }

    public void uninstall() {
        CatalystInstanceImpl.removeJSListener(this);
    }

    @Override
    public void onJSCall(CatalystInstanceImpl instance, String module, String method, Object[] args) {
        calls.add(new Call(instance, module, method, args));
        if ("AppRegistry".equals(module) && "runApplication".equals(method)) {
            instance.getNativeModule(PerformanceTrackerModule.class).onBoneWillRender(null);
        }
    }

    public List<Call> find(String module, String method) {
        List<Call> ret = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.module.equals(module) && c.method.equals(method)) {
                    ret.add(c);
                }
            }
        }
        return ret;
    }

    /** Runs the main looper, a frame at a time, until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A live instance with the Bone core and widget modules, built the way the pool builds it. */
    public static ReactContext startInstance() throws Exception {
        File bundle = File.createTempFile("bone", ".js");
        Files.write(bundle.toPath(), "/* base */".getBytes("UTF-8"));
        ReactInstanceManager manager = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setJSBundleFile(bundle.getPath())
                .setJSMainModuleName("Bone")
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .addPackage(new ALinkCorePackage())
                .addPackage(new ALinkExternalPackage())
                .build();
        manager.createReactContextInBackground();
        return manager.getCurrentReactContext();
    }
}
