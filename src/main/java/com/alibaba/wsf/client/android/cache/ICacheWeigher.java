package com.alibaba.wsf.client.android.cache;

/**
 * Keeps the running weight of what Cache holds; Cache evicts its eldest entries while the weigher
 * is overweight.
 */
public interface ICacheWeigher {
    /**
     * unweight must later take off exactly what weigh added for the same object.
     */
    void weigh(Object obj);

    boolean isOverweight();

    void unweight(Object obj);
}
