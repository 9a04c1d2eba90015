/*
 * Exposes SegmentedTabView to React Native as the component SegmentedTab. The items and
 * selectedIndex props are passed to the view. A tab click sends a DoubleValueChangeEvent with the
 * tab's index through the UI manager's event dispatcher.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers;

import com.aliyun.alink.sdk.rn.external.DoubleValueChangeEvent;
import com.aliyun.alink.sdk.rn.external.SegmentedTabView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/** JS component "SegmentedTab": a chosen tab goes out as "topChange" with its index. */
public class SegmentedTabManager extends ViewManager<SegmentedTabView> {

    @Override
    public String getName() {
        return "SegmentedTab";
    }

    @Override
    protected SegmentedTabView createViewInstance(ThemedReactContext reactContext) {
        return new SegmentedTabView(reactContext);
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final SegmentedTabView view) {
        view.setOnItemClick(new SegmentedTabView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // UIManagerModule is fetched on each click rather than held. The view's id tags
                // the event so it reaches this component's handlers.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                        .dispatchEvent(new DoubleValueChangeEvent(view.getId(), index, true));
            }
        });
    }

    @ReactProp(name = "items")
    public void setItems(SegmentedTabView view, ReadableArray items) {
        view.setItems(items);
    }

    @ReactProp(name = "selectedIndex")
    public void setSelectedIndex(SegmentedTabView view, int index) {
        // A change of selectedIndex from JS is passed to setSelected unchanged.
        view.setSelected(index);
    }
}
