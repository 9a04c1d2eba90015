package com.aliyun.alink.page.pageroutor.listener;

/**
 * Answer of the single-route request for one code: the route JSON, or a failure message.
 */
public interface ISingleRouterListener {
    void onSuccess(String model, String json);

    void onFail(String message);
}
