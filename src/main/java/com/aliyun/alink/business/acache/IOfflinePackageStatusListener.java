package com.aliyun.alink.business.acache;

/**
 * Status changes of a getAsync, old and new status (OCache.ICacheTicket.STATUS_*).
 */
public interface IOfflinePackageStatusListener {
    void onStatusChanged(int oldStatus, int newStatus);
}
