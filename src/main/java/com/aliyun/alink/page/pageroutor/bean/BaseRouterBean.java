package com.aliyun.alink.page.pageroutor.bean;

import java.util.Map;

/**
 * A whole route table: prefixes by name and route targets by code.
 */
public class BaseRouterBean {
    /**
     * Keys are the prefix names that RouterBean.prefix refers to.
     */
    public Map<String, Object> prefix;
    public Map<String, Object> items;
}
