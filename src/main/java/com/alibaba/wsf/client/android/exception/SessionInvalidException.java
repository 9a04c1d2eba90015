package com.alibaba.wsf.client.android.exception;

/**
 * Thrown when the server rejects the stored session while activating the connection.
 */
public class SessionInvalidException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers on the activation path need not declare it.
     */
    public SessionInvalidException(String message) {
        super(message);
    }
}
