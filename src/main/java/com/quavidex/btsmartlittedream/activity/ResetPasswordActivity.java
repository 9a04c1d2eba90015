/*
 * Runs a password reset in three screens: request a check code for a phone number, verify that
 * code, then set and confirm a new password and log in with it. Only one of layCode, layReset and
 * layLogin is visible at a time, and updateUI switches between them when verify or resetPwd
 * succeeds. Text watchers enable each step's button only when its inputs are filled. A TimeCount
 * countdown blocks re-requesting the code for 60 seconds. The mobile and pwd fields carry values
 * captured by earlier clicks into later requests, and every request shares one progress dialog
 * that its callback dismisses.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.bean.ServerRequestResult;
import com.quavidex.btsmartlittedream.callback.EditTextChangeListener;
import com.quavidex.btsmartlittedream.cloudhttp.callback.BaseCallback;
import com.quavidex.btsmartlittedream.cloudhttp.callback.StringCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity {
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_phone)
    EditText edtPhone;
    @Bind(R.id.edt_check_code)
    EditText edtCheckCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_next)
    TextView tvNext;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;
    @Bind(R.id.tv_login)
    TextView tvLogin;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.lay_code)
    LinearLayout layCode;
    @Bind(R.id.lay_reset)
    LinearLayout layReset;
    @Bind(R.id.lay_login)
    LinearLayout layLogin;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;

    /**
     * Set in initUi and used by the watchers and TimeCount to resolve colours, so neither may run
     * before initUi.
     */
    private Context mContext;
    /**
     * These three names are the only states updateUI acts on; any other string matches no case and
     * leaves visibility unchanged.
     */
    private final String GUI_CODE = "CODE";     //CHECK CODE
    private final String GUI_RESET = "RESET";    //MODIFY PASSWORD
    private final String GUI_LOGIN = "LOGIN";    //LOGIN
    /**
     * Captured from edtPhone on the get-code and next clicks, then reused by resetPwd and
     * serverLogin without re-reading the field.
     */
    private String mobile;      // PHONE
    /**
     * Set on the submit click and reused by the login click.
     */
    private String pwd;
    /**
     * Null whenever no dialog is showing; showDialog and dismissDialog keep at most one open.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Non-null only while a countdown runs; the code watcher reads it to keep the get-code button
     * disabled during that time.
     */
    private TimeCount time;

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first because initUi dereferences the bound fields.
        ButterKnife.bind(this);
        initUi();
    }

    private void initUi() {
        mContext = this;
        tvTitle.setText(R.string.reset_password);
        imgLeft.setImageResource(R.drawable.icon_back);
        updateUI(GUI_CODE);
        // Both code-step fields get the same kind of watcher, so editing either one re-evaluates
        // both the get-code and next buttons.
        edtPhone.addTextChangedListener(getCodeTextChangeListener());
        edtCheckCode.addTextChangedListener(getCodeTextChangeListener());
        edtPwd.addTextChangedListener(getResetTextChangeListener());
        edtPwdCheck.addTextChangedListener(getResetTextChangeListener());

        // Watchers fire only when text changes, so the buttons are disabled here explicitly to
        // match the empty inputs at start.
        tvGetCode.setEnabled(false);
        tvGetCode.setTextColor(ContextCompat.getColor(this, R.color.button_noselect));
        tvNext.setEnabled(false);
        tvNext.setTextColor(ContextCompat.getColor(this, R.color.button_noselect));
        tvSubmit.setEnabled(false);
        tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.button_noselect));
    }

    private void updateUI( String state ) {
        switch (state) {
            case GUI_CODE:
                layCode.setVisibility(View.VISIBLE);
                layReset.setVisibility(View.GONE);
                layLogin.setVisibility(View.GONE);
                break;
            case GUI_RESET:
                layCode.setVisibility(View.GONE);
                layReset.setVisibility(View.VISIBLE);
                layLogin.setVisibility(View.GONE);
                break;
            case GUI_LOGIN:
                layCode.setVisibility(View.GONE);
                layReset.setVisibility(View.GONE);
                layLogin.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    private EditTextChangeListener getCodeTextChangeListener() {
        return new EditTextChangeListener() {
            @Override
            public void textChanged() {
                // Get-code is enabled only with a non-empty phone and no running countdown; for
                // example, typing in the phone field while time is non-null keeps it disabled.
                if (!TextUtils.isEmpty(edtPhone.getText().toString()) && time == null) {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    tvGetCode.setEnabled(false);
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                }

                // Next needs both the phone and the code to be non-empty; their content is not
                // checked here.
                if (!TextUtils.isEmpty(edtPhone.getText().toString()) && !TextUtils.isEmpty(edtCheckCode.getText().toString())) {
                    tvNext.setEnabled(true);
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    tvNext.setEnabled(false);
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                }
            }
        };
    }

    @NonNull
    private EditTextChangeListener getResetTextChangeListener() {
        return new EditTextChangeListener() {
            @Override
            public void textChanged() {
                // With both password fields filled, the tip shows on mismatch, e.g. "abc" vs "abd"
                // shows it and disables submit; if either field is empty, submit is disabled and
                // the tip keeps its current visibility.
                if (!TextUtils.isEmpty(edtPwd.getText().toString()) && !TextUtils.isEmpty(edtPwdCheck.getText().toString())) {
                    if (edtPwd.getText().toString().equals(edtPwdCheck.getText().toString())) {
                        tvTip.setVisibility(View.GONE);
                        tvSubmit.setEnabled(true);
                        tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    } else {
                        tvTip.setVisibility(View.VISIBLE);
                        tvSubmit.setEnabled(false);
                        tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                    }
                } else {
                    tvSubmit.setEnabled(false);
                    tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                }
            }
        };
    }

    /**
     * Requests a code for phone, sending the fixed arguments "2" and "14" as given; the dialog
     * stays up until one of the callbacks runs.
     */
    private void getCheckCode( String phone ) {
        showDialog();
        HttpReqManager.createService(RequestServices.class)
                .postCheckCode(phone, "2", "14")
                .enqueue(new BaseCallback<ServerRequestResult>() {
                    @Override
                    public void onSuccess( int statusCode, Response<ServerRequestResult> response ) {
                        dismissDialog();
                        ToastUI.showShort(R.string.register_check_code_succ);
                        // Makes the code field focusable and focuses it so the user can type the
                        // received code straight away.
                        edtCheckCode.setFocusable(true);
                        edtCheckCode.setFocusableInTouchMode(true);
                        edtCheckCode.requestFocus();
                    }

                    @Override
                    public void onFail( int statusCode, String error ) {
                        dismissDialog();
                        // cancel alone does not call onFinish, so it is called directly to restore
                        // the label and re-enable the button before the reference is cleared.
                        if (time != null) {
                            time.cancel();
                            time.onFinish();
                            time = null;
                        }

                        if (!TextUtils.isEmpty(error)) {
                            ToastUI.showShort(error);
                        } else {
                            ToastUI.showShort(R.string.register_check_code_fail);
                        }
                    }
                });
    }

    /**
     * On success the screen moves to the reset step; on failure it stays on the code step with a
     * toast, using the server's message when there is one.
     */
    private void verify( String phone, String code ) {
        showDialog();
        HttpReqManager.createService(RequestServices.class)
                .postVerify(phone, code, "14")
                .enqueue(new BaseCallback<ServerRequestResult>() {
                    @Override
                    public void onSuccess( int statusCode, Response<ServerRequestResult> response ) {
                        dismissDialog();
                        updateUI(GUI_RESET);
                    }

                    @Override
                    public void onFail( int statusCode, String error ) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUI.showShort(error);
                        } else {
                            ToastUI.showShort(R.string.register_check_code_fail);
                        }
                    }
                });
    }

    /**
     * The password goes through MD5Utils.encode before it is sent; success moves to the login
     * step.
     */
    private void resetPwd( String phone, String pwd ) {
        showDialog();
        HttpReqManager.createService(RequestServices.class)
                .postResetPwd(phone, MD5Utils.encode(pwd), "14")
                .enqueue(new BaseCallback<ServerRequestResult>() {
                    @Override
                    public void onSuccess( int statusCode, Response<ServerRequestResult> response ) {
                        dismissDialog();
                        updateUI(GUI_LOGIN);
                    }

                    @Override
                    public void onFail( int statusCode, String error ) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUI.showShort(error);
                        } else {
                            ToastUI.showShort(R.string.modify_password_fail);
                        }
                    }
                });
    }

    /**
     * Logs in with the same MD5Utils.encode treatment as resetPwd; the reply is read as a raw body
     * through StringCallback rather than a ServerRequestResult.
     */
    private void serverLogin( String phone, String pwd ) {
        showDialog();
        HttpReqManager.createService(RequestServices.class)
                .postLogin(phone, MD5Utils.encode(pwd), "14")
                .enqueue(new StringCallback() {

                    @Override
                    public void onSuccess( int statusCode, Response<ResponseBody> response ) {
                        dismissDialog();
                        // On success it opens MainActivity, refreshes the login business,
                        // broadcasts the finish message on the default EventBus, and then closes
                        // this screen.
                        startActivity(new Intent(ResetPasswordActivity.this, MainActivity.class));
                        CustomLoginBusiness.getInstance().refreshContent(); // as LoginActivity: the stored reply becomes the session
                        EventBus.getDefault().post(new EventBusMessage(Constants.EVENTBUS_MESSAGE_FINISH));
                        finish();
                    }

                    @Override
                    public void onFail( int statusCode, String error ) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(error)) {
                            ToastUI.showShort(error);
                        } else {
                            ToastUI.showShort(R.string.toase_login_fail);
                        }
                        // A failed login also closes this screen after the toast, so the user
                        // leaves the reset flow either way.
                        finish();
                    }
                });
    }

    @OnClick({R.id.lay_left, R.id.tv_get_code, R.id.tv_next, R.id.tv_submit, R.id.tv_login})
    public void onViewClicked( View view ) {
        // Every click listener set by the binder lands here and is routed by view id.
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_get_code:
                mobile = edtPhone.getText().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    getCheckCode(mobile);

                    // The countdown starts as soon as the request is queued, before any reply: 60
                    // * 1000 = 60000 ms with 1000 ms ticks; getCheckCode's failure callback
                    // cancels it.
                    time = new TimeCount(60 * 1000, 1000);
                    time.start();
                }
                break;
            case R.id.tv_next:
                String code = edtCheckCode.getText().toString();
                mobile = edtPhone.getText().toString();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {
                    verify(mobile, code);
                }
                break;
            case R.id.tv_submit:
                String pwd2 = edtPwdCheck.getText().toString();
                pwd = edtPwd.getText().toString();
                // Equality is checked again here, even though the watcher already gates submit on
                // it.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd2) && pwd.equals(pwd2)) {
                    // Uses the phone captured on the last get-code or next click, not the current
                    // field text.
                    resetPwd(mobile, pwd);
                }
                break;
            case R.id.tv_login:
                // Reuses mobile and pwd captured by the earlier steps; neither is re-read from the
                // fields here.
                serverLogin(mobile, pwd);
                break;
        }
    }


    /**
     * An inner class, so its callbacks read and clear the activity's time field and update
     * tvGetCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount( long millisInFuture, long countDownInterval ) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Clearing time lets the code watcher enable get-code again on the next text change.
            time = null;
            tvGetCode.setText(R.string.register_get_check_code);
            tvGetCode.setEnabled(true);
            tvGetCode.setClickable(true);
            tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }

        @Override
        public void onTick( long millisUntilFinished ) {
            // Ticks block clicks by turning off clickable while leaving enabled as it is, so
            // onFinish must restore both flags.
            tvGetCode.setClickable(false);
            tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
            // Seconds come from integer division, e.g. 59400 ms left gives 59, which is passed as
            // a long to the register_resent format string.
            String text = String.format(getResources().getString(R.string.register_resent), millisUntilFinished / 1000);
            tvGetCode.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views after the activity is destroyed.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    private void showDialog() {
        // A second call while a dialog is showing does nothing, so overlapping requests share one
        // dialog.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.loading_waiting), true);
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulled after dismissing so the next showDialog creates a fresh dialog.
            mProgressDialog = null;
        }
    }
}
