package com.aliyun.alink.page.pageroutor.listener;

import android.content.Context;

/**
 * Told about a navigation: the route config being fetched and its outcome, and the start of the
 * page.
 */
public interface IRouterListener {
    void loadConfigSuccess(Context context);

    void loadingConfig(Context context);

    void beginSkip();

    void endSkip();

    void loadConfigFail(Context context, String message);
}
