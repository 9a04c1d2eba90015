/*
 * Binds a PlaylistTrackActivity's list, title, back icon and empty-message views to its fields,
 * and sends clicks on the lay_left container to onViewClicked. bind runs after the layout is set.
 * unbind clears the four fields; the click listener stays on the view.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class PlaylistTrackActivity$$ViewBinder<T extends PlaylistTrackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_list, "field 'rvTrack'");
    target.rvTrack = finder.castView(view, R.id.rv_list, "field 'rvTrack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // tv_empty must be in activity_playlist_music too, otherwise findRequiredView throws when the
    // track screen opens.
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'mTv_empty'");
    target.mTv_empty = finder.castView(view, R.id.tv_empty, "field 'mTv_empty'");
    // lay_left is the only view here that gets a click listener, and no field is kept for it.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.rvTrack = null;
    target.tvTitle = null;
    target.imgLeft = null;
    target.mTv_empty = null;
  }
}
