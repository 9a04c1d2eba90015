package com.aliyun.alink.page.pageroutor.bean;

/**
 * Maps a device layout (and optionally its version; null matches any) to the page url.
 */
public class LayoutItem {
    public String layout;
    public String layoutVersion;
    public String pageUrl;

    public LayoutItem(String layout, String layoutVersion, String pageUrl) {
        this.layout = layout;
        this.layoutVersion = layoutVersion;
        this.pageUrl = pageUrl;
    }
}
