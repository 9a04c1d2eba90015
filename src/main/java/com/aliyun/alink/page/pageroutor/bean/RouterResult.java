package com.aliyun.alink.page.pageroutor.bean;

import android.content.Intent;

/**
 * What a sub router made of a url: the Intent to start and the page it resolved to.
 */
public class RouterResult {
    public Intent intent;
    public ModelBean modelBean;
}
