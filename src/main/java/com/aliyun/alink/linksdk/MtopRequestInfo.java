/*
 * Wraps a TransitoryRequest for the transport layer. wrap stores the request, and getMethod,
 * getParams and getOpts read through to it. The sender sets the session, user and client id
 * separately. The read-through getters return null when no request was stored.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;

public class MtopRequestInfo {
    private String sessionId;

    private TransitoryRequest request = null;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;


    /**
     * The session id set by the sender is what this class hands out as the token.
     */
    public String getToken() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMethod() {
        if (request != null) {
            return request.getMethod();
        }
        return null;
    }


    public HashMap<String, Object> getParams() {
        if (request != null) {
            return request.getParams();
        }
        return null;
    }

    private String clientId;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public HashMap<String, String> getOpts() {
        if (request != null) {
            return request.getOpts();
        }
        return null;
    }

    /**
     * Holds the request by reference, so later changes to its method or parameters show through
     * the getters.
     */
    public static MtopRequestInfo wrap(TransitoryRequest request) {
        MtopRequestInfo info = new MtopRequestInfo();
        info.request = request;
        return info;
    }
}
