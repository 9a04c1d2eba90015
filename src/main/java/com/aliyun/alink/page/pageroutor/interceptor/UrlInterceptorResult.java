package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;

/**
 * The url and extras an interceptor rewrote.
 */
public class UrlInterceptorResult {
    public String url;
    public Bundle bundle;
}
