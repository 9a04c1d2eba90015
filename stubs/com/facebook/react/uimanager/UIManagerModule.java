// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Core module that owns the native views of an instance and its event dispatcher. */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private static final int ROOT_VIEW_TAG_INCREMENT = 10;

    private final EventDispatcher eventDispatcher;
    private final List<ViewGroup> rootViews = new CopyOnWriteArrayList<>();
    private int nextRootViewTag = 1;
    private NotThreadSafeViewHierarchyUpdateDebugListener viewHierarchyUpdateDebugListener;

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "RCTUIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public int addMeasuredRootView(ViewGroup rootView) {
        int tag = nextRootViewTag;
        nextRootViewTag += ROOT_VIEW_TAG_INCREMENT;
        rootView.setId(tag);
        rootViews.add(rootView);
        return tag;
    }

    public void removeRootView(ViewGroup rootView) {
        rootViews.remove(rootView);
    }

    /** Runs the block on the UI thread with the instance's views. */
    public void addUIBlock(final UIBlock block) {
        final NativeViewHierarchyManager manager = new NativeViewHierarchyManager(rootViews);
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                block.execute(manager);
            }
        });
    }

    /**
     * Only stored: nothing here calls it, whereas React Native tells it when view hierarchy
     * updates are enqueued and finished.
     */
    public void setViewHierarchyUpdateDebugListener(NotThreadSafeViewHierarchyUpdateDebugListener listener) {
        viewHierarchyUpdateDebugListener = listener;
    }
}
