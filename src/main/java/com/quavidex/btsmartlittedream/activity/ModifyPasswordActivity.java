/*
 * Lets a logged-in user change their password by entering the old password, a new one and a
 * confirmation. Every text field gets a watcher that enables the submit text only when all three
 * are non-empty and the new and confirmation values match. A click on submit checks again, shows a
 * progress dialog and posts the user ID with MD5 hashes of the old and confirmation passwords.
 * Success shows a toast and closes the screen. Failure shows the server message, or a
 * network-error string when that message is empty. showDialog and dismissDialog share one dialog
 * field, so at most one dialog is open at a time.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.bean.ServerRequestResult;
import com.quavidex.btsmartlittedream.callback.EditTextChangeListener;
import com.quavidex.btsmartlittedream.cloudhttp.callback.BaseCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.utils.MD5Utils;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import retrofit2.Response;

public class ModifyPasswordActivity extends BaseActivity {
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_old_pwd)
    EditText edtOldPwd;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.tv_next)
    TextView tvNext;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    /**
     * Holds this activity, used for colour lookups and as the dialog's context.
     */
    private Context mContext;
    /**
     * Null whenever no progress dialog is showing.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before initUi, which dereferences the bound views.
        ButterKnife.bind(this);
        initUi();
    }

    private void initUi() {
        imgLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(R.string.modify_password);
        edtOldPwd.addTextChangedListener(getTextChangeListener());
        edtPwd.addTextChangedListener(getTextChangeListener());
        edtPwdCheck.addTextChangedListener(getTextChangeListener());
        // All fields start empty, so the button starts disabled; the watchers re-evaluate it on
        // every edit.
        tvNext.setEnabled(false);
        tvNext.setTextColor(ContextCompat.getColor(mContext,R.color.button_noselect));

    }

    @NonNull
    private EditTextChangeListener getTextChangeListener() {
        // Each field gets its own listener, but every listener checks all three fields, so the
        // button state never depends on which field changed. For example, old "a", new "b" and
        // confirm "" leaves it disabled; typing "b" into confirm calls checkPwd(true) and enables
        // it.
        return new EditTextChangeListener() {
            @Override
            public void textChanged() {
                if (TextUtils.isEmpty(edtOldPwd.getText().toString()) || TextUtils.isEmpty(edtPwd.getText().toString()) || TextUtils.isEmpty(edtPwdCheck.getText().toString())) {
                    tvNext.setEnabled(false);
                    tvNext.setTextColor(ContextCompat.getColor(mContext,R.color.button_noselect));
                } else {
                    boolean check = edtPwd.getText().toString().equals(edtPwdCheck.getText().toString());
                    checkPwd(check);
                }

            }
        };
    }

    /**
     * Only toggles the tip's visibility; the tip keeps whatever text it already has.
     */
    private void checkPwd(boolean pwdEquals) {
        if (pwdEquals) {
            tvTip.setVisibility(View.GONE);
            tvNext.setEnabled(true);
            tvNext.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            return;
        }
        tvTip.setVisibility(View.VISIBLE);
        tvNext.setEnabled(false);
        tvNext.setTextColor(ContextCompat.getColor(mContext,R.color.button_noselect));
    }

    @OnClick({R.id.lay_left, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_next:
                modifyPwd();
                break;
        }
    }

    private void modifyPwd() {
        String oldPwd = edtOldPwd.getText().toString();
        log("modifyPwd");
        String pwd = edtPwd.getText().toString();
        String pwdCheck = edtPwdCheck.getText().toString();
        // Repeats the watcher's checks so no request goes out with empty fields; in that case it
        // returns without any message.
        if (TextUtils.isEmpty(pwd)||TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(pwdCheck)){
            return;
        }
        // On a mismatch, the tip is given its mismatch text here, which checkPwd never sets.
        if (!(pwd.equals(pwdCheck))){
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(R.string.register_tip_password_check_fail);
            return;
        }
        // INVISIBLE keeps the tip's space in the layout, unlike the GONE used in checkPwd.
        tvTip.setVisibility(View.INVISIBLE);
        showDialog();
        String userID = CustomLoginBusiness.getInstance().getUserID();
        // pwdCheck equals pwd at this point, so sending the confirmation value sends the new
        // password.
        HttpReqManager.createService(RequestServices.class).postChangePwd(userID, MD5Utils.encode(oldPwd), MD5Utils.encode(pwdCheck),"14").enqueue(new BaseCallback<ServerRequestResult>() {
            @Override
            public void onSuccess(int code, Response<ServerRequestResult> response) {
                // The dialog is dismissed before finish so it does not outlive the activity's
                // window.
                dismissDialog();
                ToastUI.showShort(R.string.modify_password_succ);
                finish();
            }

            @Override
            public void onFail(int statusCode, String msg) {
                dismissDialog();
                // The server's message is preferred; the generic string is only a fallback.
                if (!TextUtils.isEmpty(msg)){
                    ToastUI.showShort(msg);
                }else {
                    ToastUI.showShort(R.string.network_error);
                }
            }
        });
    }
    private void showDialog() {
        // Does nothing if a dialog already exists, so repeated calls do not stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_waiting), true);
        }
    }
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets the next showDialog create a fresh dialog.
            mProgressDialog = null;
        }
    }

    private void log(String s) {
        // Logs at error level under the class name tag.
        Log.e(TAG,"rao"+s);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }
}
