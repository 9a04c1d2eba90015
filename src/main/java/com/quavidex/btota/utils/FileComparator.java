/*
 * Comparator that sorts folders ahead of files, then by case-insensitive name.
 */
package com.quavidex.btota.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 文件名比较
 */
public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        // Directory versus file decides first: folder "zeta" comes before file "Alpha.txt".
        if (f1.isDirectory() && !f2.isDirectory()) {
            return -1000;
        } else if (!f1.isDirectory() && f2.isDirectory()) {
            return 1000;
        }
        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
    }
}
