package com.alibaba.wsf.client.android;

/**
 * Told when the server sends a disconnect command.
 */
public interface IDisconnectCommandListener {
    /**
     * Does nothing, so it can stand where a listener must not be null.
     */
    IDisconnectCommandListener LAZY_LISTENER = new IDisconnectCommandListener() {
        @Override
        public void onDisconnectCommand() {
        }
    };

    void onDisconnectCommand();
}
