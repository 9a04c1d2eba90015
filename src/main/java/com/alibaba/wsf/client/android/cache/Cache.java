/*
 * Holds values in an access-ordered LinkedHashMap wrapped by Collections.synchronizedMap and keeps
 * a running total through an ICacheWeigher: a value is weighed when it enters and unweighed when
 * it is removed, replaced or evicted. On a miss, get asks the optional loader and caches a
 * non-null result. After each insertion the map's removeEldestEntry checks the weigher and, if it
 * reports overweight, evicts the least recently accessed entry and tells the state listener. Only
 * put reports additions to the listener.
 */
package com.alibaba.wsf.client.android.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 缓存类
 * 
 * 
 */
public class Cache<K, V> {

	/**
	 * May be null when the weigher-and-listener constructor is used; get then returns null on any
	 * miss.
	 */
	private final ICacheLoader loader;
	private final ICacheWeigher weigher;
	private final Map<Object, CacheObj> infos;
	private ICacheStateListener stateListener;

	/**
	 * 
	 * @param loader
	 *            cache对象加载器
	 * @param weigher
	 *            缓存对象称重器
	 */
	public Cache(ICacheLoader loader, ICacheWeigher weigher) {
		this(loader, weigher, ICacheStateListener.LAZY_CACHE_STATE_LISTENER);
	}

	public Cache(ICacheWeigher weigher, ICacheStateListener stateListener) {
		this(null, weigher, stateListener);
	}

	public Cache(ICacheLoader loader, ICacheWeigher weigher,
			ICacheStateListener stateListener) {
		this.loader = loader;
		this.weigher = weigher;
		this.stateListener = stateListener;
		// The capacity of 10000 is only a sizing hint, and the real limit comes from the weigher.
		// accessOrder true makes reads move an entry to the young end, so eviction picks the least
		// recently accessed one.
		infos = Collections.synchronizedMap(new CacheLinkedHashMap(10000,
				.75F, true, weigher));
	}

	public V remove(K key) {
		CacheObj info = infos.remove(key);

		if (info != null) {
			// the value, not its wrapper, was weighed in put
			Object value = info.getObj();
			weigher.unweight(value);
			return (V) value;
		}
		return null;
	}

	public void put(K key, V v) {
		// Replacing a key unweighs the old value, so its weight is not counted twice.
		CacheObj old = infos.put(key, new CacheObj(v));
		if (old != null) {
			weigher.unweight(old.obj);
		}
		weigher.weigh(v);
		stateListener.afterEntryAdd(key, v);
	}

	public V get(K key) {

		CacheObj info = infos.get(key);
		// A null result from the loader caches nothing, and null is returned.
		if (info == null && loader != null) {
			Object obj = loader.get(key);
			if (obj != null) {
				info = new CacheObj(obj);
				weigher.weigh(obj);
			}
		}
		if (info != null) {
			// Re-inserting a hit also goes through removeEldestEntry, so the least recently used
			// entry may be evicted on a read. Loaded values are weighed before they are inserted.
			infos.put(key, info);
			return (V) info.getObj();
		}
		return null;
	}

	private static class CacheObj {
		private final Object obj;
		private final AtomicInteger callcount = new AtomicInteger(0);

		public CacheObj(Object obj) {
			this.obj = obj;
		}

		public Object getObj() {
			callcount.incrementAndGet();
			return obj;
		}

		@Override
		public String toString() {
			return "[" + obj + "]";
		}
	}

	private class CacheLinkedHashMap extends LinkedHashMap<Object, CacheObj> {

		private static final long serialVersionUID = 956594642133901444L;
		private final ICacheWeigher weigher;

		public CacheLinkedHashMap(int initialCapacity, float loadFactor,
				boolean accessOrder, ICacheWeigher weigher) {
			super(initialCapacity, loadFactor, accessOrder);
			this.weigher = weigher;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<Object, CacheObj> eldest) {
			// LinkedHashMap calls this once per insertion, so at most one entry leaves per put
			// even if the cache stays overweight.
			if (weigher.isOverweight()) {
				Object v = eldest.getValue().getObj();
				weigher.unweight(v);
				stateListener.afterEntryExpire(eldest.getKey(), v);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public String toString() {
		return "Cache [infos=" + infos + "]";
	}

}
