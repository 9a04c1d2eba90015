package com.aliyun.alink.business.acache;

import com.aliyun.alink.business.acache.ocache.OCache;
import com.aliyun.alink.business.acache.ocache.Result;

import java.io.InputStream;

public class ResultTask implements Runnable {
    final OCache.AsyncTicket listener;
    final Result<InputStream> result;

    /**
     * Delivers the result to the ticket's listener on whichever thread runs this task; it must
     * be non-null.
     */
    public ResultTask(OCache.AsyncTicket l, Result<InputStream> r) {
        listener = l;
        result = r;
    }

    @Override
    public void run() {
        listener.listener.onResult(result);
    }
}
