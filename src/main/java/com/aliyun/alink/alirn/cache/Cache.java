package com.aliyun.alink.alirn.cache;

import android.content.Context;

/** Local copy of a bundle URL: a file path, or "" / null when none is held. */
public interface Cache {
    String getCacheFile(Context context, String url);
}
