package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.common.IEncryptor;

import java.io.InputStream;

/**
 * Settings a client is built from. AliServiceClientFactory keys its shared clients by the config.
 */
public interface IAliServiceClientConfig {
    /**
     * "simple", "http" or "simpletcp".
     */
    String getProtocol();

    /**
     * A LogLevel name; null keeps the current level.
     */
    String getLogLevel();

    /**
     * Directory where session and device ids are kept.
     */
    String getTempWorkPath();

    /**
     * "host" or "host:port" for simpletcp, a URL for the http clients.
     */
    String getHost();

    ISessionStateListener getSessionStateListener();

    /**
     * DefaultAliServiceClientConfig returns null for this and for getSecretKeyGennerator.
     */
    IEncryptor getEncryptor();

    ISecretKeyGennerator getSecretKeyGennerator();

    /**
     * AbstractAliServiceClient reads this once, in its constructor.
     */
    IMarshaller getMarshaller();

    IDownstreamCommandListener getDownstreamCommandListener();

    ILoginListener getLoginListener();

    IDisconnectCommandListener getDisconnectCommandListener();

    /**
     * When true, certFileStream decides which certificates are trusted.
     */
    boolean enableSSL();

    /**
     * Certificates to trust for SSL, or null for the system ones.
     */
    InputStream certFileStream();

    /**
     * DefaultAliServiceClientConfig always returns false here.
     */
    boolean enableChallengeCode();

    /**
     * Heartbeat intervals in seconds, or null for the default schedule.
     */
    int[] getHeatbeatInterval();
}
