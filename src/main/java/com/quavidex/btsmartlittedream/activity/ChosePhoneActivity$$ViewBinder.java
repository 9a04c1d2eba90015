/*
 * Binds ChosePhoneActivity's views after its layout is set. Each required view is looked up by id
 * in the source and cast into the matching target field. The speech image and the left layout both
 * pass their clicks to onViewClicked through a debouncing listener. unbind sets the four fields
 * back to null, so the activity must not use them after it runs.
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

public class ChosePhoneActivity$$ViewBinder<T extends ChosePhoneActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.rvResult = finder.castView((View) finder.findRequiredView(source, R.id.rv_result, "field 'rvResult'"), R.id.rv_result, "field 'rvResult'");
        View view;
        // findRequiredView fails with the given description if the id is absent, so every id here
        // must exist in the bound layout.
        view = (View) finder.findRequiredView(source, R.id.iv_ctr, "field 'ivCtr' and method 'onViewClicked'");
        target.ivCtr = (ImageView) finder.castView(view, R.id.iv_ctr, "field 'ivCtr'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.tvEmpty = finder.castView((View) finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'"), R.id.tv_empty, "field 'tvEmpty'");
        target.layRoot = finder.castView((View) finder.findRequiredView(source, R.id.lay_root, "field 'layRoot'"), R.id.lay_root, "field 'layRoot'");
        // The left layout is looked up only for its click handler and has no field on the target,
        // so unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.rvResult = null;
        target.ivCtr = null;
        target.tvEmpty = null;
        target.layRoot=null;
    }
}
