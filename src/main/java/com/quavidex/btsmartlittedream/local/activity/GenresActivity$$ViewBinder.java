/*
 * Binds GenresActivity's list, title, empty-message and back-icon fields by id, and sends clicks
 * on the left back area to onViewClicked, which closes the screen. unbind nulls the four fields so
 * they no longer hold the views, and leaves the click listener on its view.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class GenresActivity$$ViewBinder<T extends GenresActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The binder writes the package-visible field rvGeners directly, so its name must match the
    // activity field exactly.
    view = finder.findRequiredView(source, R.id.rv_list, "field 'rvGeners'");
    target.rvGeners = finder.castView(view, R.id.rv_list, "field 'rvGeners'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'mTv_empty'");
    target.mTv_empty = finder.castView(view, R.id.tv_empty, "field 'mTv_empty'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rvGeners = null;
    target.tvTitle = null;
    target.mTv_empty = null;
    target.imgLeft = null;
  }
}
