package com.aliyun.alink.business.alink;

/**
 * Server environment of the Alink SDK.
 */
public enum ALinkEnv {
    Sandbox, Daily, Preview, Release
}
