package com.taobao.speech.asr.internal.connector;

import java.io.ByteArrayOutputStream;

/**
 * Sends the voice of one recognition session to the speech service and reports its results to
 * the ConnectorCallback.
 */
public interface PostFrameInterface {
    /**
     * AbstractPostFrameData passes results and the end only to this callback and drops them while
     * it is unset.
     */
    void setCallback(ConnectorCallback callback);

    void setMinPostSize(Integer bufferSize);

    boolean isBeginPost();

    String getPhoneInfoString();

    void setProtocol(String scheme, String ip, String port, String host, String userinfo);

    void setCustomParam(String appId);

    void setPath(String paramsPath);

    void setReadTimeout(Integer timeout);

    void setMtype(String appId);

    void setContextStr(String contextStr);

    void setHost(String host);

    void setPort(int port);

    void setAppID(String appId);

    void addPostDataOver();

    boolean transText(ByteArrayOutputStream os);

    boolean threadTransText(ByteArrayOutputStream os);

    /**
     * Opens the connection; the voice written to os is sent while it is open.
     */
    boolean connect(ByteArrayOutputStream os, boolean threadoff);

    void disconnect();

    boolean isConnect();

    void resetCooks();

    void updateHostList(String hosts);

    /**
     * The voice is complete: send what is left and the end mark.
     */
    void sendTerminator();
}
