/*
 * Two no-argument notifications: one for an effective session, one for an invalid session.
 */
package com.aliyun.alink.linksdk;

public interface SessionCallback {
    void onSessionEffective();

    void onSessionInvalid();
}
