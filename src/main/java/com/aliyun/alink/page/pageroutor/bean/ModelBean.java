package com.aliyun.alink.page.pageroutor.bean;

/**
 * The page a url resolved to: its uri, type (ALINK, RN or H5), pt (0 marks a device panel) and
 * the target's config text.
 */
public class ModelBean {
    public String uri;
    public String type;
    public int pt;
    public String config;
}
