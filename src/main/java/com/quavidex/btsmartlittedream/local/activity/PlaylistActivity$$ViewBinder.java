/*
 * Binds a PlaylistActivity's views to its annotated fields and sends clicks on the create and back
 * controls to its onViewClicked method. bind must run after the layout is set, and unbind clears
 * the same four fields that bind fills.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class PlaylistActivity$$ViewBinder<T extends PlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_list, "field 'rvPlaylist'");
    target.rvPlaylist = finder.castView(view, R.id.rv_list, "field 'rvPlaylist'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    // findRequiredView throws if the id is missing from the layout, so each bound id must exist in
    // activity_playlist_music.
    view = finder.findRequiredView(source, R.id.tv_create, "field 'tvCreate' and method 'onViewClicked'");
    target.tvCreate = finder.castView(view, R.id.tv_create, "field 'tvCreate'");
    // ButterKnife's debouncing listener ignores a repeated click that arrives before the previous
    // one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // lay_left gets only a click listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.rvPlaylist = null;
    target.tvTitle = null;
    target.tvCreate = null;
    target.imgLeft = null;
  }
}
