/*
 * Fills a track-row view holder's title, artist, add-icon and row-layout fields from the inflated
 * item_music view. Every lookup is required, so the layout must carry all four ids. unbind clears
 * all four fields again.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class LocalAlbumActivity$LocalPlaylistAdapter$ViewHolder$$ViewBinder<T extends LocalAlbumActivity.LocalPlaylistAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    // ivAdd is required, and onBindViewHolder always sets it visible and gives it a click
    // listener.
    view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
    target.ivAdd = finder.castView(view, R.id.iv_add, "field 'ivAdd'");
    view = finder.findRequiredView(source, R.id.lay_item, "field 'layItem'");
    target.layItem = finder.castView(view, R.id.lay_item, "field 'layItem'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvArtist = null;
    target.ivAdd = null;
    target.layItem = null;
  }
}
