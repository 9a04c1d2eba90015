/*
 * Runs the store's disk restore on the thread the store's constructor starts, then logs every
 * restored entry as JSON. On an IOException the handler logs the failure and destroys the whole
 * OCache.
 */
package com.aliyun.alink.business.acache;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.acache.ocache.OCache;
import com.aliyun.alink.utils.ALog;

import java.io.IOException;

class RestoreTask implements Runnable {
    final CacheEntryStore manager;

    RestoreTask(CacheEntryStore mgr) {
        manager = mgr;
    }

    @Override
    public void run() {
        try {
            // restoreEntries declares no checked exception; this keeps the handler below valid
            if (false) {
                throw (IOException) null;
            }
            manager.restoreEntries();
        } catch (IOException e) {
            ALog.e("OCacheManager", "init cache failed, so delete all file");
            e.printStackTrace();
            OCache.getInstance().destroy();
        }
        // Runs after the restore whether or not it failed; getAllEntries takes the store's lock.
        ALog.d("OCacheManager", "initialized, " + JSON.toJSONString(manager.getAllEntries()));
    }
}
