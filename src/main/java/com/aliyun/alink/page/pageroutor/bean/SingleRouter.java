package com.aliyun.alink.page.pageroutor.bean;

import java.util.Map;

/**
 * The route of one code, as the single-route request returns it, with the prefixes it uses.
 */
public class SingleRouter {
    public Map<String, Object> prefix;
    public RouterBean item;
}
