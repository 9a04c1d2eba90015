/*
 * Fills a name-row view holder's title text, row layout and image fields from the inflated row, so
 * onBindViewHolder can use them. Every lookup is required, so a row layout missing any of these
 * ids fails at bind time instead of later.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class LocalAlbumActivity$LocalNameListAdapter$ViewHolder$$ViewBinder<T extends LocalAlbumActivity.LocalNameListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
    target.layItem = finder.castView(view, R.id.lay_item, "field 'layItem'");
    // Both the album and the artist row layouts are bound through this holder, so each must
    // contain img_track, even though artist rows hide it.
    view = finder.findRequiredView(source, R.id.img_track, "field 'mImg_track'");
    target.mImg_track = finder.castView(view, R.id.img_track, "field 'mImg_track'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.layItem = null;
    target.mImg_track = null;
  }
}
