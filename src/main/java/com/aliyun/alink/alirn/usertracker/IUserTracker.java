package com.aliyun.alink.alirn.usertracker;

/** Receiver of the runtime's usage tracking, supplied by the host app. */
public interface IUserTracker {
}
