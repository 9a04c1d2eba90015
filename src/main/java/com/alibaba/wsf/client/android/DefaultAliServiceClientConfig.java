/*
 * Mutable holder the client classes read their settings from. Every field starts null or false
 * until its setter runs, and each getter returns exactly what was set, with no checks or defaults.
 * Nothing is synchronized, so the config should be filled before a client is built from it;
 * AbstractAliServiceClient, for one, copies the marshaller once in its constructor. Instances
 * compare by identity, since equals and hashCode are not overridden.
 */
package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.common.IEncryptor;

import java.io.InputStream;

/**
 * Config filled through setters. No encryptor, secret key generator or challenge code is used,
 * and the heartbeat runs on the client's default schedule.
 */
public class DefaultAliServiceClientConfig implements IAliServiceClientConfig {
    /**
     * Not checked against the names the interface lists; any string, or null, is kept as given.
     */
    private String                     protocol;
    private String                     logLevel;
    private String                     tempWorkPath;
    private String                     host;
    private boolean                    enableSSL;
    /**
     * Held as given: this class neither reads nor closes the stream.
     */
    private InputStream                certFileStream;
    private IMarshaller                marshaller;
    /**
     * Set through setPushCommandListener but returned by getDownstreamCommandListener; both names
     * refer to this one field.
     */
    private IDownstreamCommandListener pushCommandListener;
    private IDisconnectCommandListener disconnectCommandListener;
    private ISessionStateListener      sessionStateListener;
    /**
     * Unset listeners come back as null; the listener interfaces provide LAZY_LISTENER or
     * LASY_LISTENER no-op instances that can be set instead.
     */
    private ILoginListener             loginListener;

    @Override
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String getTempWorkPath() {
        return tempWorkPath;
    }

    public void setTempWorkPath(String tempWorkPath) {
        this.tempWorkPath = tempWorkPath;
    }

    @Override
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public boolean enableSSL() {
        return enableSSL;
    }

    /**
     * This overload sets the flag, while the no-argument enableSSL reads it, in place of an
     * isX/setX pair.
     */
    public void enableSSL(boolean enableSSL) {
        this.enableSSL = enableSSL;
    }

    @Override
    public InputStream certFileStream() {
        return certFileStream;
    }

    public void setCertFileStream(InputStream certFileStream) {
        this.certFileStream = certFileStream;
    }

    @Override
    public IMarshaller getMarshaller() {
        return marshaller;
    }

    /**
     * Setting this after a client is built does not reach an AbstractAliServiceClient, which
     * copied the marshaller in its constructor.
     */
    public void setMarshaller(IMarshaller marshaller) {
        this.marshaller = marshaller;
    }

    @Override
    public IDownstreamCommandListener getDownstreamCommandListener() {
        return pushCommandListener;
    }

    public void setPushCommandListener(IDownstreamCommandListener pushCommandListener) {
        this.pushCommandListener = pushCommandListener;
    }

    @Override
    public IDisconnectCommandListener getDisconnectCommandListener() {
        return disconnectCommandListener;
    }

    public void setDisconnectCommandListener(IDisconnectCommandListener disconnectCommandListener) {
        this.disconnectCommandListener = disconnectCommandListener;
    }

    @Override
    public ISessionStateListener getSessionStateListener() {
        return sessionStateListener;
    }

    public void setSessionStateListener(ISessionStateListener sessionStateListener) {
        this.sessionStateListener = sessionStateListener;
    }

    @Override
    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public IEncryptor getEncryptor() {
        return null;
    }

    @Override
    public ISecretKeyGennerator getSecretKeyGennerator() {
        return null;
    }

    @Override
    public boolean enableChallengeCode() {
        return false;
    }

    @Override
    public int[] getHeatbeatInterval() {
        return null;
    }
}
