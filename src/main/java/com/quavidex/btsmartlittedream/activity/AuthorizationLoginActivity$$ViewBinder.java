/*
 * Binds the activity's required top view from the layout into v_authorzation_top when bind runs,
 * and clears that field back to null on unbind.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class AuthorizationLoginActivity$$ViewBinder<T extends AuthorizationLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.v_authorzation_top, "field 'v_authorzation_top'");
    target.v_authorzation_top = view;
  }

  @Override
  public void unbind(T target) {
    target.v_authorzation_top = null;
  }
}
