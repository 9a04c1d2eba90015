package com.aliyun.alink.business.configmanager;

/**
 * One registered config: its key, refresh mode bits, last value, and how to fetch and report it.
 */
class ConfigEntry {
    String key;
    int mode;
    String value;
    RequestHolder requestHolder;
    ListenerHolder listenerHolder;
}
