/*
 * Binds and releases the four row views of the phone choice list holder. bind finds each view by
 * resource id in the source, requiring it to exist, and casts it into the matching holder field;
 * unbind sets all four fields back to null. A missing id or a wrong widget type fails at bind
 * time, and the quoted field name appears in the error.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class ChosePhoneAdapter$ViewHolder$$ViewBinder<T extends ChosePhoneAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
        target.tvNumber = (TextView) finder.castView(view, R.id.tv_number, "field 'tvNumber'");

        view = finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
        target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");

        view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
        target.tvDescription = (TextView) finder.castView(view, R.id.tv_description, "field 'tvDescription'");

        view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
        target.layItem = (LinearLayout) finder.castView(view, R.id.lay_item, "field 'layItem'");
    }

    /**
     * Drops every view reference once the holder is unbound.
     */
    @Override
    public void unbind(T target) {
        target.tvNumber = null;
        target.tvResult = null;
        target.tvDescription = null;
        target.layItem = null;
    }
}
