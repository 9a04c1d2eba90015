/*
 * Binds the permission-explanation screen's two text views to the activity's fields. It also sends
 * clicks on the agree and disagree controls to the activity's onViewClicked. Any missing id makes
 * findRequiredView throw during bind.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class PermissionInstructionActivity$$ViewBinder<T extends PermissionInstructionActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_readandagree, "field 'mTv_readandagree'");
        target.mTv_readandagree = finder.castView(view, R.id.tv_readandagree, "field 'mTv_readandagree'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTv_title'");
        target.mTv_title = finder.castView(view, R.id.tv_title, "field 'mTv_title'");
        // Agree and disagree only get listeners and have no fields, so unbind leaves them alone.
        view = finder.findRequiredView(source, R.id.tv_agree, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_disagree, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the two text-view references are nulled; the listeners stay on their views.
        target.mTv_readandagree = null;
        target.mTv_title = null;
    }
}
