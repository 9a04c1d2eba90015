/*
 * Binds the password-change screen's views to the activity's fields and routes clicks on the
 * submit text and the back area to the activity's onViewClicked. bind looks up each id with
 * findRequiredView, which in ButterKnife throws if the view is absent, so the layout must contain
 * every id listed. unbind clears the stored references afterwards.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
        target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.edt_old_pwd, "field 'edtOldPwd'");
        target.edtOldPwd = finder.castView(view, R.id.edt_old_pwd, "field 'edtOldPwd'");
        view = finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
        target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
        view = finder.findRequiredView(source, R.id.edt_pwd_check, "field 'edtPwdCheck'");
        target.edtPwdCheck = finder.castView(view, R.id.edt_pwd_check, "field 'edtPwdCheck'");
        // tv_next is both stored in a field and given a click listener, so its description names
        // the field and the method for the error message.
        view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
        target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'");
        // The debouncing listener drops a repeated click that arrives before the previous one has
        // been handled, so a fast double tap on submit sends only one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
        target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
        // lay_left only gets a listener and has no field, which is why unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are nulled here; the click listeners stay attached to the views.
        target.imgLeft = null;
        target.tvTitle = null;
        target.edtOldPwd = null;
        target.edtPwd = null;
        target.edtPwdCheck = null;
        target.tvNext = null;
        target.tvTip = null;
    }
}
