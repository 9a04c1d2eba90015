/*
 * Five lifecycle states a wrapper can be in, from Initialized to Destroyed.
 */
package com.aliyun.alink.sdk.alirn;

public enum WrapperState {
    Initialized, BaseLoaded, BaseRendered, BizLoaded, Destroyed
}
