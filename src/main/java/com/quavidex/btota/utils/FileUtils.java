/*
 * Works out a file's MIME type from the lowercased text after the last dot in its name, using the
 * platform's extension table, so "song.MP3" is looked up as "mp3".
 */
package com.quavidex.btota.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /**
     * MIME type from the file extension, any type when unknown
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        // A name with no dot, or an extension the table does not know, gives the wildcard type.
        return "*/*";
    }
}
