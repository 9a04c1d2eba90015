/*
 * Ties each FileAdapter row's title text, track icon and item layout to the holder's fields by
 * resource id. bind looks each view up in source and casts it to the field's type, and unbind sets
 * all three fields back to null.
 */
package com.quavidex.btsmartlittedream.local.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class FileAdapter$ViewHolder$$ViewBinder<T extends FileAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the row layout, and the quoted string
        // names the field in that failure.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.img_track, "field 'iv_track'");
        target.iv_track = finder.castView(view, R.id.img_track, "field 'iv_track'");
        view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
        target.layItem = finder.castView(view, R.id.lay_item, "field 'layItem'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the holder's hold on the row views once they are no longer
        // bound.
        target.tvTitle = null;
        target.iv_track = null;
        target.layItem = null;
    }
}
