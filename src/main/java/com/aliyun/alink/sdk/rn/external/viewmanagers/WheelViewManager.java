/*
 * Exposes WheelViewGroup to React Native as the component WheelView. The data and values props go
 * to the view. Each wheel change is sent to JS as a StringValueChangeEvent carrying the current
 * uptime and a JSON text that maps the wheel's key to its new index. That event is exported as the
 * direct event onValueChange.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers;

import android.os.SystemClock;

import com.aliyun.alink.sdk.rn.external.StringValueChangeEvent;
import com.aliyun.alink.sdk.rn.external.WheelViewGroup;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import org.json.JSONObject;

/** JS component "WheelView": a turned wheel goes out as "onValueChange" with {key: index}. */
public class WheelViewManager extends ViewManager<WheelViewGroup> {

    @Override
    public String getName() {
        return "WheelView";
    }

    @Override
    protected WheelViewGroup createViewInstance(ThemedReactContext reactContext) {
        return new WheelViewGroup(reactContext);
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final WheelViewGroup view) {
        view.setOnWheelChangedLister(new WheelViewGroup.OnWheelChangedListener() {
            @Override
            public void onWheelChanged(String key, int index) {
                String value;
                try {
                    // Builds one-entry JSON: key "hour" with index 3 gives {"hour":3}. If put
                    // throws, for example on a null key, the change is dropped and no event is
                    // sent.
                    value = new JSONObject().put(key, index).toString();
                } catch (Exception e) {
                    return;
                }
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new StringValueChangeEvent(view.getId(), SystemClock.uptimeMillis(), value));
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Here the native event name and the JS prop name are both onValueChange.
        return MapBuilder.<String, Object>of("onValueChange", MapBuilder.of("registrationName", "onValueChange"));
    }

    @ReactProp(name = "data")
    public void setData(WheelViewGroup view, ReadableArray data) {
        view.setData(data);
    }

    @ReactProp(name = "values")
    public void setValues(WheelViewGroup view, ReadableMap values) {
        view.postValues(values);
    }
}
