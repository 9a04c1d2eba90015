package com.alibaba.wsf.client.android.cache;

/**
 * 缓存状态监听器
 * 
 * 
 */
public interface ICacheStateListener {

	/**
	 * A no-op listener, used when no listener is supplied.
	 */
	public static final ICacheStateListener LAZY_CACHE_STATE_LISTENER = new ICacheStateListener() {

		@Override
		public void afterEntryExpire(Object key, Object value) {

		}

		@Override
		public void afterEntryAdd(Object key, Object value) {

		}
	};

	/**
	 * 在缓存添加完毕后触发
	 * 
	 * @param key
	 *            缓存键
	 * @param value
	 *            缓存值
	 */
	public void afterEntryAdd(Object key, Object value);

	/**
	 * 在缓存对象丧失有效性后触发
	 * 
	 * @param key
	 *            缓存键
	 * @param value
	 *            缓存值
	 */
	public void afterEntryExpire(Object key, Object value);

}
