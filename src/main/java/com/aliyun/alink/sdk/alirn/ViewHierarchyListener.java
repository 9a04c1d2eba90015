/*
 * Logs when a view hierarchy update is enqueued and when it finishes, tagging each line with the
 * builder's bundleName so the gap between the two can be read per instance.
 */
package com.aliyun.alink.sdk.alirn;

import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

/** Debug builds: logs view hierarchy updates. */
public class ViewHierarchyListener implements NotThreadSafeViewHierarchyUpdateDebugListener {

    final ReactInstanceWrapper.Builder builder;

    public ViewHierarchyListener(ReactInstanceWrapper.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onViewHierarchyUpdateEnqueued() {
        Logger.debug("ViewHierarchyListener", "view update enqueued: " + builder.bundleName);
    }

    @Override
    public void onViewHierarchyUpdateFinished() {
        Logger.debug("ViewHierarchyListener", "view update finished: " + builder.bundleName);
    }
}
