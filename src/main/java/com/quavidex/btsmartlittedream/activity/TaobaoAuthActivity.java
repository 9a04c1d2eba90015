/*
 * Runs the Alink login behind a blocking progress dialog and closes itself once the login callback
 * reports either outcome. The activity sets no layout of its own, so the dialog is its only
 * visible content. A failure also shows a short toast before closing.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.ToastUI;

/**
 * Authorises the speaker's cloud account with the Taobao account (Alink login), showing a
 * waiting dialog meanwhile, then closes.
 */
public class TaobaoAuthActivity extends AppCompatActivity {
    private static final String TAG = TaobaoAuthActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The four-argument show makes an indeterminate dialog that the user cannot cancel, so it
        // stays until a callback finishes the activity.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading_auth), true);
        AlinkLoginBusiness.getInstance().login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "auth onSuccess");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e(TAG, "auth onFailure: " + code + " " + msg);
                ToastUI.showShort(R.string.toast_auth_fail);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window after finish().
        mProgressDialog.dismiss();
    }
}
