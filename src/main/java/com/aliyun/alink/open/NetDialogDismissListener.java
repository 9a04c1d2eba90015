package com.aliyun.alink.open;

import android.content.DialogInterface;

import com.aliyun.alink.page.pageroutor.ARouterUtil;

/**
 * Closing the router's loading dialog cancels the pending single-route request, so its late
 * answer no longer navigates.
 */
public class NetDialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal of the dialog, whatever closed it.
        ARouterUtil.cancelRequest();
    }
}
