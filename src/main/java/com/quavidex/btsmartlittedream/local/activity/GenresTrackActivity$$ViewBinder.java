/*
 * Wires GenresTrackActivity's views and back-button click for ButterKnife. bind looks up each view
 * by id in the source, casts it into the matching target field, and connects the lay_left view to
 * the target's onViewClicked. unbind clears the three view fields.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class GenresTrackActivity$$ViewBinder<T extends GenresTrackActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup, so a missing id fails with the quoted field description instead
    // of leaving the field null.
    view = finder.findRequiredView(source, R.id.rv_list, "field 'rvGeners'");
    target.rvGeners = finder.castView(view, R.id.rv_list, "field 'rvGeners'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.rvGeners = null;
    target.tvTitle = null;
    target.imgLeft = null;
  }
}
