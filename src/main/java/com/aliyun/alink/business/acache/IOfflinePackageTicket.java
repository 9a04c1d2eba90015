package com.aliyun.alink.business.acache;

/**
 * A pending getAsync: it can be cancelled and report its status changes.
 */
public interface IOfflinePackageTicket {
    IOfflinePackageTicket cancel();

    IOfflinePackageTicket setOnStatusListener(IOfflinePackageStatusListener listener);
}
