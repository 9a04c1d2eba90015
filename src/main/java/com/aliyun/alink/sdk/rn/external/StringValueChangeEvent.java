/*
 * A React Native event named onValueChange that sends a string value to JavaScript, with payload
 * keys target and value.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class StringValueChangeEvent extends Event<StringValueChangeEvent> {
    private String value;

    public StringValueChangeEvent(int targetTag, long timestamp, String value) {
        super(targetTag);
        this.value = value;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildPayload());
    }

    private WritableMap buildPayload() {
        WritableMap payload = Arguments.createMap();
        payload.putInt("target", getViewTag());
        payload.putString("value", value);
        return payload;
    }

    @Override
    public String getEventName() {
        return "onValueChange";
    }

    /**
     * All instances share key 0, so under the base class's default coalescing a pending value can
     * be replaced by a newer one for the same view.
     */
    @Override
    public short getCoalescingKey() {
        return 0;
    }
}
