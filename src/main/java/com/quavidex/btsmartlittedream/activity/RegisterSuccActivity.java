/*
 * Shows the screen that follows registration for the number passed in the "mobile" extra, and asks
 * for a password to log in. The "register" extra picks between the post-registration text and a
 * login layout with a forgot-password link. The submit button is enabled only while the password
 * field is non-empty. A successful login opens MainActivity, calls
 * CustomLoginBusiness.refreshContent, posts a finish message on EventBus and closes this screen; a
 * failure shows the server's message or a default one.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.callback.EditTextChangeListener;
import com.quavidex.btsmartlittedream.cloudhttp.callback.StringCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.quavidex.btsmartlittedream.weidge.CircleImageView;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class RegisterSuccActivity extends BaseActivity {

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_ali_cover)
    CircleImageView imgAliCover;
    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_regist_succ)
    TextView tvRegistSucc;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;
    @Bind(R.id.tv_forget)
    TextView tvForget;
    /**
     * Read from the intent in onCreate and used as the login user name.
     */
    private String mobile;
    private String pwd;

    private Context mContext;
    private ProgressDialog mProgressDialog;

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_registersucc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext and mobile are set before initUi, which uses mContext for colours and shows
        // mobile as the user name.
        mContext = this;
        ButterKnife.bind(this);
        mobile = getIntent().getStringExtra("mobile");
        initUi();
    }

    private void initUi() {

        // initUi calls equals on this value, so the "register" extra must be present.
        String state = getIntent().getStringExtra("register");

        tvUsername.setText(mobile);

        // Any state other than these two values leaves the layout as it is.
        if (state.equals("registersucc")) {
            tvTitle.setText(R.string.register_succ);
        } else if (state.equals("registed")) {
            tvTitle.setText(R.string.login);
            tvRegistSucc.setVisibility(View.GONE);
            tvTip.setText(R.string.register_succ_tip_pwd_registed);
            tvForget.setVisibility(View.VISIBLE);
        }

        edtPwd.addTextChangedListener(getTextChangeListener());

        tvSubmit.setEnabled(false);
        tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
    }

    @NonNull
    private EditTextChangeListener getTextChangeListener() {
        return new EditTextChangeListener() {
            @Override
            public void textChanged() {
                // Submit is enabled exactly while the password field has text.
                if (TextUtils.isEmpty(edtPwd.getText().toString())) {
                    tvSubmit.setEnabled(false);
                    tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.button_noselect));
                } else {
                    tvSubmit.setEnabled(true);
                    tvSubmit.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
            }
        };
    }

    @OnClick({R.id.lay_left, R.id.tv_submit, R.id.tv_forget})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.lay_left:
                break;
            case R.id.tv_submit:
                pwd = edtPwd.getText().toString();
                // Same non-empty check as the listener, so an empty password sends no request.
                if (!TextUtils.isEmpty(pwd)) {
                    serverLogin(pwd);
                }
                break;
            case R.id.tv_forget:
                // Opens the reset-password screen and closes this one.
                startActivity(new Intent(this, ResetPasswordActivity.class));
                finish();
                break;
        }
    }

    private void serverLogin(String pwd) {

        showDialog();

        // Logs in with the number from the intent and the password passed through MD5Utils.encode.
        HttpReqManager.createService(RequestServices.class)
                .postLogin(mobile, MD5Utils.encode(pwd), "14")
                .enqueue(new StringCallback() {
                    @Override
                    public void onSuccess(int code, Response<ResponseBody> response) {
                        dismissDialog();
                        startActivity(new Intent(RegisterSuccActivity.this, MainActivity.class));
                        CustomLoginBusiness.getInstance().refreshContent(); // as LoginActivity: the stored reply becomes the session
                        // Posts Constants.EVENTBUS_MESSAGE_FINISH to the default EventBus before
                        // this activity finishes itself.
                        EventBus.getDefault().post(new EventBusMessage(Constants.EVENTBUS_MESSAGE_FINISH));
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissDialog();
                        // The server's message is used when present; otherwise the generic
                        // login-failure text is shown.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUI.showShort(msg);
                        } else {
                            ToastUI.showShort(R.string.toase_login_fail);
                        }
                    }
                });
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show
                (mContext, "", getResources().getString(R.string.loading_login), true);
    }

    private void dismissDialog() {
        // Does nothing when no dialog is showing; it clears the reference after dismissing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
