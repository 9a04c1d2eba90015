/*
 * Binds a MusicAdapter.ViewHolder's title, artist, row layout and add icon by view id through
 * ButterKnife's Finder. findRequiredView fails for any id that is missing from the inflated row.
 * unbind sets the same four fields back to null.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class MusicAdapter$ViewHolder$$ViewBinder<T extends MusicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
    target.layItem = finder.castView(view, R.id.lay_item, "field 'layItem'");
    view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
    target.ivAdd = finder.castView(view, R.id.iv_add, "field 'ivAdd'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvArtist = null;
    target.layItem = null;
    target.ivAdd = null;
  }
}
