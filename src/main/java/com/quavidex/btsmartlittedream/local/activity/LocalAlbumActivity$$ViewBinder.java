/*
 * Looks up the activity's two lists, title, empty-text and back-icon views by resource id and
 * stores each one into the matching field of the activity, then routes clicks on the left header
 * area to onViewClicked. bind has to run before any of those fields are read. unbind nulls the
 * fields again once the activity is done with them.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class LocalAlbumActivity$$ViewBinder<T extends LocalAlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_playlist, "field 'lvPlaylist'");
    target.lvPlaylist = finder.castView(view, R.id.lv_playlist, "field 'lvPlaylist'");
    view = finder.findRequiredView(source, R.id.lv_namelist, "field 'lvNamelist'");
    target.lvNamelist = finder.castView(view, R.id.lv_namelist, "field 'lvNamelist'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvBaseTitle'");
    target.tvBaseTitle = finder.castView(view, R.id.tv_title, "field 'tvBaseTitle'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'mTv_empty'");
    target.mTv_empty = finder.castView(view, R.id.tv_empty, "field 'mTv_empty'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // lay_left is fetched only to attach the listener and has no field. The debouncing listener
    // ignores rapid repeat clicks, so a double tap does not call onViewClicked twice.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the five view fields are cleared here; the click listener set in bind stays on the
   * lay_left view.
   */
  @Override public void unbind(T target) {
    target.lvPlaylist = null;
    target.lvNamelist = null;
    target.tvBaseTitle = null;
    target.mTv_empty = null;
    target.imgLeft = null;
  }
}
