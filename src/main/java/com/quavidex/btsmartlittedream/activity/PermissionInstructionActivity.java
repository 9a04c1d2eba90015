/*
 * Shows a permission explanation before the user enters the app. A user who has already agreed
 * passes straight through from onCreate. Agreeing saves that confirmation and requests both
 * storage permissions; granted or not, the flow continues to goToMainActivity. goToMainActivity
 * opens LoginActivity when the saved login state is false or the login info is null. Otherwise it
 * refreshes the login content and opens MainActivity, then finishes this screen. Disagreeing calls
 * the application's finishActivity, and the back key is ignored, so the user must choose.
 */
package com.quavidex.btsmartlittedream.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.SetPromptInstance;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionInstructionActivity extends BaseActivity {

    @Bind(R.id.tv_readandagree)
    TextView mTv_readandagree;

    @Bind(R.id.tv_title)
    TextView mTv_title;

    /**
     * Starts this screen with a plain intent from any context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PermissionInstructionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SetPromptInstance.getInstance(this).setPrompt(mTv_readandagree);
        // The flag is saved by setPermissionConfirm when the user agrees, so returning users skip
        // the screen.
        if (SharePreferecnceUtils.getPermissionConfirm()) {
            goToMainActivity();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_permission_instruction;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // back is ignored on this screen
    }

    @OnClick({R.id.tv_disagree, R.id.tv_agree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_disagree://不同意
                CSmartApplication.getInstance().finishActivity();
                break;
            case R.id.tv_agree://同意
                // Saved before the prompt, so even a denial still keeps the screen from showing
                // again.
                SharePreferecnceUtils.setPermissionConfirm();
                initPermission();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void initPermission() {
        RxPermissions rxPermission = new RxPermissions(this);
        // With several permissions, RxPermissions' request emits one Boolean that is true only
        // when all of them are granted.
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // The retrieval service is bound only when no track controller exists, so it
                    // is not bound twice.
                    if (TrackManager.getInstance().getTrackController() == null) {
                        CSmartApplication.getInstance().bindRetrievalService();
                    }
                    goToMainActivity();
                } else {
                    // A denial still leads to the next screen; only the service binding is
                    // skipped.
                    goToMainActivity();
                }
            }
        });
    }

    private void goToMainActivity() {
        // isLogin is true when the login screen must be shown, not when the user is logged in.
        boolean isLogin = false;
        if (!SharePreferecnceUtils.getLoginState() || SharePreferecnceUtils.getLoginInfo() == null) {
            isLogin = true;
        } else {
            CustomLoginBusiness.getInstance().refreshContent();
        }
        if (isLogin) {
            startActivity(new Intent(PermissionInstructionActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(PermissionInstructionActivity.this, MainActivity.class));
        }
        // Finishing keeps this screen out of the back stack behind the next activity.
        finish();
    }
}
