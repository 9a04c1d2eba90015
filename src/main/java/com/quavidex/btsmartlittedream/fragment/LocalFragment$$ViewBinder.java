/*
 * Binding helper for ButterKnife: bind finds R.id.lv_music in the source and assigns it to
 * LocalFragment's lvMusic field, and unbind sets that field back to null.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class LocalFragment$$ViewBinder<T extends LocalFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails with an error naming the field if the layout has no such view.
    view = finder.findRequiredView(source, R.id.lv_music, "field 'lvMusic'");
    target.lvMusic = finder.castView(view, R.id.lv_music, "field 'lvMusic'");
  }

  @Override
  public void unbind(T target) {
    target.lvMusic = null;
  }
}
