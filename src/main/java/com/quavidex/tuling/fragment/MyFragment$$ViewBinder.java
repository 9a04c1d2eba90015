/*
 * Connects a MyFragment to its inflated layout: bind looks up the web view, loading image, error
 * panel and refresh image by id and stores them in the fragment's fields, and unbind clears those
 * same four fields again.
 */
package com.quavidex.tuling.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class MyFragment$$ViewBinder<T extends com.quavidex.tuling.fragment.MyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with an error naming the field if the id is absent from source,
   * and castView then converts the found view to the field's declared type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.img_loading, "field 'mImg_loading'");
    target.mImg_loading = finder.castView(view, R.id.img_loading, "field 'mImg_loading'");
    view = finder.findRequiredView(source, R.id.rl_neterror, "field 'mRl_neterror'");
    target.mRl_neterror = finder.castView(view, R.id.rl_neterror, "field 'mRl_neterror'");
    view = finder.findRequiredView(source, R.id.img_refresh, "field 'mImg_refresh'");
    target.mImg_refresh = finder.castView(view, R.id.img_refresh, "field 'mImg_refresh'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mImg_loading = null;
    target.mRl_neterror = null;
    target.mImg_refresh = null;
  }
}
