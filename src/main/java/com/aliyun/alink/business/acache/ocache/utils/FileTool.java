/*
 * Small file helpers for the cache: read a whole file as UTF-8 text, write a string as UTF-8 over
 * any earlier contents, and delete a file or a directory tree. Failures print a stack trace and
 * come back as null or false; nothing is thrown.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {
    /**
     * Returns null for a null, missing or directory argument, or when reading throws an
     * IOException.
     */
    public String readFile(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        FileInputStream instream = null;
        String result = null;
        try {
            instream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(instream);
            // The buffer is sized from available(), and the loop keeps reading until it is full,
            // since one read may return fewer bytes.
            int len = bufferedInputStream.available();
            byte[] buffer = new byte[len];
            for (int n = 0; n < len; ) {
                n += bufferedInputStream.read(buffer, n, len - n);
            }
            bufferedInputStream.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void saveFile(File file, String content) {
        // Null targets, existing directories and empty content are skipped silently.
        if (file == null || (file.exists() && file.isDirectory())) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates an existing file, so the new content replaces the old.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            byte[] bytes = content.getBytes("utf-8");
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null or missing file; directories go to deleteRecursively.
     */
    public boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        try {
            if (file.isDirectory()) {
                return deleteRecursively(file);
            } else {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes children depth-first and the directory last. The first entry that cannot be deleted
     * stops the walk with false and leaves the rest in place. A null listing throws inside the try
     * and also gives false.
     */
    private boolean deleteRecursively(File file) {
        try {
            File[] childFile = file.listFiles();
            for (File f : childFile) {
                if (f.isDirectory()) {
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                } else {
                    if (!f.delete()) {
                        return false;
                    }
                }
            }
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
