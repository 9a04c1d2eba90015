/*
 * Exposes the offline package cache behind IOfflinePackage by adapting a shared OCache instance.
 * The first call to instance(context) builds a static OfflinePackageImpl around
 * OCache.instance(context); later calls return that same object. Every lookup first checks
 * AOfflinePackageConfig.enable: when it is off, synchronous calls return null and asynchronous
 * ones report failure at once and return an EmptyTicket. Otherwise synchronous calls return the
 * cache Result's payload, and asynchronous calls wrap the caller's listener in
 * CacheListenerAdapter and the returned OCache ticket in CacheTicketWrapper, which in turn wraps
 * status listeners in StatusListenerAdapter. The instance methods forward maintenance calls to
 * OCache.instance(null).
 */
package com.aliyun.alink.business.acache;

import android.content.Context;
import android.util.SparseArray;

import com.aliyun.alink.business.acache.ocache.OCache;
import com.aliyun.alink.business.acache.ocache.OCacheEntry;
import com.aliyun.alink.business.acache.ocache.Result;
import com.aliyun.alink.utils.ALog;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class AOfflinePackage {

    public static final String TAG = "AOfflinePackage";
    /**
     * Set once by instance(); after that, the Context passed to later instance() calls is not
     * used.
     */
    private static OfflinePackageImpl proxy;

    public static IOfflinePackage instance(Context context) {
        if (proxy == null) {
            proxy = new OfflinePackageImpl(OCache.instance(context));
        }
        return proxy;
    }

    /**
     * This and the next four instance methods pass straight through to OCache.instance(null), not
     * to the proxy field.
     */
    public void notifyUpdate(String winnessUrl) {
        OCache.instance(null).notifyUpdate(winnessUrl);
    }

    public String getUpdateStatus() {
        return OCache.instance(null).getUpdateStatus();
    }

    public List<OCacheEntry> snapshot() {
        return OCache.instance(null).snapshot();
    }

    public SparseArray<String> getDescription() {
        return OCache.instance(null).getDescription();
    }

    public void destroy() {
        OCache.instance(null).destroy();
    }

    /**
     * Holds the OCache it was built with; each method checks the enable flag on every call, so
     * flipping the flag takes effect at once without rebuilding.
     */
    static class OfflinePackageImpl implements IOfflinePackage {
        OCache cache;

        OfflinePackageImpl(OCache cacheImpl) {
            cache = cacheImpl;
        }

        @Override
        public InputStream get(String url) {
            if (!AOfflinePackageConfig.enable) {
                return null;
            }
            // A miss shows up as a null result.result; code and message describe the outcome.
            Result<InputStream> result = cache.get(url);
            Properties properties = new Properties();
            properties.setProperty("result", result.code);
            properties.setProperty("env", AOfflinePackageConfig.h5Env);
            properties.setProperty("url", url);
            if (result.message != null) {
                properties.setProperty("errMsg", result.message);
            }
            // The log line records whether the lookup hit, keyed by the URL that was asked for.
            ALog.d(TAG, "hit:" + (result.result != null) + "@" + url);
            return result.result;
        }

        @Override
        public InputStream get(String module, String url) {
            if (!AOfflinePackageConfig.enable) {
                return null;
            }
            Result<InputStream> result = cache.get(module, url);
            Properties properties = new Properties();
            properties.setProperty("result", result.code);
            properties.setProperty("env", AOfflinePackageConfig.h5Env);
            properties.setProperty("url", module + "/" + url);
            if (result.message != null) {
                properties.setProperty("errMsg", result.message);
            }
            ALog.d(TAG, "hit:" + (result.result != null) + "@" + module + ":" + url);
            return result.result;
        }

        @Override
        public IOfflinePackageTicket getAsync(String url, final IOfflinePackageListener listener) {
            // When disabled, onFailed runs synchronously on the calling thread before any ticket
            // is returned, so the listener must not be null.
            if (!AOfflinePackageConfig.enable) {
                listener.onFailed();
                return new EmptyTicket();
            }
            // OCache reports to the adapter, which turns its Result into onSuccess or onFailed on
            // the caller's listener.
            return new CacheTicketWrapper(cache.getAsync(url, new CacheListenerAdapter(listener)));
        }

        @Override
        public IOfflinePackageTicket getAsync(String module, String url, final IOfflinePackageListener listener) {
            if (!AOfflinePackageConfig.enable) {
                listener.onFailed();
                return new EmptyTicket();
            }
            return new CacheTicketWrapper(cache.getAsync(module, url, new CacheListenerAdapter(listener)));
        }

        @Override
        public String getFilePath(String url) {
            if (!AOfflinePackageConfig.enable) {
                return null;
            }
            Result<String> result = cache.getFilePath(url);
            Properties properties = new Properties();
            properties.setProperty("result", result.code);
            properties.setProperty("env", AOfflinePackageConfig.h5Env);
            properties.setProperty("url", url);
            if (result.message != null) {
                properties.setProperty("errMsg", result.message);
            }
            ALog.d(TAG, "hit:" + (result.result != null) + "@" + url);
            return result.result;
        }

        @Override
        public String getFilePath(String module, String url) {
            if (!AOfflinePackageConfig.enable) {
                return null;
            }
            Result<String> result = cache.getFilePath(module, url);
            Properties properties = new Properties();
            properties.setProperty("result", result.code);
            properties.setProperty("env", AOfflinePackageConfig.h5Env);
            properties.setProperty("url", module + "/" + url);
            if (result.message != null) {
                properties.setProperty("errMsg", result.message);
            }
            ALog.d(TAG, "hit:" + (result.result != null) + "@" + module + ":" + url);
            return result.result;
        }
    }

    /**
     * Tolerates a null OCache ticket: cancel and setOnStatusListener then do nothing, and both
     * return this so calls can be chained.
     */
    static class CacheTicketWrapper implements IOfflinePackageTicket {

        OCache.ICacheTicket ticket;

        CacheTicketWrapper(OCache.ICacheTicket ticket) {
            this.ticket = ticket;
        }

        @Override
        public IOfflinePackageTicket cancel() {
            if (ticket != null) {
                ticket.cancel();
            }
            return this;
        }

        @Override
        public IOfflinePackageTicket setOnStatusListener(IOfflinePackageStatusListener listener) {
            if (ticket != null) {
                ticket.setOnStatusListener(new StatusListenerAdapter(listener));
            }
            return this;
        }
    }

    /**
     * Returned only when the cache is disabled; both methods do nothing and return null, so a
     * caller must not chain a second call on their result.
     */
    static class EmptyTicket implements IOfflinePackageTicket {
        private EmptyTicket() {
        }

        @Override
        public IOfflinePackageTicket cancel() {
            return null;
        }

        @Override
        public IOfflinePackageTicket setOnStatusListener(IOfflinePackageStatusListener listener) {
            return null;
        }
    }

    /**
     * Forwards status and progress unchanged to the caller's status listener.
     */
    static class StatusListenerAdapter implements OCache.ICacheStatusListener {
        IOfflinePackageStatusListener listener;

        StatusListenerAdapter(IOfflinePackageStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(int status, int progress) {
            listener.onStatusChanged(status, progress);
        }
    }

    /**
     * Turns an OCache Result into the caller's two-way callback: a null payload means onFailed,
     * anything else is passed to onSuccess.
     */
    static class CacheListenerAdapter implements OCache.ICacheListener {
        IOfflinePackageListener listener;

        CacheListenerAdapter(IOfflinePackageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Result<InputStream> result) {
            // The listener is notified before any other work in this method.
            if (result.result == null) {
                listener.onFailed();
            } else {
                listener.onSuccess(result.result);
            }
            Properties properties = new Properties();
            properties.setProperty("result", result.code);
            properties.setProperty("env", AOfflinePackageConfig.h5Env);
            if (result.url != null) {
                properties.setProperty("url", result.url);
            }
            if (result.message != null) {
                properties.setProperty("errMsg", result.message);
            }
        }
    }
}
