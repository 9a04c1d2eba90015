package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.alirn.usertracker.IUserTracker;
import com.aliyun.alink.alirn.usertracker.UserTrackerHolder;

/** Tracker used while the host set none: it tracks nothing. */
public class DefaultUserTracker implements IUserTracker {

    final UserTrackerHolder holder;

    public DefaultUserTracker(UserTrackerHolder holder) {
        this.holder = holder;
    }
}
