/*
 * Wires LocalNewFragment's title view through ButterKnife: bind finds the required R.id.tv_title
 * view in the source, casts it to TextView and stores it in tvBaseTitle, and unbind clears that
 * field again.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class LocalNewFragment$$ViewBinder<T extends LocalNewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvBaseTitle'");
    target.tvBaseTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvBaseTitle'");
  }

  @Override
  public void unbind(T target) {
    target.tvBaseTitle = null;
  }
}
