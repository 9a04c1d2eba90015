/*
 * A React Native event named topLoadingFinish that passes a caller-built payload map, unchanged,
 * to the view with the given tag.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LoadingFinishEvent extends Event<LoadingFinishEvent> {

    private WritableMap payload;

    public LoadingFinishEvent(int targetTag, WritableMap payload) {
        super(targetTag);
        this.payload = payload;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
    }

    @Override
    public String getEventName() {
        return "topLoadingFinish";
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    /**
     * Coalescing is off, so every loading-finish event reaches JavaScript despite the shared key
     * 0.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }
}
