/*
 * Connects LoginActivity's layout views to its fields and its single click handler. bind looks up
 * each required view by id in source, casts and stores five of them on the target, and routes
 * clicks from seven views into target.onViewClicked through debouncing listeners. unbind clears
 * only the five stored fields.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails binding when the id is missing from source, and the description
    // string names the field or method in that error.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    // castView casts to the declared type of tvTitle, so a view of another type also makes binding
    // fail.
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_done, "field 'tvDone' and method 'onViewClicked'");
    target.tvDone = finder.castView(view, R.id.tv_done, "field 'tvDone'");
    // tv_done is both stored and clickable, so it gets a field and a listener; the debouncing
    // listener filters rapid repeat clicks before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edt_user, "field 'edtUser'");
    target.edtUser = finder.castView(view, R.id.edt_user, "field 'edtUser'");
    view = finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
    target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
    view = finder.findRequiredView(source, R.id.iv_pwd_switch, "field 'ivSwitch' and method 'onViewClicked'");
    target.ivSwitch = finder.castView(view, R.id.iv_pwd_switch, "field 'ivSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These five views are only wired for clicks and never stored on the target, so unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.iv_taobao, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_wechat, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_weibo, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forget, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_regist, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the stored references are nulled; the click listeners stay attached to their views.
    target.tvTitle = null;
    target.tvDone = null;
    target.edtUser = null;
    target.edtPwd = null;
    target.ivSwitch = null;
  }
}
