/*
 * Wraps an AliServiceHttpClient and answers synchronous requests whose Content-Type header is in a
 * configured list from a size-bounded Cache. Misses are loaded through the wrapped client. A cache
 * key pairs the request with the result class, and the loader casts the key back to issue the real
 * request. Other synchronous requests and all asynchronous ones go straight to the wrapped client.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.cache.Cache;
import com.alibaba.wsf.client.android.cache.DefaultObjectWeigher;
import com.alibaba.wsf.client.android.cache.ICacheLoader;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.IControler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 包装@see com.alibaba.wsf.client.android.http.AliServiceHttpClient 类,针对http,对象资源缓存请求进行过滤.
 * <br>
 * 
 * 
 */
public class ResourceCacheHttpClient implements IAliServiceClient {

	private AliServiceHttpClient aliServiceClient;
	private Cache<LoaderParam, Object> cache;
	private List<String> contentTypes;
	/**
	 * Field initializers run before the constructor body, so the loader exists when the Cache is
	 * built. Being an inner class, it reaches aliServiceClient.
	 */
	private Loader loader = new Loader();

	private class Loader implements ICacheLoader {

		@SuppressWarnings("unchecked")
		@Override
		public <K, V> V get(K key) {
			LoaderParam param = (LoaderParam) key;
			// Only syncRequest builds keys, so the key is always a LoaderParam. An exception from
			// the request passes through cache.get to the caller, and a null result is not cached.
			return (V) aliServiceClient.syncRequest(param.httpRequest,
					param.resultClass);
		}

	}

	private static class LoaderParam {

		HttpRequest httpRequest;

		@SuppressWarnings("rawtypes")
		Class resultClass;

		public LoaderParam(HttpRequest httpRequest,
				@SuppressWarnings("rawtypes") Class resultClass) {
			this.httpRequest = httpRequest;
			this.resultClass = resultClass;
		}

		@Override
		public int hashCode() {
			// The key hash and equality use the request and the result class, so the same request
			// cached under different result classes has separate entries.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((httpRequest == null) ? 0 : httpRequest.hashCode());
			result = prime * result
					+ ((resultClass == null) ? 0 : resultClass.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			LoaderParam other = (LoaderParam) obj;
			if (httpRequest == null) {
				if (other.httpRequest != null) {
					return false;
				}
			} else if (!httpRequest.equals(other.httpRequest)) {
				return false;
			}
			// Result classes are compared by identity, while the request relies on HttpRequest's
			// equals and hashCode.
			if (resultClass != other.resultClass) {
				return false;
			}
			return true;
		}

	}

	public ResourceCacheHttpClient(AliServiceHttpClient aliServiceClient,
			int maxWeight, String... contentTypes) {
		this.aliServiceClient = aliServiceClient;
		// DefaultObjectWeigher measures cached results in estimated bytes, so maxWeight is a byte
		// budget.
		this.cache = new Cache<ResourceCacheHttpClient.LoaderParam, Object>(
				loader, new DefaultObjectWeigher(maxWeight));

		// A null or empty list means no request is ever cached.
		if (contentTypes != null) {
			this.contentTypes = Arrays.asList(contentTypes);
		} else {
			this.contentTypes = Collections.emptyList();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <R> R syncRequest(IRequest request, Class<R> resultClass) {
		HttpRequest httpRequest = (HttpRequest) request;
		// Only an exact string match caches, so a Content-Type with extra parameters or different
		// case goes uncached.
		if (contentTypes.contains(httpRequest.getHead("Content-Type"))) {
			return (R) cache
					.get(new LoaderParam(httpRequest, resultClass));
		}

		return aliServiceClient.syncRequest(httpRequest, resultClass);
	}

	@Override
	public <R> IControler asyncRequest(IRequest request, ICallBack<R> callBack) {
		return aliServiceClient.asyncRequest(request, callBack);
	}

}
