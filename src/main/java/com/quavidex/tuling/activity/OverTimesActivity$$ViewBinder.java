/*
 * Connects the overtime screen's retry-later and connect-device views to the activity's onClick
 * through listeners that ignore rapid repeat taps. Both views must be in the layout or binding
 * fails.
 */
package com.quavidex.tuling.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class OverTimesActivity$$ViewBinder<T extends OverTimesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_retrylater, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_connectdevice, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nothing to release here, because bind keeps no view references on the target, only listeners
   * on the views.
   */
  @Override public void unbind(T target) {
  }
}
