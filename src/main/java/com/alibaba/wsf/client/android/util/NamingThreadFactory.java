/*
 * Thread factory that gives each new thread a numbered name and the daemon flag chosen at
 * construction.
 */
package com.alibaba.wsf.client.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix-1, prefix-2, ...
 */
public class NamingThreadFactory implements ThreadFactory {
    /**
     * Shared by all newThread calls; getAndIncrement keeps numbers unique under concurrent
     * creation, starting at 1.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String        prefix;
    /**
     * False by default, so such threads keep the JVM alive until they end.
     */
    private final boolean       daemon;

    public NamingThreadFactory(String prefix) {
        this(prefix, false);
    }

    public NamingThreadFactory(String prefix, boolean daemon) {
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, prefix + "-" + threadNumber.getAndIncrement());
        t.setDaemon(daemon);
        return t;
    }
}
