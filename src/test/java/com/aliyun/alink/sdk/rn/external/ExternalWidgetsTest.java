/*
 * Builds the external React Native widgets directly through their view managers, inside a
 * ThemedReactContext over a fresh JsSide instance and a set-up activity, and checks the events
 * they send to JS. lastEvent reads the newest RCTEventEmitter.receiveEvent of a given name, and
 * drag simulates a vertical touch gesture. The tests cover the wheel and segmented tabs, the range
 * seek bar's step arithmetic and sliding-complete event, and the colour picker reading a pixel of
 * a laid-out view by its tag.
 */
package com.aliyun.alink.sdk.rn.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.alink.alirn.JsSide;
import com.aliyun.alink.auikit.wheelview.lib.WheelView;
import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.aliyun.alink.sdk.rn.external.viewmanagers.RangeSeekBarManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.SegmentedTabManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.WheelViewManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The RN widgets of ALinkExternalPackage as their view managers make them; events land in JsSide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalWidgetsTest {

    JsSide js;
    ReactApplicationContext context;
    ThemedReactContext themed;

    @Before
    public void setUp() throws Exception {
        js = JsSide.install();
        // startInstance supplies the React context whose native modules the colour picker test
        // uses. The themed context pairs it with an activity so views can be created.
        context = (ReactApplicationContext) JsSide.startInstance();
        themed = new ThemedReactContext(context, Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        js.uninstall();
    }

    /**
     * Searches newest first, so the latest event of that name wins. args[1] is the event name and
     * args[2] its payload. Fails the test if no such event was sent.
     */
    ReadableMap lastEvent(String name) {
        List<JsSide.Call> calls = js.find("RCTEventEmitter", "receiveEvent");
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (name.equals(calls.get(i).args[1])) {
                return (ReadableMap) calls.get(i).args[2];
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * All three events share one timestamp and an x of 0, so only the vertical distance from fromY
     * to toY matters: down, a single move, then up.
     */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, toY, 0));
    }

    @Test
    public void wheelAndTabsSendTheChoiceToJs() {
        WheelViewManager wheels = new WheelViewManager();
        WheelViewGroup group = wheels.createView(themed);
        group.setId(5);
        WritableMap hour = Arguments.createMap();
        hour.putString("key", "hour");
        // The column starts at index 1 of the four values below and shows unit h beside the wheel.
        hour.putInt("idx", 1);
        hour.putString("unit", "h");
        WritableArray source = Arguments.createArray();
        for (String s : new String[]{"0", "1", "2", "3"}) {
            source.pushString(s);
        }
        hour.putArray("source", source);
        WritableArray data = Arguments.createArray();
        data.pushMap(hour);
        wheels.setData(group, data);
        assertEquals("h", ((TextView) group.findViewById(com.aliyun.alink.sdk.rn.external.R.id.item_react_wheelview_unit_tv)).getText());

        // the unmeasured wheel's rows are 0.2 px: dragging up 0.4 px turns it two rows on
        drag(group.findViewById(com.aliyun.alink.sdk.rn.external.R.id.item_react_wheelview_wheelview), 10f, 9.6f);
        // The value is sent as a JSON string keyed by the column's key. Two rows on from index 1
        // gives 3.
        assertEquals("{\"hour\":3}", lastEvent("onValueChange").getString("value"));
        assertEquals(3, group.getCurrentData().getInt("hour"));

        SegmentedTabManager tabs = new SegmentedTabManager();
        SegmentedTabView tabView = tabs.createView(themed);
        tabView.setId(6);
        WritableArray items = Arguments.createArray();
        items.pushString("day");
        items.pushString("week");
        items.pushString("month");
        tabs.setItems(tabView, items);
        // Clicking the third tab sends its index as a double and turns its text white.
        tabView.getChildAt(2).performClick();
        assertEquals(2.0, lastEvent("topChange").getDouble("value"), 0);
        assertEquals(Color.WHITE, ((TextView) tabView.getChildAt(2)).getCurrentTextColor());
        // rebuilt with fewer items while the last one is selected: a remaining tab still takes a click
        WritableArray two = Arguments.createArray();
        two.pushString("day");
        two.pushString("week");
        // Rebuilds the tabs with two items while index 2 is selected. A click on the first tab
        // still sends index 0 and whitens it.
        tabs.setItems(tabView, two);
        tabView.getChildAt(0).performClick();
        assertEquals(0.0, lastEvent("topChange").getDouble("value"), 0);
        assertEquals(Color.WHITE, ((TextView) tabView.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void rangeSeekBarSendsSteppedValuesAndSlidingComplete() {
        RangeSeekBarManager manager = new RangeSeekBarManager();
        RangeSeekBar bar = manager.createView(themed);
        bar.setId(8);
        manager.setMinimumValue(bar, 10);
        manager.setMaximumValue(bar, 20);
        // A range of 10 to 20 in steps of 0.5 gives (20 - 10) / 0.5 = 20 progress steps, which
        // becomes the bar's max.
        manager.setStep(bar, 0.5);
        assertEquals(20, bar.getMax());
        // A value set from props still emits a change, flagged with fromUser false.
        manager.setValue(bar, 15);
        ReadableMap change = lastEvent("topChange");
        assertEquals(15.0, change.getDouble("value"), 0);
        assertFalse(change.getBoolean("fromUser"));

        // Max progress 20 maps back to 10 + 20 * 0.5 = 20 when tracking stops.
        bar.setProgress(bar.getMax());
        new SeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(20.0, lastEvent(SlidingCompleteEvent.EVENT_NAME).getDouble("value"), 0);
        // The sliding-complete event must also be exported as a direct event type.
        assertTrue(manager.getExportedCustomDirectEventTypeConstants().containsKey(SlidingCompleteEvent.EVENT_NAME));
    }

    @Test
    public void colorPickerReadsAPixelOfARenderedView() throws Exception {
        FrameLayout root = new FrameLayout(themed);
        View swatch = new View(themed);
        swatch.setId(42);
        swatch.setBackgroundColor(Color.rgb(200, 100, 50));
        root.addView(swatch, new FrameLayout.LayoutParams(10, 10));
        // Measured and laid out at exactly 10 by 10, so the swatch at 0, 0 fills the root.
        root.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 10, 10);
        // Adding the root to the UI manager lets the colour picker find tag 42.
        context.getNativeModule(UIManagerModule.class).addMeasuredRootView(root);

        final List<Object[]> answers = new ArrayList<>();
        context.getNativeModule(ColorPickerModule.class).getColor(42, 5, 5, new Callback() {
            public void invoke(Object... args) {
                answers.add(args);
            }
        });
        // x = 50 lies outside the 10 px wide view.
        context.getNativeModule(ColorPickerModule.class).getColor(42, 50, 5, new Callback() {
            public void invoke(Object... args) {
                answers.add(args);
            }
        });
        JsSide.waitFor(() -> !answers.isEmpty());
        // The colour map is the first argument of the answer.
        ReadableMap color = (ReadableMap) answers.get(0)[0];
        assertEquals(200, color.getInt("r"));
        assertEquals(100, color.getInt("g"));
        assertEquals(50, color.getInt("b"));
        assertEquals(1, answers.size()); // outside the view: no answer
    }

    @Test
    public void rangeSeekBarDerivesItsStepFromTheFinalRangeAndKeepsAValueBeforeTheLastStep() {
        RangeSeekBarManager manager = new RangeSeekBarManager();
        RangeSeekBar bar = manager.createView(themed);
        bar.setId(9);
        manager.setMinimumValue(bar, 10);
        manager.setMaximumValue(bar, 20);
        // With only the range set and no step, the bar's max is 128.
        assertEquals(128, bar.getMax());
        manager.setMinimumValue(bar, 0);
        manager.setMaximumValue(bar, 10);
        // With step 3 over a range of 0 to 10, 10 / 3 is about 3.33 and the max becomes 4, so the
        // last step is shorter than 3.
        manager.setStep(bar, 3);
        assertEquals(4, bar.getMax());
        // 9 is an exact step, giving progress 9 / 3 = 3, and the event reports 9 rather than 10.
        manager.setValue(bar, 9);
        assertEquals(3, bar.getProgress());
        assertEquals(9.0, lastEvent("topChange").getDouble("value"), 0);
    }
}
