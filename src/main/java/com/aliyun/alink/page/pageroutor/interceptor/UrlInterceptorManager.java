/*
 * Process-wide singleton that keeps URL interceptors by name and offers each URL to them one after
 * another. handlerUrl returns the first non-null result. Registering under an existing name
 * replaces the earlier interceptor.
 */
package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlInterceptorManager {

    private static UrlInterceptorManager instance;
    private Map<String, IUrlInterceptor> handlers;

    public UrlInterceptorManager() {
        handlers = new HashMap<String, IUrlInterceptor>();
    }

    /**
     * Double-checked lazy creation. The constructor is public, so other instances can still be
     * built separately from this one.
     */
    public static UrlInterceptorManager getInstance() {
        if (null == instance) {
            synchronized (UrlInterceptorManager.class) {
                if (null == instance) {
                    instance = new UrlInterceptorManager();
                }
            }
        }
        return instance;
    }

    public UrlInterceptorResult handlerUrl(String url, Bundle saveBundle) {
        UrlInterceptorResult result = null;

        // The map is a HashMap, so interceptors are tried in its iteration order, not in
        // registration order. If two interceptors both accept a URL, which one wins is not fixed.
        if (null != handlers && !handlers.isEmpty()) {
            Iterator<Map.Entry<String, IUrlInterceptor>> iter = handlers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IUrlInterceptor> entry = iter.next();
                IUrlInterceptor handler = entry.getValue();
                result = handler.interceptUrl(url, saveBundle);
                if (null != result) {
                    break;
                }
            }
        }

        return result;
    }

    public void registerHandler(String name, IUrlInterceptor interceptor) {
        handlers.put(name, interceptor);
    }

    public void unRegisterHandler(String name) {
        handlers.remove(name);
    }

}
