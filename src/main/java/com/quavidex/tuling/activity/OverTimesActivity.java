/*
 * Shows the overtime screen without the player and sends its task to the back on creation. The
 * screen closes when either of its two buttons is tapped, and the connect-device button first
 * shows a short toast.
 */
package com.quavidex.tuling.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ToastUI;

public class OverTimesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra becomes moveTaskToBack's nonRoot flag. When it is false, the task moves back
        // only if this activity is the task's root, and a missing extra counts as false.
        boolean just = getIntent().getBooleanExtra(Constants.ACTION_JUSTAPPISFOREGROUND, false);
        moveTaskToBack(just);
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_overtimes;
    }

    @OnClick({R.id.tv_retrylater, R.id.tv_connectdevice})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_retrylater: {// 稍后重试
                finish();
                break;
            }
            case R.id.tv_connectdevice: {// 连接其他设备
                ToastUI.showShort(R.string.now_develop);
                finish();
                break;
            }
        }
    }

}
