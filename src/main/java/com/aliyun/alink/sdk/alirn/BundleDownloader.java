/*
 * Keeps one process-wide downloader bound to the application context, and stores each fetched
 * bundle in the cache folder under the MD5 hash of its URL plus .js. The body is streamed to a
 * .tmp file first and is renamed into place only after a 200 response has been read to the end. A
 * failed or partial download therefore never takes the target name.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;

import com.aliyun.alink.business.acache.ocache.utils.MD5Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads JS bundles into the app's cache folder, one file per URL. */
public class BundleDownloader {

    private static BundleDownloader instance;

    final File folder;

    BundleDownloader(Context context) {
        folder = new File(context.getCacheDir(), "alirn");
    }

    /**
     * Creates the instance lazily under a lock, and takes the application context so the singleton
     * does not hold an Activity.
     */
    public static synchronized BundleDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new BundleDownloader(context.getApplicationContext());
        }
        return instance;
    }

    /** Fetches the URL and returns the path of the stored file. */
    public String download(Context context, String url) throws Exception {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can not create " + folder);
        }
        // The same URL always maps to the same name, so every download of one URL uses one file.
        File target = new File(folder, new MD5Tool().hash(url) + ".js");
        File temp = new File(folder, target.getName() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("download " + url + " failed: HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // Runs only after the stream has been fully written and closed. If the rename fails, the
        // method throws instead of returning the path of the temp file.
        if (!temp.renameTo(target)) {
            throw new IOException("can not store " + target);
        }
        return target.getAbsolutePath();
    }
}
