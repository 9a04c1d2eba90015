// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Finds native views by their React tag (the view id) under the instance's root views. */
public class NativeViewHierarchyManager {
    private final List<ViewGroup> rootViews;

    NativeViewHierarchyManager(List<ViewGroup> rootViews) {
        this.rootViews = rootViews;
    }

    /**
     * An unknown tag gives null here, unlike React Native, which throws
     * IllegalViewOperationException.
     */
    public View resolveView(int tag) {
        for (ViewGroup root : rootViews) {
            View view = root.getId() == tag ? root : root.findViewById(tag);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
