/*
 * Finds the tab bar and the back area of IntelligentControlActivity by layout id, stores them in
 * the activity's fields, and sends clicks on the back area to onViewClicked; unbind sets both
 * fields back to null. Both views are required, so binding fails with a message naming the field
 * if either id is missing from the layout.
 */
package com.quavidex.btsmartlittedream.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class IntelligentControlActivity$$ViewBinder<T extends IntelligentControlActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.lay_left, "field 'lay_left' and method 'onViewClicked'");
        target.lay_left = finder.castView(view, R.id.lay_left, "field 'lay_left'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tabLayout = null;
        target.lay_left = null;
    }
}
