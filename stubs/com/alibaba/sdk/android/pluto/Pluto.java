// Stand-in for the Alibaba Pluto service container (OpenAccount SDK), not served: holds the
// services registered with it; this build registers none, so getBean answers null.
package com.alibaba.sdk.android.pluto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Pluto {
    public static final Pluto DEFAULT_INSTANCE = new Pluto();

    private final Map<Class<?>, Object> beans = new ConcurrentHashMap<>();

    public Object getBean(Class<?> type) {
        return beans.get(type);
    }
}
