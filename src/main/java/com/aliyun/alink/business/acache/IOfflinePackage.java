package com.aliyun.alink.business.acache;

import java.io.InputStream;

/**
 * The offline package cache as AOfflinePackage.instance hands it out: files of the unpacked
 * packages by url or by module and path, at once or in the background (fetched from the network
 * when not cached).
 */
public interface IOfflinePackage {
    InputStream get(String url);

    InputStream get(String module, String url);

    String getFilePath(String url);

    String getFilePath(String module, String url);

    IOfflinePackageTicket getAsync(String url, IOfflinePackageListener listener);

    IOfflinePackageTicket getAsync(String module, String url, IOfflinePackageListener listener);
}
