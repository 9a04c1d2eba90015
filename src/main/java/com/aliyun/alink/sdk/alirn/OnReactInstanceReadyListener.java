package com.aliyun.alink.sdk.alirn;

/**
 * Gets an instance from the pool, or the build error. It is a factory listener too, so the pool
 * hands its creation listener to the factory (ReactInstanceWrapperFactory.setListener).
 */
public interface OnReactInstanceReadyListener extends ReactInstanceWrapperListener {
}
