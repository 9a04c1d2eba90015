package com.aliyun.alink.business.acache;

import com.aliyun.alink.business.acache.ocache.OCache;
import com.aliyun.alink.business.acache.ocache.Result;

import java.io.InputStream;

public class ResultTask implements Runnable {
    final OCache.CacheRequest listener;
    final Result<InputStream> result;

    /**
     * Delivers the result to cacheListener on whichever thread runs this task; cacheListener must
     * be non-null.
     */
    public ResultTask(OCache.CacheRequest l, Result<InputStream> r) {
        listener = l;
        result = r;
    }

    @Override
    public void run() {
        listener.cacheListener.onResult(result);
    }
}
