package com.alibaba.wsf.client.android;

/**
 * Told when the connection is active but no session or device id is stored.
 */
public interface ILoginListener {
    /**
     * Does nothing, so a needed login goes unreported when this is used.
     */
    ILoginListener LASY_LISTENER = new ILoginListener() {
        @Override
        public void needDoLogin() {
        }
    };

    void needDoLogin();
}
