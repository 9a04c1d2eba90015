/*
 * Runs the phone registration form: phone number, password twice, and an SMS code, with a get-code
 * button and a submit button. Every text change re-checks all four fields and turns the two
 * buttons on or off. Get-code sends a code request and starts a 60-second countdown held in time,
 * and while that field is non-null the button cannot be enabled again. Submit sends the
 * registration with the encoded password. On success, or when the code request fails with code -4,
 * it opens RegisterSuccActivity with a state string and the number, then closes itself.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.ServerRequestResult;
import com.quavidex.btsmartlittedream.callback.EditTextChangeListener;
import com.quavidex.btsmartlittedream.cloudhttp.callback.BaseCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_phone)
    EditText edtPhone;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.edt_check_code)
    EditText edtCheckCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;
    /**
     * Set in initUi and used by the text listeners and the timer to look up colours.
     */
    private Context mContext;
    /**
     * Non-null while a countdown runs; the text listener reads it to keep get-code disabled until
     * the countdown ends.
     */
    private TimeCount time;

    /**
     * Set by showDialog and cleared by dismissDialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initUi, because initUi reads the bound view fields right away.
        ButterKnife.bind(this);

        initUi();
    }

    private void initUi() {

        // Assigned before the listeners are attached, since every listener callback reads mContext
        // for its colours.
        mContext = this;

        tvTitle.setText(R.string.register);
        imgLeft.setImageResource(R.drawable.icon_back);

        // Each field gets its own listener, but each one re-checks all four fields, so editing any
        // field refreshes both buttons.
        edtPhone.addTextChangedListener(getTextChangeListener());
        edtPwd.addTextChangedListener(getTextChangeListener());
        edtPwdCheck.addTextChangedListener(getTextChangeListener());
        edtCheckCode.addTextChangedListener(getTextChangeListener());

        // Both buttons start disabled and grey; only a later text change can enable them.
        tvSubmit.setEnabled(false);
        tvSubmit.setTextColor(ContextCompat.getColor(this, R.color.button_noselect));
        tvGetCode.setEnabled(false);
        tvGetCode.setTextColor(ContextCompat.getColor(this, R.color.button_noselect));
    }

    @NonNull
    private EditTextChangeListener getTextChangeListener() {
        return new EditTextChangeListener() {
            @Override
            public void textChanged() {
                // Get-code is enabled only when a phone number is present and no countdown is
                // running, so typing during a countdown cannot turn it back on.
                if (!TextUtils.isEmpty(edtPhone.getText().toString()) && time==null) {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    tvGetCode.setEnabled(false);
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                }

                // Submit needs all four fields filled; after that, checkPwd decides by whether the
                // two passwords match.
                if (!TextUtils.isEmpty(edtPhone.getText().toString())
                        && !TextUtils.isEmpty(edtPwd.getText().toString())
                        && !TextUtils.isEmpty(edtPwdCheck.getText().toString())
                        && !TextUtils.isEmpty(edtCheckCode.getText().toString())) {
                    checkPwd(edtPwd.getText().toString().equals(edtPwdCheck.getText().toString()));
                } else {
                    tvSubmit.setEnabled(false);
                    tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                }
            }
        };
    }

    /**
     * b is true when the two passwords are equal: then the mismatch tip is hidden and submit is
     * enabled; otherwise the tip shows and submit stays off.
     */
    private void checkPwd(boolean b) {

        if (b) {
            tvTip.setVisibility(View.GONE);
            tvSubmit.setEnabled(true);
            tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            tvTip.setVisibility(View.VISIBLE);
            tvSubmit.setEnabled(false);
            tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
        }
    }

    private void getCheckCode(String mobile) {
        HttpReqManager.createService(RequestServices.class)
                .postCheckCode(mobile, "1", "14")
                .enqueue(new BaseCallback<ServerRequestResult>() {
                    @Override
                    public void onSuccess(int code, Response<ServerRequestResult> response) {
                        ToastUI.showShort(R.string.register_check_code_succ);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Code -4 sends the user to RegisterSuccActivity in the "registed" state
                        // instead of showing an error.
                        if (code == -4) {
                            startSuccActivity("registed", mobile);
                        } else {
                            // cancel stops the ticks, and calling onFinish by hand restores the
                            // "send again" button straight away, so the user can ask for a code
                            // again without waiting out the 60 seconds.
                            if (time!=null){
                                time.cancel();
                                time.onFinish();
                                time=null;
                            }
                            ToastUI.showShort(R.string.register_check_code_fail);
                        }
                    }
                });
    }

    private void register(String mobile, String confirmPwd, String inputCode) {

        // The dialog shown here is dismissed in both callbacks below.
        showDialog();

        HttpReqManager.createService(RequestServices.class)
                .postRegister(mobile, MD5Utils.encode(confirmPwd), inputCode, "14")
                .enqueue(new BaseCallback<ServerRequestResult>() {
                    @Override
                    public void onSuccess(int code, Response<ServerRequestResult> response) {
                        // The dialog is dismissed before startSuccActivity calls finish, because
                        // dismissDialog skips its work once isFinishing is true.
                        dismissDialog();
                        startSuccActivity("registersucc", mobile);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissDialog();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUI.showShort(msg);
                        } else {
                            ToastUI.showShort(R.string.network_error);
                        }
                    }
                });
    }

    /**
     * The "register" extra is either "registersucc" or "registed"; RegisterSuccActivity.initUi
     * picks its title and tip from it and shows "mobile" as the user name.
     */
    private void startSuccActivity(String state, String mobile) {
        Intent intent1 = new Intent(this, RegisterSuccActivity.class);
        intent1.putExtra("register", state);
        intent1.putExtra("mobile", mobile);
        startActivity(intent1);
        // Closing the form means Back from the next screen does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops any further onTick or onFinish calls from reaching the views after the
        // activity is gone.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    @OnClick({R.id.lay_left, R.id.tv_get_code, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_get_code:
                // An empty number sends no request and starts no timer.
                String mobile = edtPhone.getText().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    getCheckCode(mobile);

                    // 60 000 ms in total with a tick every 1000 ms, which gives about sixty
                    // countdown steps before onFinish.
                    time = new TimeCount(60 * 1000, 1000);//构造CountDownTimer对象
                    time.start();
                }
                break;
            case R.id.tv_submit:
                String username = edtPhone.getText().toString();
                String pwd = edtPwd.getText().toString();
                String pwdCheck = edtPwdCheck.getText().toString();
                String checkCode = edtCheckCode.getText().toString();

                // Same checks as the text listener, so a submit with an empty field does nothing.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdCheck) || TextUtils.isEmpty(checkCode)) {
                    return;
                }

                if (pwdCheck.equals(pwd)) {
                    tvTip.setVisibility(View.GONE);
                    // pwdCheck equals pwd at this point, so it does not matter which one is sent.
                    register(username, pwdCheck, checkCode);

                } else {
                    tvTip.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { //计时完毕时触发
            // Clearing time here is what lets the text listener enable get-code again.
            time = null;
            tvGetCode.setText(R.string.register_code_again);
            tvGetCode.setEnabled(true);
            tvGetCode.setClickable(true);
            tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            if (tvGetCode != null) {
                tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                tvGetCode.setClickable(false);
                // Whole seconds left, rounded down: 42 700 ms left gives 42, which is formatted
                // into the register_resent string.
                String time = String.format(getResources().getString(R.string.register_resent),
                        millisUntilFinished / 1000);
                tvGetCode.setText(time);
            }
        }
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show
                (RegisterActivity.this, "", getResources().getString(R.string.loading_waiting), true);
    }

    private void dismissDialog() {
        // Skipped once the activity is finishing; mProgressDialog is cleared only when the dialog
        // is actually dismissed.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
