package com.aliyun.alink.business.acache;

import java.io.InputStream;

/**
 * Result of a getAsync: the file's stream, or a failure.
 */
public interface IOfflinePackageListener {
    void onFailed();

    void onSuccess(InputStream stream);
}
