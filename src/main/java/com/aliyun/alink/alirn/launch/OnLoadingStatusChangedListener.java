package com.aliyun.alink.alirn.launch;

public interface OnLoadingStatusChangedListener {
    void onLoadingStatusChanged(LoadingStatus loadingStatus, int instanceId);
}
