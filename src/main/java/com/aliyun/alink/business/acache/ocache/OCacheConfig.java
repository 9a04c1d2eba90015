package com.aliyun.alink.business.acache.ocache;

import java.util.List;

/**
 * The offline package config ("packages" of the alinkPackages config): its md5, whether it is
 * fully installed, and its packages.
 */
public class OCacheConfig {
    public String md5;
    public boolean ready;
    public List<Package> items;

    /**
     * One package: the zip (a url, or "assets/..." for a packaged copy) with its md5, unpacked as
     * name/version, serving urls below urlPrefix; isRequiredNew 1 drops older versions.
     */
    public static class Package {
        public int id;
        public String name;
        public String zip;
        public String version;
        public String md5;
        public String urlPrefix;
        public int isRequiredNew;
    }
}
