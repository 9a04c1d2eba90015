package com.aliyun.alink.business.configmanager;

class RequestHolder {
    final SimpleConfigManager.IConfigRequest request;

    RequestHolder(SimpleConfigManager.IConfigRequest request) {
        this.request = request;
    }

    String doRequest() {
        return request.doRequest();
    }
}
