package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;

/**
 * Rewrites a url (and its extras) before routing; null leaves both as they are.
 */
public interface IUrlInterceptor {
    UrlInterceptorResult interceptUrl(String url, Bundle bundle);
}
