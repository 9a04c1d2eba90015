// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ExecutorToken;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The catalyst instance: holds the native modules and stands where the JS engine would be. A script
 * "load" only checks and records the file; every call into JS (callFunction and the methods of JS
 * module proxies) is recorded and handed to the registered {@link JSListener}s, which play JS.
 */
public class CatalystInstanceImpl implements CatalystInstance {

    /** Plays the JS side: gets every call native code makes into JS. */
    public interface JSListener {
        void onJSCall(CatalystInstanceImpl instance, String module, String method, Object[] args);
    }

    private static final List<JSListener> jsListeners = new CopyOnWriteArrayList<>();

    public static void addJSListener(JSListener listener) {
        jsListeners.add(listener);
    }

    public static void removeJSListener(JSListener listener) {
        jsListeners.remove(listener);
    }

    private final ExecutorToken mMainExecutorToken = new ExecutorToken();
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private final List<String> jsCalls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> loadedScripts = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean destroyed;

    public CatalystInstanceImpl(List<NativeModule> modules, NativeModuleCallExceptionHandler exceptionHandler) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
        this.exceptionHandler = exceptionHandler;
    }

    /** Initializes the native modules, as RN does once the instance is set up. */
    public void initialize() {
        for (NativeModule module : nativeModules.values()) {
            module.initialize();
        }
    }

    public void loadScriptFromFile(String fileName, String sourceURL) {
        if (fileName == null || !new File(fileName).isFile()) {
            throw new RuntimeException("Could not load script " + fileName);
        }
        loadedScripts.add(sourceURL);
    }

    /** Source URLs of the scripts loaded so far. */
    public List<String> getLoadedScripts() {
        return new ArrayList<>(loadedScripts);
    }

    /** "module.method" of every call made into JS so far. */
    public List<String> getJSCalls() {
        return new ArrayList<>(jsCalls);
    }

    @Override
    public void callFunction(ExecutorToken executorToken, String module, String method, NativeArray arguments) {
        callJS(module, method, arguments == null ? new Object[0] : arguments.toArray());
    }

    void callJS(String module, String method, Object[] args) {
        if (destroyed) {
            return;
        }
        jsCalls.add(module + "." + method);
        for (JSListener listener : jsListeners) {
            try {
                listener.onJSCall(this, module, method, args);
            } catch (RuntimeException e) {
                if (exceptionHandler == null) {
                    throw e;
                }
                exceptionHandler.handleException(e);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return "toString".equals(method.getName()) ? jsInterface.getSimpleName() : null;
                }
                callJS(jsInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                return null;
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (Map.Entry<Class<?>, NativeModule> entry : nativeModules.entrySet()) {
            if (nativeModuleInterface.isAssignableFrom(entry.getKey())) {
                return (T) entry.getValue();
            }
        }
        return null;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (NativeModule module : nativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    /**
     * Empty: the listener is dropped and never told when the bridge goes idle or busy, unlike
     * React Native, which reports both to it.
     */
    @Override
    public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
    }
}
