// Stand-in for the DiskLruCache of OkHttp 2.0 as repackaged in the WSF client jar (com.wsf.squareup.okhttp.internal, not served): hands on to com.jakewharton.disklrucache.DiskLruCache (same API).
package com.wsf.squareup.okhttp.internal;

import java.io.File;
import java.io.IOException;

public final class DiskLruCache {
    private final com.jakewharton.disklrucache.DiskLruCache delegate;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache delegate) {
        this.delegate = delegate;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Returns null if there is no readable entry for key.
     */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = delegate.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /**
     * Returns null if another edit of key is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = delegate.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public void flush() throws IOException {
        delegate.flush();
    }

    /**
     * Closes the cache and deletes everything in its directory.
     */
    public void delete() throws IOException {
        delegate.delete();
    }

    public static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot delegate;

        Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot delegate) {
            this.delegate = delegate;
        }

        public String getString(int index) throws IOException {
            return delegate.getString(index);
        }

        public void close() {
            delegate.close();
        }
    }

    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor delegate;

        Editor(com.jakewharton.disklrucache.DiskLruCache.Editor delegate) {
            this.delegate = delegate;
        }

        public void set(int index, String value) throws IOException {
            delegate.set(index, value);
        }

        public void commit() throws IOException {
            delegate.commit();
        }

        public void abort() throws IOException {
            delegate.abort();
        }
    }
}
