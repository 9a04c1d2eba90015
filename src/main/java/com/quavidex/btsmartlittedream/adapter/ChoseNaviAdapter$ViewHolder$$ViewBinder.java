/*
 * Binds and releases the six row views of the navigation choice list holder. bind looks up each
 * view by resource id in the source and casts it into the matching holder field, and unbind sets
 * all six fields back to null. Each lookup is required, so a layout without one of these ids fails
 * at bind time, and the quoted field name appears in the error.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class ChoseNaviAdapter$ViewHolder$$ViewBinder<T extends ChoseNaviAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * The quoted string only labels the field in error messages, and the cast fails if the found
     * view is not the declared widget type.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
        target.tvNumber = (TextView) finder.castView(view, R.id.tv_number, "field 'tvNumber'");

        view = finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
        target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");

        view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
        target.tvDescription = (TextView) finder.castView(view, R.id.tv_description, "field 'tvDescription'");

        view = finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'");
        target.tvDistance = (TextView) finder.castView(view, R.id.tv_distance, "field 'tvDistance'");

        view = finder.findRequiredView(source, R.id.pb_delay, "field 'pbDelay'");
        target.pbDelay = (ProgressBar) finder.castView(view, R.id.pb_delay, "field 'pbDelay'");

        view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
        target.layItem = (LinearLayout) finder.castView(view, R.id.lay_item, "field 'layItem'");
    }

    /**
     * Clears every field so the holder no longer keeps the row views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.tvNumber = null;
        target.tvResult = null;
        target.tvDescription = null;
        target.tvDistance = null;
        target.pbDelay = null;
        target.layItem = null;
    }
}
