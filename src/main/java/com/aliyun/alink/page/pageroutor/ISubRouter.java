package com.aliyun.alink.page.pageroutor;

import com.aliyun.alink.page.pageroutor.bean.RouterResult;

/**
 * A router registered in ArouterConfig: tells whether it takes a url and builds the Intent for it.
 */
public interface ISubRouter {
    boolean isValidURL(String url);

    RouterResult generateIntent(String url);
}
