/*
 * Exposes RangeSeekBar to React Native as the component RangeSeekBar. Each view is created with
 * the platform seek bar style and gets its own SeekBarChangeListener. The value, minimumValue,
 * maximumValue and step props go straight to the view's setters. The topSlidingComplete event is
 * exported as the direct event onSlidingComplete.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers;

import com.aliyun.alink.sdk.rn.external.RangeSeekBar;
import com.aliyun.alink.sdk.rn.external.SeekBarChangeListener;
import com.aliyun.alink.sdk.rn.external.SlidingCompleteEvent;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/** JS component "RangeSeekBar": value changes go out as "topChange", release as "onSlidingComplete". */
public class RangeSeekBarManager extends ViewManager<RangeSeekBar> {

    @Override
    public String getName() {
        return "RangeSeekBar";
    }

    @Override
    protected RangeSeekBar createViewInstance(ThemedReactContext reactContext) {
        // The null attribute set together with android.R.attr.seekBarStyle gives the view the
        // platform's default seek bar look.
        return new RangeSeekBar(reactContext, null, android.R.attr.seekBarStyle);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, RangeSeekBar view) {
        view.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the native event name to the JS prop, so a topSlidingComplete event calls the
        // component's onSlidingComplete handler.
        return MapBuilder.<String, Object>of(SlidingCompleteEvent.EVENT_NAME,
                MapBuilder.of("registrationName", "onSlidingComplete"));
    }

    @ReactProp(name = "value")
    public void setValue(RangeSeekBar view, double value) {
        view.setValue(value);
    }

    @ReactProp(name = "minimumValue")
    public void setMinimumValue(RangeSeekBar view, double value) {
        view.setMinValue(value);
    }

    @ReactProp(name = "maximumValue")
    public void setMaximumValue(RangeSeekBar view, double value) {
        view.setMaxValue(value);
    }

    @ReactProp(name = "step")
    public void setStep(RangeSeekBar view, double value) {
        view.setStep(value);
    }
}
