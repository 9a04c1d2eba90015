// Stand-in for React Native 0.41 (com.facebook.react): no JS engine; calls into "JS" are recorded and handed to Java listeners.
package com.facebook.react.uimanager.events;

import android.os.SystemClock;

/** A view event, dispatched to JS through the RCTEventEmitter module. */
public abstract class Event<T extends Event> {
    private final int viewTag;
    private final long timestampMs;

    protected Event(int viewTag) {
        this.viewTag = viewTag;
        this.timestampMs = SystemClock.uptimeMillis();
    }

    public final int getViewTag() {
        return viewTag;
    }

    public final long getTimestampMs() {
        return timestampMs;
    }

    public boolean canCoalesce() {
        return true;
    }

    public short getCoalescingKey() {
        return 0;
    }

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
