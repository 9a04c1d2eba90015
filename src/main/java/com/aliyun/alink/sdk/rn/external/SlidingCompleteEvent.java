/*
 * React Native event that carries a seek bar's final value to JS. dispatch sends {target: view
 * tag, value} under topSlidingComplete, which RangeSeekBarManager maps to the onSlidingComplete
 * prop.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** Sent when the user lets go of a RangeSeekBar, with the value it stopped at. */
public class SlidingCompleteEvent extends Event<SlidingCompleteEvent> {

    public static final String EVENT_NAME = "topSlidingComplete";

    private final double value;

    public SlidingCompleteEvent(int viewId, double value) {
        // The view id becomes the view tag that is sent as target.
        super(viewId);
        this.value = value;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public boolean canCoalesce() {
        // Never coalesced, so every release reaches JS even when several are queued.
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap payload = Arguments.createMap();
        payload.putInt("target", getViewTag());
        payload.putDouble("value", value);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
    }
}
