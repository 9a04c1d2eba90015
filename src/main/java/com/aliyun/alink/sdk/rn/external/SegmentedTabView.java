/*
 * A horizontal row of equal-width text tabs, one of which is drawn as selected. setItems rebuilds
 * every tab from a string array and picks each tab's color and background from whether it is
 * selected and whether it is first, last or in the middle. Clicking a tab calls setSelected, which
 * restyles the new tab and the previous one in place and reports the index to the listener. A
 * selection made before any tabs exist is stored and applied by the next setItems.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;

public class SegmentedTabView extends LinearLayout {

    private int padding = 0;
    /**
     * -1 means no tab is selected. This field may also hold an index that was set before the tabs
     * exist.
     */
    private int selectedIndex = -1;
    private final int normalTextColor = getResources().getColor(R.color.color_00C7B2);
    private final int selectedTextColor = getResources().getColor(R.color.color_FFFFFF);

    OnItemClickListener listener;

    public void setOnItemClick(OnItemClickListener listener){
        this.listener = listener;
    }

    public SegmentedTabView(Context context) {
        super(context);
        setupView();
    }

    private void setupView(){
        padding = (int) DensityUtil.dpToPx(getContext(), 0);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Old tabs are discarded but selectedIndex is kept, so the tab at that index is drawn as
     * selected without calling the listener.
     */
    public void setItems(ReadableArray items){

        removeAllViews();
        for ( int i = 0; i < items.size(); i++ ){
            TextView textView = new TextView(getContext());

            textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            textView.setText(items.getString(i));
            textView.setGravity(Gravity.CENTER);

            if (selectedIndex == i){
                textView.setTextColor(selectedTextColor);
                // Position picks the background: index 0 is first, size-1 is last, and anything
                // else is middle. With a single item, index 0 gets the first-selected background.
                if (selectedIndex == 0) {
                    textView.setBackgroundResource(R.drawable.rn_tab_first_selected);
                } else if (selectedIndex == items.size() -1) {
                    textView.setBackgroundResource(R.drawable.rn_tab_last_selected);
                } else if (selectedIndex > 0 && selectedIndex < items.size() -1) {
                    textView.setBackgroundResource(R.drawable.rn_tab_mid_selected);
                }
            } else {
                textView.setTextColor(normalTextColor);
                // Unselected tabs use the same first, last and middle rule, with the not-selected
                // drawables.
                if (i == 0) {
                    textView.setBackgroundResource(R.drawable.rn_tab_first_not_selected);
                } else if (i == items.size() -1) {
                    textView.setBackgroundResource(R.drawable.rn_tab_last_not_selected);
                } else if (i > 0 && i < items.size() -1) {
                    textView.setBackgroundResource(R.drawable.rn_tab_mid_not_selected);
                }
            }

            // Copied into a final local so that each click listener keeps its own index.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(index);
                }
            });

            addView(textView);
        }
    }

    public void setSelected(int index) {
        // With no tabs yet, only the index is stored. Nothing is restyled and the listener is not
        // called; setItems applies the index later.
        if ( getChildCount() == 0 ){
            selectedIndex = index;
            return;
        }
        // Selecting the current tab again does nothing and does not notify the listener.
        if ( selectedIndex == index ) {
            return;
        }

        TextView selectedTextView = (TextView)getChildAt(index);
        selectedTextView.setTextColor(selectedTextColor);
        if (index == 0) {
            selectedTextView.setBackgroundResource(R.drawable.rn_tab_first_selected);
        } else if (index == getChildCount() -1) {
            selectedTextView.setBackgroundResource(R.drawable.rn_tab_last_selected);
        } else if (index > 0 && index < getChildCount() -1) {
            selectedTextView.setBackgroundResource(R.drawable.rn_tab_mid_selected);
        }

        // The old tab is restyled only if one was selected and it still exists, since setItems may
        // have built fewer tabs.
        if ( selectedIndex != -1 && selectedIndex < getChildCount() ){
            TextView preTextView = (TextView)getChildAt(selectedIndex);
            preTextView.setTextColor(normalTextColor);
            if (selectedIndex == 0) {
                preTextView.setBackgroundResource(R.drawable.rn_tab_first_not_selected);
            } else if (selectedIndex == getChildCount() -1) {
                preTextView.setBackgroundResource(R.drawable.rn_tab_last_not_selected);
            } else if (selectedIndex > 0 && selectedIndex < getChildCount() -1) {
                preTextView.setBackgroundResource(R.drawable.rn_tab_mid_not_selected);
            }
        }

        // The listener hears about both clicks and direct calls, and only after the state has been
        // updated.
        selectedIndex = index;
        if (listener != null) {
            listener.onItemClick(index);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int index);
    }
}
