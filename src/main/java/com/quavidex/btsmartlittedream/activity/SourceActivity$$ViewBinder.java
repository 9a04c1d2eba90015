/*
 * Binds SourceActivity's layout views to its fields and sends clicks back to the activity. bind
 * looks up each id in source, casts the view to the field's type and stores it on target. Five
 * views (img_left, lay_right, lay_both, lay_net, lay_local) also get a debouncing listener that
 * calls target.onViewClicked. unbind clears the same eleven fields.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class SourceActivity$$ViewBinder<T extends SourceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, and the description string names the
   * field or method in that error, so a layout missing any of these ids fails here rather than
   * leaving a null field for initUi to hit.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reassigned for every id, so each setOnClickListener must come right after its
    // own lookup and before the next one overwrites view.
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft' and method 'onViewClicked'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still being handled, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    // lay_left is stored without a listener; the back action is wired only through img_left.
    view = finder.findRequiredView(source, R.id.lay_left, "field 'layLeft'");
    target.layLeft = finder.castView(view, R.id.lay_left, "field 'layLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    // lay_right's click goes to onViewClicked, which saves the pending selection and closes the
    // screen.
    view = finder.findRequiredView(source, R.id.lay_right, "field 'layRight' and method 'onViewClicked'");
    target.layRight = finder.castView(view, R.id.lay_right, "field 'layRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    // The img_* views are fields only: the activity shows or hides them as check marks, while
    // their enclosing lay_* rows take the clicks.
    view = finder.findRequiredView(source, R.id.img_both, "field 'imgBoth'");
    target.imgBoth = finder.castView(view, R.id.img_both, "field 'imgBoth'");
    view = finder.findRequiredView(source, R.id.lay_both, "field 'layBoth' and method 'onViewClicked'");
    target.layBoth = finder.castView(view, R.id.lay_both, "field 'layBoth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_net, "field 'imgNet'");
    target.imgNet = finder.castView(view, R.id.img_net, "field 'imgNet'");
    view = finder.findRequiredView(source, R.id.lay_net, "field 'layNet' and method 'onViewClicked'");
    target.layNet = finder.castView(view, R.id.lay_net, "field 'layNet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_local, "field 'imgLocal'");
    target.imgLocal = finder.castView(view, R.id.img_local, "field 'imgLocal'");
    view = finder.findRequiredView(source, R.id.lay_local, "field 'layLocal' and method 'onViewClicked'");
    target.layLocal = finder.castView(view, R.id.lay_local, "field 'layLocal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls every field that bind set; the listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.layRight = null;
    target.imgBoth = null;
    target.layBoth = null;
    target.imgNet = null;
    target.layNet = null;
    target.imgLocal = null;
    target.layLocal = null;
  }
}
