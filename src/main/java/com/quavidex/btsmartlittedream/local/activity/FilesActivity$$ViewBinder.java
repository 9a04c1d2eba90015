/*
 * Binds FilesActivity's list, title, back icon and empty-message views by id, and sends clicks on
 * the left back area to onViewClicked, which moves one folder up. unbind nulls the four fields but
 * leaves the click listener on its view.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class FilesActivity$$ViewBinder<T extends FilesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_list, "field 'rvFiles'");
    target.rvFiles = finder.castView(view, R.id.rv_list, "field 'rvFiles'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // The empty-message view is required, so a layout without tv_empty makes bind fail here
    // instead of leaving mTv_empty null.
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'mTv_empty'");
    target.mTv_empty = finder.castView(view, R.id.tv_empty, "field 'mTv_empty'");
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
    target.rvFiles = null;
    target.tvTitle = null;
    target.imgLeft = null;
    target.mTv_empty = null;
  }
}
