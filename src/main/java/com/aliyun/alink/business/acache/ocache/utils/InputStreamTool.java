/*
 * Turns an InputStream into a UTF-8 string or a decoded Bitmap.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream能力增强封装类
 */
public class InputStreamTool {

    /**
     * Reads as many bytes as available() reports, looping until all are in the buffer. Returns
     * null on IOException and leaves the stream open.
     */
    public String readAsString(InputStream in) {
        try {
            int len = in.available();
            byte[] buffer = new byte[len];
            int n = 0;
            while (n < len) {
                int count = in.read(buffer, n, len - n);
                n += count;
            }

            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Bitmap readAsBitmap(InputStream in) {
        return readAsBitmap(in, null, null);
    }

    /**
     * Delegates to BitmapFactory.decodeStream; the one-argument form passes no padding or options.
     */
    public Bitmap readAsBitmap(InputStream in, Rect outPadding, BitmapFactory.Options opts) {
        return BitmapFactory.decodeStream(in, outPadding, opts);
    }
}
