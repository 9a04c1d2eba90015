package com.aliyun.alink.alirn.cache;

public class CacheHolder {

    Cache cache;

    public Cache getCache() {
        return cache;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }
}
