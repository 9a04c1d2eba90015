/*
 * Hands one value from a setting thread to a waiting thread: set stores the value and then opens a
 * one-shot latch, and get waits up to a timeout for that latch.
 */
package com.aliyun.alink.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value that one thread sets and another waits for.
 */
public class SimpleFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public void set(T value) {
        // The value is stored before the latch opens, so a released waiter reads it.
        this.value = value;
        latch.countDown();
    }

    /**
     * Throws TimeoutException if set was not called in time. Once the latch is open, every get
     * returns at once, and a later set replaces the value.
     */
    public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException("no value within " + timeout + " " + unit);
        }
        return value;
    }
}
