package com.aliyun.alink.alirn.launch;

/** Steps of opening an RN page, with the progress bar value each one stands for. */
public enum LoadingStatus {
    WaitingInstance(30),
    InstanceReady(60),
    Done(100),
    DownloadBundleError(0),
    GetInstanceError(0);

    public final int progress;

    LoadingStatus(int progress) {
        this.progress = progress;
    }
}
