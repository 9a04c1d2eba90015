/*
 * Hosts one React Native page in two phases. onCreate asks the shared pool for an instance
 * asynchronously. When the instance arrives, show attaches its root view and starts the hot load.
 * The instance is held in wrapper, which the lifecycle, result and key overrides all check for
 * null because they can run before the instance arrives. destroyed and the clearing of wrapper in
 * onDestroy cover callbacks that arrive after the page is gone. Each stage reports to
 * RNLoadingProgressListener, from WaitingInstance through InstanceReady to Done or an error state.
 */
package com.aliyun.alink.page.rn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.preload.ReactInstanceManagerWrapperPool;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.aliyun.alink.open.R;
import com.aliyun.alink.open.RNLoadingProgressListener;
import com.aliyun.alink.sdk.alirn.HotLoadListener;
import com.aliyun.alink.sdk.alirn.OnReactInstanceReadyListener;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper;
import com.facebook.react.bridge.ReactContext;

/**
 * Page of a Bone RN bundle, opened by the router with react_<appKey>://host/path.js (reacts_ for
 * https): takes a pre-rendered instance from the pool, shows its root view and hot-loads the page's
 * bundle into it; lifecycle, results and registered keys go to the instance.
 */
public class RNActivity extends Activity {

    public ProgressBar progressBar;

    RNLoadingProgressListener loadingListener;
    ReactInstanceWrapper wrapper;
    /**
     * Set in onDestroy; an instance that arrives after that is recycled instead of shown.
     */
    boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rn);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_rn);
        loadingListener = new RNLoadingProgressListener(this);
        // Reported before the pool request, so loading is shown while the pool works.
        loadingListener.onLoadingStatusChanged(LoadingStatus.WaitingInstance, 0);
        // Null when the intent has no data; that value is still passed to the pool and, later, to
        // the loader.
        final String bundleUrl = bundleUrl(getIntent().getData());
        ReactInstanceManagerWrapperPool.getInstance().getReactInstanceManagerWrapperAsync(bundleUrl, null, null, new OnReactInstanceReadyListener() {
            @Override
            public void onReady(ReactInstanceWrapper instance) {
                // Without this check, the late instance would be stored in wrapper after onDestroy
                // had already run, and nothing would return it to the pool.
                if (destroyed) {
                    ReactInstanceManagerWrapperPool.getInstance().recycle(instance);
                    return;
                }
                show(instance, bundleUrl);
            }

            @Override
            public void onError(int code, String error, Exception e) {
                loadingListener.onLoadingStatusChanged(LoadingStatus.GetInstanceError, 0);
            }
        });
    }

    /** The bundle's http(s) URL from the router's react_<appKey> / reacts_<appKey> URL. */
    static String bundleUrl(Uri data) {
        if (data == null) {
            return null;
        }
        String url = data.toString();
        return url.replaceFirst("^reacts_[^:]*:", "https:").replaceFirst("^react_[^:]*:", "http:");
    }

    void show(ReactInstanceWrapper instance, String bundleUrl) {
        // Set before the hot load starts, so the loader callbacks and the lifecycle overrides find
        // the instance.
        wrapper = instance;
        loadingListener.onLoadingStatusChanged(LoadingStatus.InstanceReady, 0);
        ((ViewGroup) findViewById(R.id.rncontainer_rn)).addView(instance.getRootView());
        // onResume may already have run before the instance arrived, so the host is resumed here
        // as well.
        instance.getInstanceManager().onHostResume(this);
        ReactContext context = instance.getInstanceManager().getCurrentReactContext();
        HotLoaderModule loader = context.getNativeModule(HotLoaderModule.class);
        loader.setHotLoadListener(new HotLoadListener() {
            @Override
            public void onLoaded(final String url) {
                // Runs on the UI thread, where wrapper is also set and cleared; the null check
                // drops a load that completes after onDestroy.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wrapper == null) {
                            return;
                        }
                        wrapper.onBizLoaded(url, null, null);
                        loadingListener.onLoadingStatusChanged(LoadingStatus.Done, 0);
                    }
                });
            }

            @Override
            public void onFailed(String url, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingListener.onLoadingStatusChanged(LoadingStatus.DownloadBundleError, 0);
                    }
                });
            }
        });
        loader.loadComponent(bundleUrl);
    }

    KeyEventModule keyModule() {
        // Null until an instance is shown and its React context exists; key events then get only
        // the Activity's default handling.
        if (wrapper == null || wrapper.getInstanceManager() == null || wrapper.getInstanceManager().getCurrentReactContext() == null) {
            return null;
        }
        return wrapper.getInstanceManager().getCurrentReactContext().getNativeModule(KeyEventModule.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyEventModule keys = keyModule();
        // The module sees the key first, and the Activity's default runs only when the module does
        // not consume it or is absent.
        return (keys != null && keys.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyEventModule keys = keyModule();
        return (keys != null && keys.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wrapper != null && wrapper.getInstanceManager() != null) {
            wrapper.getInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wrapper != null && wrapper.getInstanceManager() != null) {
            wrapper.getInstanceManager().onHostResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wrapper != null && wrapper.getInstanceManager() != null) {
            wrapper.getInstanceManager().onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before recycling, so an onReady still pending recycles its own instance instead of
        // showing it.
        destroyed = true;
        if (wrapper != null) {
            ReactInstanceManagerWrapperPool.getInstance().recycle(wrapper);
            // Cleared so that a hot-load callback arriving later finds no wrapper and stops.
            wrapper = null;
        }
    }
}
