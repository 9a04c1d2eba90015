/*
 * Decodes one of two built-in default images from resources, chosen by the isAlbum flag.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavidex.btsmartlittedream.R;

public class ImageUtils {

    /**
     * @param isAlbum true 专辑默认图，false 默认封面
     */
    public static Bitmap getDefaultBitmap(Context context, boolean isAlbum) {
        int resId = isAlbum ? R.drawable.album_default : R.drawable.ic_default_cover;
        // Decodes a new Bitmap on every call; nothing is cached.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
