/*
 * Shows a login authorization consent screen. Its text is a format string with the app name filled
 * in, and it has a checkbox whose state is saved through SharePreferecnceUtils. Confirming saves
 * the choice and opens TaobaoAuthActivity. Cancelling only saves the choice. Tapping the top area
 * or pressing back makes the top view transparent and closes the screen without saving.
 */
package com.quavidex.btsmartlittedream.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

/**
 * 登录授权
 */
public class AuthorizationLoginActivity extends BaseSettingActivity implements View.OnClickListener {
    private static final String TAG = "AuthorizationLoginActivity";
    private CheckBox mCb_authorization;
    @Bind(R.id.v_authorzation_top)
    View v_authorzation_top;
    private Context mContent;
    private TextView mTv_authorization_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = this;
        initUI();
        // The top strip gets its colour only after 300 ms; the null check matters because the
        // binder's unbind sets the field to null, and the delayed task may run after that.
        v_authorzation_top.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v_authorzation_top != null)
                    v_authorzation_top.setBackgroundColor(ContextCompat.getColor(mContent, R.color.kmusic_top_backgourd));
            }
        }, 300);
    }

    private void initUI() {
        mCb_authorization = (CheckBox) findViewById(R.id.cb_authorization);
        findViewById(R.id.tv_authorization_sure).setOnClickListener(this);
        findViewById(R.id.tv_authorization_cancle).setOnClickListener(this);
        findViewById(R.id.v_authorzation_top).setOnClickListener(this);
        mTv_authorization_content = (TextView) findViewById(R.id.tv_authorization_content);
        // The resource is a format pattern; String.format puts the app name into its placeholder.
        String textContent = getString(R.string.Authorization_login_content);
        mTv_authorization_content.setText(String.format(textContent, getString(R.string.app_name)));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_authorization_login;
    }

    /**
     * Both buttons persist the checkbox state before finishing; only the confirm button opens the
     * next screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_authorization_sure:
                setAuthorizationLogin();
                startActivity(new Intent(this, TaobaoAuthActivity.class));
                finish();
                break;
            case R.id.tv_authorization_cancle:
                setAuthorizationLogin();
                finish();
                break;
            case R.id.v_authorzation_top:
                // Undoes the colour set by the delayed task in onCreate before the screen closes.
                v_authorzation_top.setBackgroundColor(ContextCompat.getColor(mContent, R.color.transparent));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        v_authorzation_top.setBackgroundColor(ContextCompat.getColor(mContent, R.color.transparent));
        finish();
    }

    /**
     * 更新是否授权状态
     */
    private void setAuthorizationLogin() {
        // Saves true when the box is ticked and false otherwise; the confirm and cancel paths both
        // call this, but the back and top-area paths do not.
        SharePreferecnceUtils.setAuthorizationLogin(mCb_authorization.isChecked());
    }
}
