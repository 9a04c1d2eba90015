/*
 * Binds the main screen's views into the activity's content, network-error, refresh, title and
 * back-icon fields, and sends taps on the refresh icon and the left area to onViewClicked. Every
 * lookup is required, so a layout missing any of these ids makes bind fail. Taps are wrapped in
 * listeners that ignore rapid repeats.
 */
package com.quavidex.tuling.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class TulingMainActivity$$ViewBinder<T extends TulingMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tuling_content, "field 'mTuling_content'");
    target.mTuling_content = finder.castView(view, R.id.tuling_content, "field 'mTuling_content'");
    view = finder.findRequiredView(source, R.id.rl_neterror, "field 'mRl_neterror'");
    target.mRl_neterror = finder.castView(view, R.id.rl_neterror, "field 'mRl_neterror'");
    view = finder.findRequiredView(source, R.id.img_refresh, "field 'mImg_refresh' and method 'onViewClicked'");
    target.mImg_refresh = finder.castView(view, R.id.img_refresh, "field 'mImg_refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'mImg_left'");
    target.mImg_left = finder.castView(view, R.id.img_left, "field 'mImg_left'");
    // The left area is bound only for its click and gets no field on the activity.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the five view fields so the activity no longer holds the views, while the listeners
   * stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTuling_content = null;
    target.mRl_neterror = null;
    target.mImg_refresh = null;
    target.tvTitle = null;
    target.mImg_left = null;
  }
}
