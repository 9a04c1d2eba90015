package com.aliyun.alink.page.pageroutor.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.aliyun.alink.awidget.loadview.ALoadView;
import com.aliyun.alink.open.R;
import com.aliyun.alink.open.NetDialogDismissListener;

public class RouterListener implements IRouterListener {

    /**
     * Shared across all listeners; showing again first dismisses the previously shown dialog.
     */
    private static Dialog dialog;

    @Override
    public void loadConfigSuccess(Context c) {
        dimissNetDialog();
    }

    @Override
    public void loadingConfig(Context c) {
        showNetDialog(c);
    }

    @Override
    public void endSkip() {

    }

    @Override
    public void beginSkip() {

    }

    public static void showNetDialog(Context c) {
        // A Dialog needs an Activity window; other contexts silently get no loading dialog.
        if (c instanceof Activity) {
            if (dialog != null) {
                // The old loader only gives way to the new one: its dismiss must not cancel the
                // request that the new one waits for.
                dialog.setOnDismissListener(null);
                dimissNetDialog();
            }
            dialog = new Dialog(c, R.style.alink_arouter_loading_dialog);
            ALoadView loadView = new ALoadView(c);
            loadView.showLoading(0, 0);
            dialog.setContentView(loadView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Outside taps must not close the loader while configuration is still loading.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new NetDialogDismissListener());
            dialog.show();
        }
    }

    public static void dimissNetDialog() {
        // dialog is cleared after dismiss so the Activity is not kept alive.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void loadConfigFail(Context c, String s) {
        // The loading dialog is closed before the follow-up dialog so both are never shown
        // together.
        dimissNetDialog();
        showUpdateDialog(c);
    }

    public void showUpdateDialog(Context c) {
        if (c instanceof Activity) {

        }
    }

}
