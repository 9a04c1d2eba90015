package com.alibaba.wsf.client.android.simple.tcp;

/**
 * Connection state of a TCPAliServiceClient: WatingInit until connected, Inited during the
 * handshake, Actived once the active request succeeded, Killed after a disconnect.
 */
public enum ClientState {
    WatingInit,
    Inited,
    Actived,
    Killed;

    /**
     * Each check matches exactly one state; WatingInit has none, so compare with it directly.
     */
    public boolean isInited() {
        return this == Inited;
    }

    public boolean isActived() {
        return this == Actived;
    }

    public boolean isKilled() {
        return this == Killed;
    }
}
