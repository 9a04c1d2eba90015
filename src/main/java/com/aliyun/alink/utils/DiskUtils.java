/*
 * Reports total and free bytes on external storage and on the data directory using StatFs block
 * counts multiplied by block size. The KB, MB and GB variants each divide the next smaller unit by
 * 1024, so every step truncates. The three package-private helpers choose the long-returning
 * StatFs getters on API 18 and later and the int getters before that.
 */
package com.aliyun.alink.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DiskUtils {

    public static long getExternalStorageSize() {
        // When external storage is not mounted the method returns 0 without touching StatFs, so
        // callers cannot tell an unmounted volume from an empty one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long totalBlocks = getBlockCount(stat);
            // The product is taken in long, e.g. 4096-byte blocks times 1,000,000 blocks gives
            // 4,096,000,000 bytes.
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getExternalStorageSizeInKB() {
        // Integer division truncates at each step: 1,610,612,736 bytes gives 1,572,864 KB, then
        // 1,536 MB, then 1 GB.
        return getExternalStorageSize() / 1024;
    }

    public static long getExternalStorageSizeInMB() {
        return getExternalStorageSizeInKB() / 1024;
    }

    public static long getExternalStorageSizeInGB() {
        return getExternalStorageSizeInMB() / 1024;
    }

    /**
     * Counts only the blocks that StatFs reports as available to the app, which can be fewer than
     * the free blocks.
     */
    public static long getExternalStorageAvailableSize() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long availableBlocks = getAvailableBlocks(stat);
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getExternalStorageAvailableSizeInKB() {
        return getExternalStorageAvailableSize() / 1024;
    }

    public static long getExternalStorageAvailableSizeInMB() {
        return getExternalStorageAvailableSizeInKB() / 1024;
    }

    public static long getExternalStorageAvailableSizeInGB() {
        return getExternalStorageAvailableSizeInMB() / 1024;
    }

    /**
     * The data directory is always present, so there is no mounted-state check here.
     */
    public static long getDataStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long totalBlocks = getBlockCount(stat);
        return totalBlocks * blockSize;
    }

    public static long getDataStorageSizeInKB() {
        return getDataStorageSize() / 1024;
    }

    public static long getDataStorageSizeInMB() {
        return getDataStorageSizeInKB() / 1024;
    }

    public static long getDataStorageSizeInGB() {
        return getDataStorageSizeInMB() / 1024;
    }

    /**
     * Uses the same available-block rule as the external variant, applied to the data directory.
     */
    public static long getDataStorageAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long availableBlocks = getAvailableBlocks(stat);
        return availableBlocks * blockSize;
    }

    public static long getDataStorageAvailableSizeInKB() {
        return getDataStorageAvailableSize() / 1024;
    }

    public static long getDataStorageAvailableSizeInMB() {
        return getDataStorageAvailableSizeInKB() / 1024;
    }

    public static long getDataStorageAvailableSizeInGB() {
        return getDataStorageAvailableSizeInMB() / 1024;
    }

    /**
     * JELLY_BEAN_MR2 (API 18) added the long getters. Older devices fall back to the int ones,
     * widened to long.
     */
    static long getBlockSize(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockSizeLong();
        } else {
            return stat.getBlockSize();
        }
    }

    static long getBlockCount(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getBlockCountLong();
        } else {
            return stat.getBlockCount();
        }
    }

    /**
     * Uses the same API split as getBlockCount, so all three helpers return consistent types
     * across versions.
     */
    static long getAvailableBlocks(StatFs stat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat.getAvailableBlocksLong();
        } else {
            return stat.getAvailableBlocks();
        }
    }
}
