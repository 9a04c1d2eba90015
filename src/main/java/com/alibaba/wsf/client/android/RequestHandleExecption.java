package com.alibaba.wsf.client.android;

/**
 * Thrown when a request cannot be encoded, sent or decoded.
 */
public class RequestHandleExecption extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RequestHandleExecption(String message) {
        super(message);
    }

    /**
     * Unchecked, so it can carry a checked cause out through syncRequest, which declares none.
     */
    public RequestHandleExecption(Throwable cause) {
        super(cause);
    }
}
