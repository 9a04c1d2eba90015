/*
 * Performs a blocking HTTP GET and returns the body as a UTF-8 string. Any status other than 200,
 * and any thrown exception, becomes null, and exceptions are first logged through LogUtils.
 */
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helper; call it off the main thread.
 */
public class HttpTool {
    /**
     * Milliseconds, used for both connecting and reading, so one stalled request can block its
     * caller for about 20 seconds.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Returns the response body, or null when the request fails or the status is not 200.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any other status, 201 or 204 included, yields null without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.debug("HttpTool", "get " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, the early null returns included, so the connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
