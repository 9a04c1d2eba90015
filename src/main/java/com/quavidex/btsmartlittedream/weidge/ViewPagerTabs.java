/*
 * Builds one TextView tab per adapter page inside a private LinearLayout strip, which also paints
 * the underline. setViewPager rebuilds the tabs and marks the current page. The host must forward
 * page-change calls: onPageScrolled moves the underline and keeps the current tab centred, and
 * onPageSelected recolours the tabs. setPagerWidth must come before setViewPager, because tab
 * widths are fixed when the tabs are added.
 */
package com.quavidex.btsmartlittedream.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;

/**
 * Tab strip for a ViewPager: one tab of the set pager width per page title, a tap selects the
 * page, and an underline follows the pager as it scrolls. The host forwards its
 * ViewPager.OnPageChangeListener calls to the three onPage* methods.
 */
public class ViewPagerTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The pink selected colour serves both the selected tab's text and the underline.
     */
    private final int mColorSelected;
    private final int mColorNormal;
    private final TabStrip mTabStrip;
    private ViewPager mPager;
    /**
     * Fixed width for every tab; 0 or less makes tabs wrap their text.
     */
    private int mPagerWidth;

    public ViewPagerTabs(Context context) {
        this(context, null);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mColorSelected = ContextCompat.getColor(context, R.color.color_pink);
        mColorNormal = ContextCompat.getColor(context, R.color.color_text_grey);
        mTabStrip = new TabStrip(context, mColorSelected);
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagerWidth(int width) {
        mPagerWidth = width;
    }

    public void setViewPager(ViewPager viewPager) {
        mPager = viewPager;
        // Old tabs are dropped first, so calling this again with another pager does not duplicate
        // tabs. The pager must already have an adapter, which is read without a check.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(adapter.getPageTitle(i), i);
        }
        // Colours the tabs and places the underline for the pager's current page at once, without
        // waiting for a page change.
        onPageSelected(viewPager.getCurrentItem());
    }

    private void addTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each tab selects its own page.
                mPager.setCurrentItem(position);
            }
        });
        int width = mPagerWidth > 0 ? mPagerWidth : LinearLayout.LayoutParams.WRAP_CONTENT;
        mTabStrip.addView(tab, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mTabStrip.onPageScrolled(position, positionOffset);
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls so the point under the underline sits in the middle of this view. A tab at
            // left 200 with width 120, an offset of 0.5 and a view width of 360 gives 200 + 60 -
            // 120 = 140. HorizontalScrollView.scrollTo clamps negative or too-large values to the
            // scroll range.
            int x = (int) (tab.getLeft() + positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(x, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // The cast holds because addTab is the only code that adds children to the strip.
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? mColorSelected : mColorNormal);
        }
        // Resets the underline to rest fully under the selected tab.
        mTabStrip.onPageScrolled(position, 0f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context, int color) {
            super(context);
            // A LinearLayout is set not to draw by default, so onDraw would otherwise not be
            // called and no underline would appear.
            setWillNotDraw(false);
            mPaint.setColor(color);
            // The underline is 2 dp, truncated to whole pixels: a density of 3 gives 6 px and 2.75
            // gives 5 px.
            mIndicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Interpolates both edges toward the next tab. With tab 0 at 0..120, tab 1 at
                // 120..280 and an offset of 0.25, the underline spans 30..160. On the last tab
                // there is no next tab, so the underline stays put.
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
