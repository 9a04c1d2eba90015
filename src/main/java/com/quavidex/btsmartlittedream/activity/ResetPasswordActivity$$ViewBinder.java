/*
 * Connects ResetPasswordActivity's layout to its fields and click handler. bind looks up each
 * required view by id inside source and casts it into the matching field of target. For five ids
 * it also attaches a debounced click listener that forwards to target.onViewClicked. unbind clears
 * the same fourteen fields. ResetPasswordActivity.onCreate calls ButterKnife.bind before initUi,
 * so every field is set before the activity first reads it.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind( ButterKnife.Finder finder, final T target, Object source ) {
        // One local is reused for every lookup; each castView result is stored in the target
        // field, while the raw reference is kept only long enough to attach a listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
        target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.edt_phone, "field 'edtPhone'");
        target.edtPhone = finder.castView(view, R.id.edt_phone, "field 'edtPhone'");
        view = (View) finder.findRequiredView(source, R.id.edt_check_code, "field 'edtCheckCode'");
        target.edtCheckCode = finder.castView(view, R.id.edt_check_code, "field 'edtCheckCode'");
        // tv_get_code is both stored as a field and made clickable, which is why its description
        // names the field and onViewClicked together.
        view = (View) finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onViewClicked'");
        target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
        // The debouncing listener ignores a second click until the main looper re-enables it, so a
        // double tap calls onViewClicked once; the view is passed through so the activity can
        // switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
        target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
        target.tvSubmit = finder.castView(view, R.id.tv_submit, "field 'tvSubmit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
        target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
        target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
        view = (View) finder.findRequiredView(source, R.id.lay_code, "field 'layCode'");
        target.layCode = finder.castView(view, R.id.lay_code, "field 'layCode'");
        view = (View) finder.findRequiredView(source, R.id.lay_reset, "field 'layReset'");
        target.layReset = finder.castView(view, R.id.lay_reset, "field 'layReset'");
        view = (View) finder.findRequiredView(source, R.id.lay_login, "field 'layLogin'");
        target.layLogin = finder.castView(view, R.id.lay_login, "field 'layLogin'");
        view = (View) finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
        target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
        view = (View) finder.findRequiredView(source, R.id.edt_pwd_check, "field 'edtPwdCheck'");
        target.edtPwdCheck = finder.castView(view, R.id.edt_pwd_check, "field 'edtPwdCheck'");
        // lay_left has no field, only a click listener, so unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View p0 ) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind( T target ) {
        target.imgLeft = null;
        target.tvTitle = null;
        target.edtPhone = null;
        target.edtCheckCode = null;
        target.tvGetCode = null;
        target.tvNext = null;
        target.tvSubmit = null;
        target.tvLogin = null;
        target.tvTip = null;
        target.layCode = null;
        target.layReset = null;
        target.layLogin = null;
        target.edtPwd = null;
        target.edtPwdCheck = null;
    }
}
