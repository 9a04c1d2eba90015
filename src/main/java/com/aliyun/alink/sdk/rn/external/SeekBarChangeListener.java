/*
 * Turns RangeSeekBar callbacks into React Native events. Each progress change is converted with
 * stepToValue and sent as a DoubleValueChangeEvent, and releasing the thumb sends a
 * SlidingCompleteEvent with the final value. The bar must be a RangeSeekBar whose context is a
 * ReactContext, since both casts are unchecked.
 */
package com.aliyun.alink.sdk.rn.external;

import android.widget.SeekBar;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final EventDispatcher eventDispatcher = ((ReactContext) seekBar.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
        eventDispatcher.dispatchEvent(new DoubleValueChangeEvent(seekBar.getId(), ((RangeSeekBar)seekBar).stepToValue(progress), fromUser));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final EventDispatcher eventDispatcher = ((ReactContext) seekBar.getContext()).getNativeModule(UIManagerModule.class).getEventDispatcher();
        eventDispatcher.dispatchEvent(new SlidingCompleteEvent(seekBar.getId(), ((RangeSeekBar)seekBar).stepToValue(seekBar.getProgress())));
    }
}
