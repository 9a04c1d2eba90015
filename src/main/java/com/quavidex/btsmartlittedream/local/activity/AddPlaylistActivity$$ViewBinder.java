/*
 * Connects AddPlaylistActivity to its layout. bind looks up each view the activity uses by id,
 * casts it and stores it in the matching field, and sends clicks on the create label and the left
 * back area to onViewClicked. unbind clears those fields again, so bind has to run before the
 * activity touches them.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class AddPlaylistActivity$$ViewBinder<T extends AddPlaylistActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the inflated
    // layout, so a layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.rv_list, "field 'rvPlaylist'");
    target.rvPlaylist = finder.castView(view, R.id.rv_list, "field 'rvPlaylist'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_create, "field 'tvCreate' and method 'onViewClicked'");
    target.tvCreate = finder.castView(view, R.id.tv_create, "field 'tvCreate'");
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a fast double tap does not open the create dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // lay_left is bound only for its click; no field holds it.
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
    // Only the fields are cleared; the click listeners set in bind stay on the views.
    target.rvPlaylist = null;
    target.tvTitle = null;
    target.tvCreate = null;
    target.imgLeft = null;
  }
}
