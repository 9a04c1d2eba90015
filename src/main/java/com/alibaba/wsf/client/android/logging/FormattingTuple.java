package com.alibaba.wsf.client.android.logging;

/**
 * Result of MessageFormatter: the message with its placeholders filled in.
 */
public class FormattingTuple {
    private final String message;

    /**
     * The message is null when the pattern given to MessageFormatter was null.
     */
    public FormattingTuple(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
