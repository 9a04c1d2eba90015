/*
 * Looks up each view that ChoseNaviActivity uses by its layout id, casts it into the matching
 * field, and hooks the back area and the speech icon to the activity's single click handler;
 * unbind clears those fields again. Every lookup is required, so a layout missing any of these ids
 * fails at bind time with a message naming the field or method.
 */
package com.quavidex.btsmartlittedream.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class ChoseNaviActivity$$ViewBinder<T extends ChoseNaviActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rv_result, "field 'rvResult'");
        target.rvResult = finder.castView(view, R.id.rv_result, "field 'rvResult'");
        view = finder.findRequiredView(source, R.id.iv_ctr, "field 'ivCtr' and method 'onViewClicked'");
        target.ivCtr = finder.castView(view, R.id.iv_ctr, "field 'ivCtr'");
        // Both listeners lead into onViewClicked, which tells the two views apart by id; the
        // debouncing base class drops rapid repeat clicks before they get there.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
        target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
        view = finder.findRequiredView(source, R.id.lay_root, "field 'layRoot'");
        target.layRoot = finder.castView(view, R.id.lay_root, "field 'layRoot'");
        // lay_left gets only a listener and no field, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling these fields lets late callbacks detect that the activity is gone; onPoiSearched
        // returns early when rvResult is null.
        target.rvResult = null;
        target.ivCtr = null;
        target.tvEmpty = null;
        target.layRoot = null;
    }
}
