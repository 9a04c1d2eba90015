/*
 * Binds SpeechCtrActivity's seven view fields by id and hooks three views to its onViewClicked.
 * Each lookup uses findRequiredView, so a missing id fails bind with a message naming the field.
 * img_ctr and rl_speechCtrHistory are both stored and clickable, lay_left is clickable but not
 * stored, and unbind nulls the seven fields.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class SpeechCtrActivity$$ViewBinder<T extends SpeechCtrActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_ctr, "field 'imgCtr' and method 'onViewClicked'");
    target.imgCtr = finder.castView(view, R.id.img_ctr, "field 'imgCtr'");
    // Debouncing merges rapid repeat taps on img_ctr into one onViewClicked call; the activity
    // adds its own 3000 ms gate after that.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_speech_content, "field 'tvSpeechContent'");
    target.tvSpeechContent = finder.castView(view, R.id.tv_speech_content, "field 'tvSpeechContent'");
    // The description strings only feed error messages, so they follow the field names as spelled.
    view = finder.findRequiredView(source, R.id.ll_speech_defalut, "field 'mLl_speech_defalut'");
    target.mLl_speech_defalut = finder.castView(view, R.id.ll_speech_defalut, "field 'mLl_speech_defalut'");
    view = finder.findRequiredView(source, R.id.rl_speechCtrHistory, "field 'mRl_speechCtrHistory' and method 'onViewClicked'");
    target.mRl_speechCtrHistory = finder.castView(view, R.id.rl_speechCtrHistory, "field 'mRl_speechCtrHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_right, "field 'mImg_right'");
    target.mImg_right = finder.castView(view, R.id.img_right, "field 'mImg_right'");
    view = finder.findRequiredView(source, R.id.lay_root, "field 'layRoot'");
    target.layRoot = finder.castView(view, R.id.lay_root, "field 'layRoot'");
    // lay_left has no matching field, so only a listener is attached and nothing for it appears in
    // unbind.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears exactly the seven fields set in bind.
   */
  @Override public void unbind(T target) {
    target.imgCtr = null;
    target.tvStatus = null;
    target.tvSpeechContent = null;
    target.mLl_speech_defalut = null;
    target.mRl_speechCtrHistory = null;
    target.mImg_right = null;
    target.layRoot = null;
  }
}
