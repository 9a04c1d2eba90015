/*
 * A SessionCallback that ignores both session-effective and session-invalid events.
 */
package com.aliyun.alink.linksdk;

final class EmptySessionCallback implements SessionCallback {
    @Override
    public void onSessionEffective() {
    }

    @Override
    public void onSessionInvalid() {
    }
}
