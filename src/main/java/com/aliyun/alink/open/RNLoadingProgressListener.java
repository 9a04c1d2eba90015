/*
 * Shows React Native bundle loading progress on the hosting RNActivity's progress bar. Every
 * status update sets the bar's value, and the Done status also hides the bar.
 */
package com.aliyun.alink.open;

import android.view.View;

import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.aliyun.alink.page.rn.RNActivity;

public class RNLoadingProgressListener
    implements OnLoadingStatusChangedListener
{
    /**
     * The activity whose public progressBar field is written directly, so that bar must exist
     * before the first status update arrives.
     */
    final RNActivity activity;


    public RNLoadingProgressListener(RNActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onLoadingStatusChanged(LoadingStatus loadingStatus, int instanceId)
    {
        int progress = loadingStatus.progress;

        // Progress is applied for every status, error states included, so the bar keeps the last
        // reported value whenever it stays visible.
        this.activity.progressBar.setProgress(progress);
        if (LoadingStatus.Done == loadingStatus)
        {
            this.activity.progressBar.setVisibility(View.GONE);
        }
        else if ((LoadingStatus.WaitingInstance == loadingStatus) ||
                 (LoadingStatus.InstanceReady == loadingStatus) ||
                 (LoadingStatus.DownloadBundleError == loadingStatus) ||
                 (LoadingStatus.GetInstanceError == loadingStatus))
        {
        }
    }
}
