/*
 * A React Native event named topLoadingStart that passes a caller-built payload map, unchanged, to
 * the view with the given tag.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LoadingStartEvent extends Event<LoadingStartEvent> {

    private WritableMap payload;

    public LoadingStartEvent(int targetTag, WritableMap payload) {
        super(targetTag);
        this.payload = payload;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
    }

    @Override
    public String getEventName() {
        return "topLoadingStart";
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    /**
     * Coalescing is off, so every loading-start event reaches JavaScript despite the shared key 0.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }
}
