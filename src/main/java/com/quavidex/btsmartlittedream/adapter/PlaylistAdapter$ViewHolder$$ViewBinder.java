/*
 * Wires a PlaylistAdapter.ViewHolder to one playlist row. bind looks up the title, artist, line
 * and playing-icon views by id in the source, then casts each one and stores it in the holder.
 * unbind clears the same four fields.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class PlaylistAdapter$ViewHolder$$ViewBinder<T extends PlaylistAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids makes bind fail instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
    target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
    view = finder.findRequiredView(source, R.id.tv_line, "field 'tvLine'");
    target.tvLine = finder.castView(view, R.id.tv_line, "field 'tvLine'");
    view = finder.findRequiredView(source, R.id.iv_playing, "field 'ivPlaying'");
    target.ivPlaying = finder.castView(view, R.id.iv_playing, "field 'ivPlaying'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvArtist = null;
    target.tvLine = null;
    target.ivPlaying = null;
  }
}
