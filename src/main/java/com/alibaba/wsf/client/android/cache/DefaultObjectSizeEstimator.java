/*
 * Estimates an object's memory footprint in bytes. It sums fixed sizes for field types, walking
 * each class's instance fields up the superclass chain, and caches the result per class. For a
 * live object it also adds the contents of byte arrays, ByteBuffers, character sequences and the
 * recursive estimates of Iterable elements, then rounds up to a multiple of eight. One shared
 * instance comes from a lazily loaded holder class.
 */
package com.alibaba.wsf.client.android.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 默认对象大小计算类
 * 
 * 
 */
public class DefaultObjectSizeEstimator {

	private static final int NON_OBJECT_SIZE = 8;

	/**
	 * Seeded with primitive sizes; each measured class is stored here, so later calls skip the
	 * reflective walk.
	 */
	private final ConcurrentMap<Class<?>, Integer> class2size = new ConcurrentHashMap<Class<?>, Integer>();

	private DefaultObjectSizeEstimator() {
		class2size.put(boolean.class, 4);
		class2size.put(byte.class, 1);
		class2size.put(char.class, 2);
		class2size.put(int.class, 4);
		class2size.put(short.class, 2);
		class2size.put(long.class, 8);
		class2size.put(float.class, 4);
		class2size.put(double.class, 8);
		class2size.put(void.class, 0);
	}

	public static final DefaultObjectSizeEstimator getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {

		private static final DefaultObjectSizeEstimator INSTANCE = new DefaultObjectSizeEstimator();

	}

	public int estimateSize(Object obj) {
		if (obj == null) {
			return 8;
		}
		Class<?> clazz = obj.getClass();
		// Class estimate plus eight for the object itself. For a byte[5]: the array class has no
		// declared fields, so it costs 8, plus 8 gives 16, plus 5 bytes gives 21, which aligns to
		// 24.
		int size = estimateSize(clazz, null) + NON_OBJECT_SIZE;

		if (obj instanceof byte[]) {
			size += ((byte[]) obj).length;
		} else if (obj instanceof ByteBuffer) {
			size += ((ByteBuffer) obj).remaining();
		} else if (obj instanceof CharSequence) {
			// Two bytes per char.
			size += ((CharSequence) obj).length() << 1;
		} else if (obj instanceof Iterable) {
			Iterable<?> iterable = (Iterable<?>) obj;
			for (Object o : iterable) {
				size += estimateSize(o);
			}
		}
		return align(size);
	}

	private int estimateSize(Class<?> clazz, Set<Class<?>> visitedClasses) {
		Integer size = class2size.get(clazz);

		if (size != null) {
			return size;
		}

		// Holds the classes on the current walk, so a field whose type is already being measured
		// counts 0 instead of recursing forever.
		if (visitedClasses != null) {
			if (visitedClasses.contains(clazz)) {
				return 0;
			}
		} else {
			visitedClasses = new HashSet<Class<?>>();
		}

		visitedClasses.add(clazz);

		size = NON_OBJECT_SIZE;
		for (Class<?> k = clazz; k != null; k = k.getSuperclass()) {
			for (Field field : k.getDeclaredFields()) {
				if ((field.getModifiers() & Modifier.STATIC) == 0) {
					// Measures the declared field type, not the field's value, so a reference
					// field is charged the full estimate of its type.
					size += estimateSize(field.getType(), visitedClasses);
				}
			}
		}

		// Removed after the walk so that sibling fields of the same type are still counted.
		visitedClasses.remove(clazz);

		int r = align(size);

		class2size.putIfAbsent(clazz, r);

		return r;

	}

	/**
	 * Rounds up to a multiple of eight: 21 becomes 24, while 16 stays 16.
	 */
	private static int align(int value) {
		int i = value % 8;
		if (i != 0) {
			return value + (8 - i);
		} else {
			return value;
		}

	}
}
