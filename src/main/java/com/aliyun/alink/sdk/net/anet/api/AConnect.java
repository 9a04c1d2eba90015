package com.aliyun.alink.sdk.net.anet.api;

/**
 * One send of a request through an INet, with its listener, its response and its state.
 */
public abstract class AConnect {
    public enum Status {
        waitingToSend, waitingToComplete, completed
    }

    protected ARequest request;
    protected IOnCallListener listener;
    protected AResponse response;
    /**
     * Starts as waitingToSend. There is no setter, so only subclasses change the status and the
     * response.
     */
    protected Status status = Status.waitingToSend;

    public AConnect(ARequest request, IOnCallListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public ARequest getRequest() {
        return request;
    }

    public IOnCallListener getListener() {
        return listener;
    }

    public AResponse getResponse() {
        return response;
    }

    public Status getStatus() {
        return status;
    }
}
