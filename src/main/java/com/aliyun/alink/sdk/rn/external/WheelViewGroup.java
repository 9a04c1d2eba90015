/*
 * A horizontal group of up to three picker wheels, built from an array of maps passed in from
 * React Native. Each map supplies a string list (source), a key, a starting index (idx) and an
 * optional unit label. addWheel inflates one layout per map and stores an ItemHolder in the view's
 * tag, so later calls can find each wheel by its key. applyValues and postValues set wheel
 * positions from a key-to-index map, getCurrentData reads every position back into such a map, and
 * a selection on any wheel is reported to the listener by key and index.
 */
package com.aliyun.alink.sdk.rn.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.auikit.wheelview.adapter.WheelAdapter;
import com.aliyun.alink.auikit.wheelview.lib.WheelView;
import com.aliyun.alink.auikit.wheelview.listener.OnItemSelectedListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

public class WheelViewGroup extends LinearLayout {

    ThemedReactContext reactContext;
    LayoutInflater inflater;

    OnWheelChangedListener wheelChangedListener;

    /**
     * Map keys that parseItem reads from each wheel description.
     */
    private final String sourceField = "source";
    private final String keyField = "key";
    private final String indexField = "idx";
    private final String unitField = "unit";

    public ThemedReactContext getmContext() {
        return reactContext;
    }

    public WheelViewGroup(ThemedReactContext context) {
        super(context);
        reactContext = context;

        init();
    }

    private void init(){
        inflater = LayoutInflater.from(reactContext);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding((int) DensityUtil.dpToPx(getContext(), 24), 0, (int) DensityUtil.dpToPx(getContext(), 24), 0);
    }

    /**
     * Existing wheels are removed first, and entries past the third are ignored, so 5 entries give
     * 3 wheels.
     */
    public void setData(ReadableArray items){
        removeAllViews();
        int count = items.size() < 3 ? items.size() : 3;
        for (int i = 0; i < count; i++){
            ReadableMap item = items.getMap(i);
            addWheel(item);
        }
    }

    public void setOnWheelChangedLister(OnWheelChangedListener listener){
        wheelChangedListener = listener;
    }

    /**
     * Runs on the calling thread. Keys with no matching wheel are ignored, and wheels whose key is
     * absent keep their position.
     */
    public void applyValues(ReadableMap values){
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            ItemHolder holder = (ItemHolder) view.getTag();
            if (values.hasKey(holder.key)){
                holder.wheelView.setCurrentItem(values.getInt(holder.key));
            }
        }
    }

    /**
     * Works like applyValues, but each update is posted to the main thread, so it can be called
     * from another thread. A null map is ignored. values is read when each posted task runs, not
     * when this method is called.
     */
    public void postValues(final ReadableMap values) {
        if (values == null) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            final ItemHolder holder = (ItemHolder) view.getTag();
            if (values.hasKey(holder.key)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        holder.wheelView.setCurrentItem(values.getInt(holder.key));
                    }
                });
            }
        }
    }

    /**
     * Missing fields keep their defaults: a null list, key and unit, and index 0. A null map
     * returns null.
     */
    private WheelItemData parseItem(ReadableMap item){
        ReadableArray items = null;
        String key = null;
        String unit = null;
        int index = 0;
        if (item == null)
            return null;

        if (item.hasKey(sourceField)){
            items = item.getArray(sourceField);
        }
        if (item.hasKey(keyField)){
            key = item.getString(keyField);
        }
        if (item.hasKey(indexField)){
            index = item.getInt(indexField);
        }
        if (item.hasKey(unitField)){
            unit = item.getString(unitField);
        }

        WheelItemData data = new WheelItemData();
        data.setIndex(index);
        data.setItems(items);
        data.setKey(key);
        data.setUnit(unit);
        return data;
    }

    private void addWheel(ReadableMap item) {
        // Weight 1 with wrap-content width makes the wheels share the leftover row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View view = inflater.inflate(R.layout.item_react_wheelview, null);

        ItemHolder holder = new ItemHolder();

        WheelItemData data = parseItem(item);

        holder.key = data.getKey();
        holder.unitView = view.findViewById(R.id.item_react_wheelview_unit_tv);
        holder.wheelView = view.findViewById(R.id.item_react_wheelview_wheelview);

        // A missing source list gives an adapter that reports zero items.
        WheelArrayAdapter adapter = new WheelArrayAdapter(data.getItems());
        holder.wheelView.setAdapter(adapter);
        holder.wheelView.setCurrentItem(data.getIndex());
        holder.wheelView.setOnItemSelectedListener(new ItemSelectedListener(data.getKey(), data.getItems()));

        // The unit label is shown only for a non-empty unit string; otherwise it is set to GONE
        // and takes no space.
        if (!TextUtils.isEmpty(data.getUnit())){
            holder.unitView.setText(data.getUnit());
            holder.unitView.setVisibility(VISIBLE);
        } else {
            holder.unitView.setVisibility(GONE);
        }

        // The holder in the tag is how applyValues, postValues and getCurrentData find each wheel
        // and its key.
        view.setTag(holder);
        view.setLayoutParams(params);

        addView(view);
    }

    /**
     * Returns one entry per wheel, mapping its key to the current index. Wheels that share a key
     * write to the same entry, and the later wheel's index is the one kept.
     */
    public WritableMap getCurrentData(){
        WritableMap values = Arguments.createMap();
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            ItemHolder holder = (ItemHolder) view.getTag();
            values.putInt(holder.key, holder.wheelView.getCurrentItem());
        }
        return values;
    }

    class ItemHolder {
        WheelView wheelView;
        TextView unitView;
        String key;
    }

    /**
     * Forwards only the key and the index. wheelChangedListener is read at selection time, so a
     * listener set after the wheels were built still receives events.
     */
    class ItemSelectedListener implements OnItemSelectedListener {

        String key;
        ReadableArray items;

        public ItemSelectedListener(String key, ReadableArray items){
            this.key = key;
            this.items = items;
        }

        @Override
        public void onItemSelected(int index) {
            if (wheelChangedListener != null){
                wheelChangedListener.onWheelChanged(key, index);
            }
        }
    }

    class WheelItemData {
        private ReadableArray items;
        private String key;
        private int index;
        private String unit;

        public ReadableArray getItems() {
            return items;
        }

        public void setItems(ReadableArray items) {
            this.items = items;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }

    /**
     * Presents a ReadableArray of strings to the wheel library.
     */
    class WheelArrayAdapter implements WheelAdapter {
        private ReadableArray items;

        public WheelArrayAdapter(ReadableArray items){
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return getItemAt(index);
        }

        public String getItemAt(int index) {
            return items.getString(index);
        }

        @Override
        public int indexOf(Object o) {
            return indexOfItem((String)o);
        }

        /**
         * Linear search by string equality. It returns the first match, or -1 if there is none.
         */
        public int  indexOfItem(String item){
            for (int i = 0; i < items.size(); i++){
                if (items.getString(i).equals(item)){
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Called with the wheel's key and its newly selected index.
     */
    public interface OnWheelChangedListener{
        void onWheelChanged(String key, int index);
    }
}
