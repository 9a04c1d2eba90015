package com.aliyun.alink.page.pageroutor.bean;

/**
 * One route target of the route tables: uri below the named prefix, page type, pt, the page's
 * config and its navigation bar settings.
 */
public class RouterBean {
    public String uri;
    public String type;
    /**
     * Names an entry of the prefix map that comes with this route.
     */
    public String prefix;
    public int pt;
    public Object config;
    public NavCfg navcfg;

    public RouterBean() {
    }

    public RouterBean(String uri, String type, String prefix, int pt) {
        this.uri = uri;
        this.type = type;
        this.prefix = prefix;
        this.pt = pt;
    }

    public static class NavCfg {
        public String type;
        public String title;
    }
}
