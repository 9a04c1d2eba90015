/*
 * Checks Cache eviction under two weighers and loading through an ICacheLoader. The listener
 * records expired keys in the order they expire. The expected sequences pin down which put evicts
 * which entry as weight passes the limit.
 */
package com.alibaba.wsf.client.android.cache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CacheTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one.
     */
    private final List<Object> expired = new ArrayList<>();

    private final ICacheStateListener listener = new ICacheStateListener() {
        @Override
        public void afterEntryAdd(Object key, Object value) {
        }

        @Override
        public void afterEntryExpire(Object key, Object value) {
            expired.add(key);
        }
    };

    @Test
    public void countingWeigherEvictsLeastRecentlyUsedOnceOverCount() {
        Cache<String, String> cache = new Cache<>(new CountingWeigher(2), listener);
        cache.put("a", "A");
        cache.put("b", "B");
        cache.put("c", "C");
        // Reading a makes b the least recently used of the three, which is why b is evicted next.
        cache.get("a");
        // Three entries under a count of two expire nothing yet; the first eviction is expected on
        // the following put.
        assertEquals(new ArrayList<>(), expired);

        cache.put("d", "D");
        assertEquals(Arrays.asList("b"), expired);
        assertNull(cache.get("b"));
        assertEquals("A", cache.get("a"));

        // a removal gives its weight back, so the next put evicts nothing
        assertEquals("C", cache.remove("c"));
        cache.put("e", "E");
        assertEquals(Arrays.asList("b"), expired);
    }

    @Test
    public void defaultObjectWeigherEvictsByEstimatedSize() {
        Cache<Integer, byte[]> cache = new Cache<>(new DefaultObjectWeigher(250), listener);
        cache.put(1, new byte[100]);
        cache.put(2, new byte[300]);
        assertEquals(new ArrayList<>(), expired);

        // the heavy entry keeps the cache over weight for two small puts
        cache.put(3, new byte[10]);
        cache.put(4, new byte[10]);
        // One eviction is expected for each of these two puts, the 100-byte entry first and the
        // 300-byte one second.
        assertEquals(Arrays.asList(1, 2), expired);
        cache.put(5, new byte[10]);
        assertEquals(Arrays.asList(1, 2), expired);
    }

    @Test
    public void loaderFillsAMissOnce() {
        final AtomicInteger loads = new AtomicInteger();
        Cache<String, String> cache = new Cache<>(new ICacheLoader() {
            @Override
            @SuppressWarnings("unchecked")
            public <K, V> V get(K key) {
                loads.incrementAndGet();
                return key.equals("missing") ? null : (V) ("loaded " + key);
            }
        }, new CountingWeigher(10));

        assertEquals("loaded x", cache.get("x"));
        assertEquals("loaded x", cache.get("x"));
        assertNull(cache.get("missing"));
        // x reaches the loader once, since its second get is served from the cache, and missing
        // reaches it once, for two loads in all.
        assertEquals(2, loads.get());
    }
}
