/*
 * A React Native event named onValueChanged that reports a boolean value for a view, with payload
 * keys target and value.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class ValueChangedEvent extends Event<ValueChangedEvent> {
    private final boolean value;

    public ValueChangedEvent(int targetTag, boolean value) {
        super(targetTag);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildPayload());
    }

    /**
     * A fresh map is built on each dispatch, so no delivery shares a payload object with another.
     */
    private WritableMap buildPayload() {
        WritableMap payload = Arguments.createMap();
        payload.putInt("target", getViewTag());
        payload.putBoolean("value", getValue());
        return payload;
    }

    @Override
    public String getEventName() {
        return "onValueChanged";
    }

    /**
     * All instances share key 0, so under the base class's default coalescing a newer event for
     * the same view can replace a pending one.
     */
    @Override
    public short getCoalescingKey() {
        return 0;
    }
}
