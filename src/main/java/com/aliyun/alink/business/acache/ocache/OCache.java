/*
 * Singleton entry point to an offline resource cache that owns the cache root folder, the entry
 * store, the CacheUpdater and a small thread pool. The context passed to the first instance call
 * is the one kept, and getInstance passes null. Config updates go in through notifyUpdate and
 * return from the updater's thread as calls to prepareEntries and markReady. Lookups map a URL, or
 * a component name plus relative path, to a file inside an entry's unpacked folder, guarded by
 * isInsideFolder. They run synchronously through ResourceResolver, or on the pool through
 * AsyncTicket, which falls back to an HTTP fetch via HttpFetcher on a miss.
 */
package com.aliyun.alink.business.acache.ocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.aliyun.alink.business.acache.CacheEntryStore;
import com.aliyun.alink.business.acache.CacheFolderNames;
import com.aliyun.alink.business.acache.CacheUpdater;
import com.aliyun.alink.business.acache.ResultTask;
import com.aliyun.alink.business.acache.StatusChangedTask;
import com.aliyun.alink.business.acache.ocache.utils.FileTool;
import com.aliyun.alink.business.acache.ocache.utils.NetworkTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class OCache {

    private static OCache sInstance;
    Context context;
    public File cacheFolder;
    CacheEntryStore store;
    CacheUpdater updater;
    ThreadPoolExecutor executor;
    Handler mainHandler;
    /**
     * Last config accepted by prepareEntries; its md5 and ready flag decide whether the next
     * config triggers an update.
     */
    OCacheConfig config;

    public static OCache getInstance() {
        return OCache.instance(null);
    }

    /**
     * Double-checked locking creates the instance once. The context matters only on that first
     * call, and later calls return the existing object whatever they pass.
     */
    public static OCache instance(Context context) {
        if (sInstance == null) {
            synchronized (OCache.class) {
                if (sInstance == null) {
                    sInstance = new OCache(context);
                }
            }
        }
        return sInstance;
    }

    private OCache(Context context) {
        this.context = context;
        this.cacheFolder = new File(CacheFolderNames.createRootFolderName(context));
        this.store = new CacheEntryStore();
        this.updater = new CacheUpdater(context);
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        // With an unbounded queue a ThreadPoolExecutor never needs threads beyond its core size,
        // so at most two tickets run at once and the rest wait in order.
        this.executor = new ThreadPoolExecutor(2, 4, 5L, TimeUnit.SECONDS, workQueue);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns at once; the config is processed on the updater's own thread.
     */
    public void notifyUpdate(String configJson) {
        this.updater.submitConfig(configJson);
    }

    public String getUpdateStatus() {
        return this.updater.getUpdateStatus();
    }

    public List<OCacheEntry> snapshot() {
        return this.store.getAllEntries();
    }

    /**
     * Clearing config makes the next prepareEntries accept any config. The whole cache root is
     * deleted and recreated empty, and a failure there is only logged.
     */
    public void destroy() {
        this.config = null;
        this.store.clear();
        try {
            File file = OCache.getInstance().cacheFolder;
            new FileTool().delete(file);
            file.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {

    }

    /**
     * Empty input gives null rather than a failed Result; other misses come back as a Result with
     * code failed.
     */
    public Result<String> getFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ResourceResolver resolver = new ResourceResolver();
        return resolver.resolvePath(this, url);
    }

    /**
     * Only one leading separator is removed, so "/js/a.js" and "js/a.js" resolve the same.
     */
    public Result<String> getFilePath(String componentName, String path) {
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        ResourceResolver resolver = new ResourceResolver();
        return resolver.resolveFilePath(this, componentName, path);
    }

    public Result<InputStream> get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ResourceResolver resolver = new ResourceResolver();
        return resolver.openStream(this, url);
    }

    public Result<InputStream> get(String componentName, String path) {
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        ResourceResolver resolver = new ResourceResolver();
        return resolver.openFileStream(this, componentName, path);
    }

    /**
     * Queues a ticket and returns it at once. The listener later gets the Result on a pool thread,
     * or on the main thread after notifyOnUiThread.
     */
    public ICacheTicket getAsync(String path, ICacheListener listener) {
        if (TextUtils.isEmpty(path) || listener == null) {
            return null;
        }
        AsyncTicket ticket = new AsyncTicket(path, listener);
        this.executor.submit(ticket);
        return ticket;
    }

    public ICacheTicket getAsync(String componentName, String path, ICacheListener listener) {
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        AsyncTicket ticket = new AsyncTicket(componentName, path, listener);
        this.executor.submit(ticket);
        return ticket;
    }

    /**
     * Accepts the config when none is held, when its md5 differs, or when the held config never
     * became ready, and returns the store's entries to update. The same md5 after a successful
     * markReady returns null, which ends the updater's run without downloading.
     */
    public List<OCacheEntry> prepareEntries(OCacheConfig cacheConfig) {
        if (cacheConfig == null) {
            return null;
        }
        if (this.config == null || !TextUtils.equals(cacheConfig.md5, this.config.md5) || !this.config.ready) {
            this.config = cacheConfig;
            return this.store.onNewConfig(cacheConfig);
        }
        return null;
    }

    /**
     * Does nothing once config is cleared, for example by destroy during an update. Otherwise
     * marking it ready makes later configs with the same md5 a no-op.
     */
    public void markReady(Map<OCacheEntry, OCacheEntry.OCacheFolderEntity> map) {
        if (this.config == null) {
            return;
        }
        this.config.ready = true;
        this.store.bindFolders(map);
    }

    void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public SparseArray<String> getDescription() {
        return store.getVersions();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. With folder /c/m/1,
     * "js/a.js" becomes /c/m/1/js/a.js and passes, while "../../x" becomes /c/x and fails.
     * Appending the separator keeps /c/m/10 from matching /c/m/1, and an IOException rejects the
     * path.
     */
    private static boolean isInsideFolder(File folder, String relativePath) {
        if (folder == null || relativePath == null) {
            return true;
        }
        try {
            String base = folder.getCanonicalPath();
            String target = new File(folder, relativePath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    static class HttpFetcher {

        private HttpFetcher() {
        }

        /**
         * Maps an IOException from requestUrl to a failed Result with message networkErr and the
         * url; other throwables still propagate.
         */
        public Result<InputStream> fetch(String url) {
            try {
                return requestUrl(url);
            } catch (IOException e) {
                e.printStackTrace();
                Result<InputStream> result = new Result<InputStream>();
                result.code = "failed";
                result.message = "networkErr";
                result.url = url;

                return result;
            }
        }

        /**
         * Requests gzip and wraps the stream in GZIPInputStream when the response says gzip, so
         * callers read plain bytes. A non-200 status yields a failed Result whose message carries
         * the code. Timeouts are 3 s to connect and 1 s per read.
         */
        Result<InputStream> requestUrl(String url) throws IOException {
            try {
                Result<InputStream> result = new Result<InputStream>();
                result.url = url;
                // Installs a process-wide default cookie handler that accepts all cookies, which
                // affects every later URLConnection in the app.
                CookieHandler.setDefault (new CookieManager(null, CookiePolicy.ACCEPT_ALL));
                URLConnection conn = new URL(url).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(1000);
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.connect();
                if (conn instanceof HttpURLConnection) {
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    if (200 != httpConn.getResponseCode()) {
                        result.code = "failed";
                        result.message = "networkErr:" + httpConn.getResponseCode();
                        return result;
                    }
                }
                if (conn instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                    if (HttpURLConnection.HTTP_OK != httpsConn.getResponseCode()) {
                        result.code = "failed";
                        result.message = "networkErr:" + httpsConn.getResponseCode();
                        return result;
                    }
                }
                // a redirect to the error page counts as not found
                if ("https://static.example/device/error/error/1.0.0/error.html".equalsIgnoreCase(conn.getURL().toString())) {
                    result.code = "failed";
                    result.message = "networkErr:404";
                    return result;
                }
                // The open stream goes to the caller, who must close it.
                InputStream is = conn.getInputStream();
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    is = new GZIPInputStream(is);
                }
                result.code = "success";
                result.result = is;

                return result;
            } catch (Throwable e) {
                // Rethrows the original throwable unchanged, which is why the IOException catch in
                // fetch still sees network errors.
                throw sneakyThrow(e);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T)t;
        }
    }

    static class ResourceResolver {

        private ResourceResolver() {
        }

        /**
         * Drops any query string and finds the entry whose URL matches. It then strips http or
         * https from both the path and the entry prefix, so a scheme mismatch still lines up, and
         * removes the prefix to get the relative path. For example, path h/m/js/a.js with prefix
         * h/m/ gives js/a.js. "no module" means no entry matched; "no file" means the file is
         * absent or lies outside the entry folder.
         */
        Result<String> resolvePath(OCache cache, String url) {
            String path;
            if (url.contains("?")) {
                path = url.substring(0, url.indexOf("?"));
            } else {
                path = url;
            }
            Result<String> result = new Result<String>();
            OCacheEntry entry = cache.store.findEntryByUrl(path);
            if (entry != null) {
                String prefix = entry.urlPrefix;
                if (path.startsWith("http://")) {
                    path = path.substring(7);
                } else if (path.startsWith("https://")) {
                    path = path.substring(8);
                }
                if (prefix.startsWith("http://")) {
                    prefix = prefix.substring(7);
                } else if (prefix.startsWith("https://")) {
                    prefix = prefix.substring(8);
                }
                String filePath = path.replace(prefix, "");
                String str = isInsideFolder(entry.folderEntity.get(), filePath) ? entry.folderEntity.getFilePath(filePath) : null;
                if (TextUtils.isEmpty(str)) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.result = str;
                    result.code = "success";
                }
            } else {
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }

        /**
         * Looks up the component's available entry instead of matching a URL; the caller has
         * already stripped a leading separator from path.
         */
        Result<String> resolveFilePath(OCache cache, String componentName, String path) {
            Result<String> result = new Result<String>();
            OCacheEntry entry = cache.store.getAvailableEntry(componentName);
            if (entry != null) {
                String str = isInsideFolder(entry.folderEntity.get(), path) ? entry.folderEntity.getFilePath(path) : null;
                if (TextUtils.isEmpty(str)) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.code = "success";
                    result.result = str;
                }
            } else {
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }

        /**
         * Same matching as resolvePath, but opens the file; the caller owns the returned stream.
         */
        Result<InputStream> openStream(OCache cache, String url) {
            String path;
            if (url.contains("?")) {
                path = url.substring(0, url.indexOf("?"));
            } else {
                path = url;
            }
            Result<InputStream> result = new Result<InputStream>();
            OCacheEntry entry = cache.store.findEntryByUrl(path);
            if (entry != null) {
                String prefix = entry.urlPrefix;
                if (path.startsWith("http://")) {
                    path = path.substring(7);
                } else if (path.startsWith("https://")) {
                    path = path.substring(8);
                }
                if (prefix.startsWith("http://")) {
                    prefix = prefix.substring(7);
                } else if (prefix.startsWith("https://")) {
                    prefix = prefix.substring(8);
                }
                String filePath = path.replace(prefix, "");
                InputStream is = isInsideFolder(entry.folderEntity.get(), filePath) ? entry.folderEntity.get(filePath) : null;
                if (is == null) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.result = is;
                    result.code = "success";
                }
            } else {
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }

        /**
         * Stream counterpart of resolveFilePath, with the same "no module" and "no file" outcomes.
         */
        Result<InputStream> openFileStream(OCache cache, String componentName, String path) {
            Result<InputStream> result = new Result<InputStream>();
            OCacheEntry entry = cache.store.getAvailableEntry(componentName);
            if (entry != null) {
                InputStream is = isInsideFolder(entry.folderEntity.get(), path) ? entry.folderEntity.get(path) : null;
                if (is == null) {
                    result.code = "failed";
                    result.message = "no file";
                } else {
                    result.code = "success";
                    result.result = is;
                }
            } else {
                result.code = "failed";
                result.message = "no module";
            }
            return result;
        }
    }

    /**
     * Checks cancel before the local lookup, after it and after the fetch. It therefore cannot
     * stop a fetch in progress, only suppress its result. A cancelled ticket reports
     * STATUS_CANCELLED and delivers no Result.
     */
    public static class AsyncTicket implements ICacheTicket, Runnable {
        String url;
        String moduleName;
        String path;
        AtomicBoolean cancelled = new AtomicBoolean(false);
        AtomicBoolean notifyOnUiThread = new AtomicBoolean(false);
        AtomicBoolean hasStatusListener = new AtomicBoolean(false);
        public ICacheListener listener;
        public ICacheStatusListener statusListener;
        /**
         * Stays at STATUS_WAITING until a pool thread starts the ticket.
         */
        AtomicInteger status = new AtomicInteger(STATUS_WAITING);

        AsyncTicket(String url, ICacheListener listener) {
            this.url = url;
            this.listener = listener;
        }

        AsyncTicket(String moduleName, String path, ICacheListener listener) {
            this.moduleName = moduleName;
            this.path = path;
            this.listener = listener;
        }

        /**
         * Read at every notification, so it affects only callbacks made after it is set.
         */
        public ICacheTicket notifyOnUiThread() {
            notifyOnUiThread.set(true);
            return this;
        }

        @Override
        public ICacheTicket cancel() {
            this.cancelled.set(true);
            return this;
        }

        @Override
        public ICacheTicket setOnStatusListener(ICacheStatusListener listener) {
            this.statusListener = listener;
            hasStatusListener.set(true);
            return this;
        }

        @Override
        public void run() {
            if (cancelled.get()) {
                this.notifyStatus(STATUS_CANCELLED);
                return;
            }
            this.notifyStatus(STATUS_START);
            Result<InputStream> result = new Result<InputStream>();
            OCache cache = OCache.getInstance();
            // If openStream finds nothing for a URL ticket, url stays set and the ticket falls
            // back to fetching it.
            if (url != null) {
                ResourceResolver resolver = new ResourceResolver();
                result = resolver.openStream(cache, url);
            } else {
                List<OCacheEntry> list = cache.store.getEntries(moduleName);
                if (list == null || list.isEmpty()) {
                    result.code = "failed";
                    result.url = moduleName + "/" + path;
                    result.message = "no module";
                } else {
                    // Reads from the first available entry; if that entry lacks the file, the
                    // search still stops there.
                    for (OCacheEntry entry : list) {
                        if (entry.available()) {
                            result.result = isInsideFolder(entry.folderEntity.get(), path) ? entry.folderEntity.get(path) : null;
                            break;
                        }
                    }
                    // not cached locally: fall back to the remote url
                    if (result.result == null) {
                        // Built from the first entry's prefix whether or not that entry was the
                        // one read; prefix h/m/ and path js/a.js give h/m/js/a.js.
                        url = list.get(0).urlPrefix + path;
                    }
                }
            }
            if (cancelled.get()) {
                this.notifyStatus(STATUS_CANCELLED);
                return;
            }
            if (result.result != null) {
                this.notifyStatus(STATUS_HIT_CACHE);
                result.code = "success";
                this.deliverResult(result);
                return;
            }
            // url is still null only for a module ticket with no entries, so the delivered result
            // carries "no module".
            if (url == null) {
                this.notifyStatus(STATUS_FAILED);
                this.deliverResult(result);
                return;
            }
            this.notifyStatus(STATUS_DOWNLOAD);
            NetworkTool ntool = new NetworkTool();
            // Without network the failed result is delivered with no STATUS_FAILED notification.
            if (!ntool.isNetworkAvailable(cache.context)) {
                result.code = "failed";
                result.url = url;
                result.message = "no network";
                this.deliverResult(result);
                return;
            }
            HttpFetcher fetcher = new HttpFetcher();
            result = fetcher.fetch(url);
            if (cancelled.get()) {
                this.notifyStatus(STATUS_CANCELLED);
                return;
            }
            if (result.result == null) {
                this.notifyStatus(STATUS_FAILED);
                this.deliverResult(result);
            } else {
                this.notifyStatus(STATUS_DOWNLOAD_SUCCESS);
                this.deliverResult(result);
            }
        }

        /**
         * getAndSet swaps the status atomically and yields the previous value for the callback.
         * The status is recorded even with no listener, and with notifyOnUiThread the callback is
         * posted to the main thread as a StatusChangedTask.
         */
        void notifyStatus(int newStatus) {
            int oldStatus = status.getAndSet(newStatus);
            if (hasStatusListener.get() && statusListener != null) {
                if (notifyOnUiThread.get()) {
                    OCache.getInstance().postToMain(new StatusChangedTask(this, oldStatus, newStatus));
                } else {
                    statusListener.onStatusChanged(oldStatus, newStatus);
                }
            }
        }

        /**
         * Calls the listener on the pool thread unless notifyOnUiThread was set, in which case a
         * ResultTask is posted to the main thread.
         */
        void deliverResult(Result<InputStream> result) {
            if (notifyOnUiThread.get()) {
                OCache.getInstance().postToMain(new ResultTask(this, result));
            } else {
                listener.onResult(result);
            }
        }
    }

    public interface ICacheStatusListener {
        void onStatusChanged(int oldStatus, int newStatus);
    }

    /**
     * Values passed to onStatusChanged. A cache hit goes START then HIT_CACHE, and a fetch goes
     * START, DOWNLOAD, then DOWNLOAD_SUCCESS or FAILED. CANCELLED can replace any step at a
     * checkpoint.
     */
    public interface ICacheTicket {
        int STATUS_WAITING = 0;
        int STATUS_START = 1;
        int STATUS_HIT_CACHE = 2;
        int STATUS_DOWNLOAD = 3;
        int STATUS_DOWNLOAD_SUCCESS = 4;
        int STATUS_FAILED = 5;
        int STATUS_CANCELLED = 6;

        ICacheTicket cancel();
        ICacheTicket setOnStatusListener(ICacheStatusListener listener);
    }

    public interface IRequestUrlBuilder {
        public String build();
    }

    /**
     * On success, result holds an open stream that the listener must close.
     */
    public interface ICacheListener {
        void onResult(Result<InputStream> result);
    }
}
