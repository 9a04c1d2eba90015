/*
 * Tracks a cache's total weight in estimated bytes and reports overweight once the total exceeds
 * maxWeight. Each object's estimate is remembered in a WeakHashMap, so unweight subtracts the same
 * amount that weigh added instead of measuring again.
 */
package com.alibaba.wsf.client.android.cache;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 默认对象称重器
 *
 * 
 */
public class DefaultObjectWeigher implements ICacheWeigher {

	private final AtomicInteger currentWeight = new AtomicInteger(0);
	private final WeakHashMap<Object, Integer> weightMapping = new WeakHashMap<Object, Integer>();

	private final DefaultObjectSizeEstimator defaultObjectSizeEstimator = DefaultObjectSizeEstimator
			.getInstance();
	private final int maxWeight;

	public DefaultObjectWeigher(int maxWeight) {
		this.maxWeight = maxWeight;
	}

	@Override
	public void weigh(Object obj) {
		int size = doWeight(obj);
		currentWeight.addAndGet(size);
	}

	private Integer doWeight(Object obj) {
		// WeakHashMap is not thread-safe, so the lookup and the insert share this lock. Entries
		// match by the object's equals and hashCode, so equal objects share one stored weight.
		synchronized (weightMapping) {
			Integer weight = weightMapping.get(obj);
			if (weight != null) {
				return weight;
			}
			weight = calculate(obj);
			weightMapping.put(obj, weight);
			return weight;
		}
	}

	private Integer calculate(Object obj) {
		return defaultObjectSizeEstimator.estimateSize(obj);
	}

	@Override
	public boolean isOverweight() {
		return currentWeight.get() > maxWeight;
	}

	@Override
	public void unweight(Object obj) {
		int size = doWeight(obj);
		currentWeight.getAndAdd(-size);
	}

}
