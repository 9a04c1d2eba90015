// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.devsupport.NativeModuleCallExceptionHandlerProvider;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.AppRegistry;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One React instance: makes its context (core modules plus the packages' modules), "loads" the
 * bundle file and runs the app component of attached root views.
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final String jsBundleFile;
    private final List<ReactPackage> packages;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> attachedRootViews = new CopyOnWriteArrayList<>();
    private LifecycleState lifecycleState;
    private volatile ReactContext currentReactContext;
    private Activity currentActivity;
    private boolean hasStartedCreatingInitialContext;

    ReactInstanceManager(Builder builder) {
        application = builder.application;
        jsBundleFile = builder.jsBundleFile;
        packages = builder.packages;
        exceptionHandler = builder.exceptionHandler != null ? builder.exceptionHandler
                : NativeModuleCallExceptionHandlerProvider.getDefaultNativeModuleCallExceptionHandler();
        lifecycleState = builder.initialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This stub builds the context synchronously on the calling thread and returns only after
     * listeners ran. React Native builds it on a background thread and notifies listeners on the
     * UI thread.
     */
    public void createReactContextInBackground() {
        if (hasStartedCreatingInitialContext) {
            return;
        }
        hasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UIManagerModule(context));
        modules.add(new DeviceEventManagerModule(context));
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        CatalystInstanceImpl catalystInstance = new CatalystInstanceImpl(modules, exceptionHandler);
        context.initializeWithInstance(catalystInstance);
        try {
            catalystInstance.loadScriptFromFile(jsBundleFile, jsBundleFile);
        } catch (RuntimeException e) {
            if (exceptionHandler == null) {
                throw e;
            }
            exceptionHandler.handleException(e);
            return;
        }
        catalystInstance.initialize();
        currentReactContext = context;
        if (lifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(currentActivity);
        }
        for (ReactRootView rootView : attachedRootViews) {
            runApplication(rootView);
        }
        for (ReactInstanceEventListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        lifecycleState = LifecycleState.RESUMED;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause() {
        if (lifecycleState == LifecycleState.RESUMED) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
            if (currentReactContext != null) {
                currentReactContext.onHostPause();
            }
        }
    }

    public void onHostDestroy() {
        if (lifecycleState == LifecycleState.RESUMED) {
            onHostPause();
        }
        if (lifecycleState == LifecycleState.BEFORE_RESUME) {
            lifecycleState = LifecycleState.BEFORE_CREATE;
            if (currentReactContext != null) {
                currentReactContext.onHostDestroy();
            }
        }
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentReactContext != null) {
            currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy() {
        onHostDestroy();
        if (currentReactContext != null) {
            currentReactContext.destroy();
            currentReactContext = null;
        }
        hasStartedCreatingInitialContext = false;
        currentActivity = null;
    }

    void attachMeasuredRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
        if (currentReactContext != null) {
            runApplication(rootView);
        }
    }

    void detachRootView(ReactRootView rootView) {
        if (attachedRootViews.remove(rootView) && currentReactContext != null
                && currentReactContext.hasActiveCatalystInstance()) {
            currentReactContext.getNativeModule(UIManagerModule.class).removeRootView(rootView);
            currentReactContext.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(rootView.getId());
        }
    }

    private void runApplication(ReactRootView rootView) {
        int rootTag = currentReactContext.getNativeModule(UIManagerModule.class).addMeasuredRootView(rootView);
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", rootTag);
        Bundle launchOptions = rootView.getLaunchOptions();
        if (launchOptions != null) {
            appParams.putMap("initialProps", Arguments.fromBundle(launchOptions));
        }
        currentReactContext.getJSModule(AppRegistry.class).runApplication(rootView.getJSModuleName(), appParams);
    }

    public static class Builder {
        private final List<ReactPackage> packages = new ArrayList<>();
        private Application application;
        private String jsBundleFile;
        private String jsMainModuleName;
        private NativeModuleCallExceptionHandler exceptionHandler;
        private LifecycleState initialLifecycleState;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /**
         * The flag is ignored in this stub, so no developer support such as packager reload or red
         * box is set up, unlike React Native when it is true.
         */
        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            this.jsBundleFile = jsBundleFile;
            return this;
        }

        /**
         * Kept only so build() accepts it in place of a bundle file; nothing is fetched from a
         * packager under this name, unlike React Native in developer mode.
         */
        public Builder setJSMainModuleName(String jsMainModuleName) {
            this.jsMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
            this.exceptionHandler = handler;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            this.initialLifecycleState = initialLifecycleState;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public ReactInstanceManager build() {
            if (application == null) {
                throw new IllegalStateException("Application property has not been set with this builder");
            }
            if (jsBundleFile == null && jsMainModuleName == null) {
                throw new IllegalStateException("Either MainModuleName or JS Bundle File needs to be provided");
            }
            if (initialLifecycleState == null) {
                throw new IllegalStateException("Initial lifecycle state was not set");
            }
            return new ReactInstanceManager(this);
        }
    }
}
