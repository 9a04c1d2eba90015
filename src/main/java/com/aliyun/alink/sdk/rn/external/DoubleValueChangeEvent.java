/*
 * A React Native event carrying a seek bar's numeric value and whether the user caused the change.
 * It is delivered to JavaScript as topChange with a payload of the target tag, the value and
 * fromUser.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class DoubleValueChangeEvent extends Event<DoubleValueChangeEvent> {

    private final double value;
    private final boolean fromUser;

    public DoubleValueChangeEvent(int targetTag, double value, boolean fromUser) {
        super(targetTag);
        this.value = value;
        this.fromUser = fromUser;
    }

    public double getValue() {
        return value;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildPayload());
    }

    private WritableMap buildPayload() {
        WritableMap payload = Arguments.createMap();
        payload.putInt("target", getViewTag());
        payload.putDouble("value", getValue());
        payload.putBoolean("fromUser", isFromUser());
        return payload;
    }

    @Override
    public String getEventName() {
        return "topChange";
    }

    /**
     * Every instance returns key 0, so under the base class's default coalescing a newer event for
     * the same view can replace a pending one.
     */
    @Override
    public short getCoalescingKey() {
        return 0;
    }
}
