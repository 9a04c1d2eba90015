/*
 * Connects MainActivity's layout to its fields: bind finds eight required views by id in source,
 * casts each to the type of its field and stores it on the target, and routes clicks on lay_left
 * to target.onViewClicked through a debouncing listener. unbind nulls the same eight fields.
 */
package com.quavidex.btsmartlittedream.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.weidge.BannerView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes binding fail, with the description string naming the field in the error.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    // castView casts to the field's declared type, here TabLayout, so a view of another type also
    // makes binding fail.
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.lay_content, "field 'layContent'");
    target.layContent = finder.castView(view, R.id.lay_content, "field 'layContent'");
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.img_right_connect, "field 'imgRightConnect'");
    target.imgRightConnect = finder.castView(view, R.id.img_right_connect, "field 'imgRightConnect'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    // mBannerView is cast to BannerView, so the layout must use that view class at this id.
    view = finder.findRequiredView(source, R.id.banner_view, "field 'mBannerView'");
    target.mBannerView = finder.castView(view, R.id.banner_view, "field 'mBannerView'");
    view = finder.findRequiredView(source, R.id.iv_banner, "field 'ivBanner'");
    target.ivBanner = finder.castView(view, R.id.iv_banner, "field 'ivBanner'");
    view = finder.findRequiredView(source, R.id.ll_scroll, "field 'mLl_scroll'");
    target.mLl_scroll = finder.castView(view, R.id.ll_scroll, "field 'mLl_scroll'");
    // lay_left is only wired for clicks and never stored, so unbind has nothing of it to clear;
    // the listener filters rapid repeat clicks.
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
    // Only the stored references are nulled; the lay_left listener stays attached.
    target.tabLayout = null;
    target.layContent = null;
    target.imgLeft = null;
    target.imgRightConnect = null;
    target.tvTitle = null;
    target.mBannerView = null;
    target.ivBanner = null;
    target.mLl_scroll = null;
  }
}
