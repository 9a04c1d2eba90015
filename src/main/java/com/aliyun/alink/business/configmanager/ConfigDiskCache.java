/*
 * Stores string config values in a disk LRU cache under a given directory, one value per key, with
 * keys lowercased. Each put or get opens the cache lazily, so after a failed open, reads return
 * empty strings and writes do nothing. deleteCache drops the cache so that the next access reopens
 * it.
 */
package com.aliyun.alink.business.configmanager;

import android.content.Context;
import android.text.TextUtils;

import com.wsf.squareup.okhttp.internal.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class ConfigDiskCache {
    private Context context;
    private DiskLruCache diskCache;
    private String directory;

    /**
     * Throws a RuntimeException for a null context or an empty directory; nothing touches the disk
     * until the first access.
     */
    public ConfigDiskCache(Context context, String directory) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        if (TextUtils.isEmpty(directory)) {
            throw new RuntimeException("directory can not be null");
        }
        this.context = context;
        this.directory = directory;
    }

    /**
     * mkdir creates only the last path level. The open call passes an app version, one value per
     * entry and a size limit of 10 MB (10485760 bytes); with a different app version, the library
     * discards existing entries.
     */
    void openCache() {
        if (diskCache == null) {
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdir();
            }
            try {
                diskCache = DiskLruCache.open(file, 20160722, 1, 10 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void abortEdit(DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException ioe) {
                // Nothing, since this will only be called when some error occur.
            }
        }
    }

    /**
     * 填充数据
     */
    void putValue(String key, String value) {
        openCache();
        // Keys are lowercased on both put and get, so Foo and foo share one entry.
        key = key.toLowerCase();
        if (diskCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // edit returns null while another edit of the same key is open, and this write is then
            // dropped.
            if (editor == null) {
                return;
            }
            editor.set(0, value);
            editor.commit();
            // Flushing writes the journal right away, so the commit is recorded on disk before
            // returning.
            diskCache.flush();
        } catch (IOException e) {
            abortEdit(editor);
        }
    }

    /**
     * 读取缓存中的数据
     */
    String getValue(String key) {
        openCache();
        // A missing key, an unopened cache or a read error all give an empty string.
        String ret = "";
        key = key.toLowerCase();
        if (diskCache == null) {
            return ret;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot != null) {
                ret = snapshot.getString(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                // Closing the snapshot releases the files it holds open.
                snapshot.close();
            }
        }
        return ret;
    }

    void deleteCache() {
        if (this.diskCache == null) {
            return;
        }
        try {
            this.diskCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // the deleted cache is closed; reopen lazily on next access
        this.diskCache = null;
    }

}
