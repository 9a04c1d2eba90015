/*
 * Counts every object as one unit and ignores the object itself, so a cache using it is overweight
 * once it holds more than maxCount entries.
 */
package com.alibaba.wsf.client.android.cache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计数称重器
 *
 *
 */
public class CountingWeigher implements ICacheWeigher {

	private final AtomicInteger count = new AtomicInteger(0);
	private final int maxCount;

	public CountingWeigher(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public void weigh(Object obj) {
		count.incrementAndGet();

	}

	@Override
	public boolean isOverweight() {
		// Strictly greater, so with maxCount 3 three entries fit and a fourth makes it overweight.
		return count.get() > maxCount;
	}

	@Override
	public void unweight(Object obj) {
		count.decrementAndGet();
	}

}
