/*
 * Callbacks for a session becoming effective or invalid; LAZY_LISTENER ignores both for callers
 * that need a listener but not the events.
 */
package com.alibaba.wsf.client.android;

public interface ISessionStateListener {
    ISessionStateListener LAZY_LISTENER = new ISessionStateListener() {
        @Override
        public void onSessionEffective() {
        }

        @Override
        public void onSessionInvalid() {
        }
    };

    void onSessionEffective();

    void onSessionInvalid();
}
