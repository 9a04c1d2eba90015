package com.aliyun.alink.sdk.bonekit;

import android.content.Context;

import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.business.acache.AOfflinePackage;

/** Bundles come from the offline package cache when it holds the URL. */
public class ReactCache implements Cache {
    @Override
    public String getCacheFile(Context context, String url) {
        // Every call asks the offline package afresh; nothing is kept here.
        return AOfflinePackage.instance(context).getFilePath(url);
    }
}
