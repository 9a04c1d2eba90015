/*
 * Forwards each size query to the utils.DiskUtils class, which must be written fully qualified
 * because this class has the same simple name.
 */
package com.aliyun.alink.sdk.alirn;

/** Storage sizes in MB for the performance tracker, read through utils.DiskUtils. */
public class DiskUtils {
    public static long getSdcardSize() {
        return com.aliyun.alink.utils.DiskUtils.getExternalStorageSizeInMB();
    }

    /**
     * Free space on external storage, to compare with the total from getSdcardSize.
     */
    public static long getSdcardAvailableSize() {
        return com.aliyun.alink.utils.DiskUtils.getExternalStorageAvailableSizeInMB();
    }

    public static long getDataSize() {
        return com.aliyun.alink.utils.DiskUtils.getDataStorageSizeInMB();
    }

    public static long getDataAvailableSize() {
        return com.aliyun.alink.utils.DiskUtils.getDataStorageAvailableSizeInMB();
    }
}
