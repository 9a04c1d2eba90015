package com.aliyun.alink.business.configmanager;

class ListenerHolder {
    final SimpleConfigManager.IOnConfigChangedListener listener;

    ListenerHolder(SimpleConfigManager.IOnConfigChangedListener listener) {
        this.listener = listener;
    }

    boolean needUIThread() {
        return listener.needUIThread();
    }

    void onConfigChanged(String value) {
        listener.onConfigChanged(value);
    }
}
