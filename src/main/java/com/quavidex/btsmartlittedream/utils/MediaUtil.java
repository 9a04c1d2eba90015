/*
 * Loads local album art through the media content provider and falls back to null when none can be
 * read. A separate method decodes the bundled default album image.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.quavidex.btsmartlittedream.R;

import java.io.IOException;

public class MediaUtil {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * 读取本地歌曲的专辑封面，没有时返回 null
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId) {
        Uri uri;
        // A negative albumId means the album is unknown, so the method falls back to the per-song
        // albumart URI built from songId.
        if (albumId < 0) {
            uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        } else {
            // Appends the id as the last path segment, so albumId 42 becomes
            // ".../audio/albumart/42".
            uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        }
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            pfd.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap getDefaultBitmap(Context context) {
        // Decodes the bundled default album image every time it is called.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.album_default);
    }
}
