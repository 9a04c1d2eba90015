/*
 * Holds an optional IUserTracker; when none has been set, getUserTracker builds a new
 * DefaultUserTracker bound to this holder on every call and does not store it.
 */
package com.aliyun.alink.alirn.usertracker;

import com.aliyun.alink.sdk.alirn.DefaultUserTracker;

public class UserTrackerHolder {

    IUserTracker userTracker = null;

    public IUserTracker getUserTracker() {
        if (userTracker == null) {
            return new DefaultUserTracker(this);
        }
        return userTracker;
    }

    public void setUserTracker(IUserTracker userTracker) {
        this.userTracker = userTracker;
    }

}
