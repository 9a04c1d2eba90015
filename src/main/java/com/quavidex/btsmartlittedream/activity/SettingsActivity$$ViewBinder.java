/*
 * Binds the settings screen's views into SettingsActivity. bind looks up each view by resource ID,
 * casts it to the type of the matching activity field and stores it there. It also wires click
 * listeners that all forward to the activity's single onViewClicked, which tells rows apart by
 * view ID. bind must run before the activity reads any of these fields. unbind clears the stored
 * references afterwards.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.weidge.CircleRedDot;
import com.quavidex.btsmartlittedream.weidge.SwitchView;

public class SettingsActivity$$ViewBinder<T extends com.quavidex.btsmartlittedream.activity.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per binding; the fields it fills are the ones SettingsActivity.initUI reads right
   * after creation.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the ID is missing from the
    // layout, so a renamed or removed view is reported here rather than as a later null
    // dereference.
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    // castView casts to the type inferred from the receiving field; a layout widget of the wrong
    // class fails here with the same field description.
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.img_ali_cover, "field 'imgCover'");
    target.imgCover = finder.castView(view, R.id.img_ali_cover, "field 'imgCover'");
    view = finder.findRequiredView(source, R.id.tv_ali_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_ali_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.sv_sync, "field 'svSync'");
    target.svSync = finder.castView(view, R.id.sv_sync, "field 'svSync'");
    view = finder.findRequiredView(source, R.id.lay_sync_tip, "field 'laySyncTip'");
    target.laySyncTip = finder.castView(view, R.id.lay_sync_tip, "field 'laySyncTip'");
    view = finder.findRequiredView(source, R.id.tv_source, "field 'tvSource'");
    target.tvSource = finder.castView(view, R.id.tv_source, "field 'tvSource'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.ble_tip, "field 'bleTip'");
    target.bleTip = finder.castView(view, R.id.ble_tip, "field 'bleTip'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    // This view is both stored in a field and given a click listener, which is why its description
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.lay_reset_pwd, "field 'layResetPwd' and method 'onViewClicked'");
    target.layResetPwd = finder.castView(view, R.id.lay_reset_pwd, "field 'layResetPwd'");
    // ButterKnife's debouncing listener drops a second click that arrives before it re-enables on
    // the next frame, so quick double taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through so the activity's switch on view.getId() picks the
        // action.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_firmware, "field 'layFirmware' and method 'onViewClicked'");
    target.layFirmware = finder.castView(view, R.id.lay_firmware, "field 'layFirmware'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    // viewLine is declared as a plain View, so the found view is assigned without a cast.
    target.viewLine = view;
    view = finder.findRequiredView(source, R.id.circlereddot, "field 'mCirclereddot'");
    target.mCirclereddot = finder.castView(view, R.id.circlereddot, "field 'mCirclereddot'");
    view = finder.findRequiredView(source, R.id.lay_root, "field 'layRoot'");
    target.layRoot = finder.castView(view, R.id.lay_root, "field 'layRoot'");
    // The views from here down are needed only for their clicks, so no field holds them and unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_sync, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_update, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_source, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_out, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_skills, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_problemfeedback, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_userprotocal, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_privacypolicy, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls every field that bind filled so the activity stops holding its views; the click
   * listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.imgLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.imgCover = null;
    target.tvName = null;
    target.svSync = null;
    target.laySyncTip = null;
    target.tvSource = null;
    target.tvVersion = null;
    target.bleTip = null;
    target.tvStatus = null;
    target.layResetPwd = null;
    target.layFirmware = null;
    target.viewLine = null;
    target.mCirclereddot = null;
    target.layRoot = null;
  }
}
