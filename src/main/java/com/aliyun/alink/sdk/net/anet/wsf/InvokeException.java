/*
 * Checked exception carrying only a message, passed to Exception.
 */
package com.aliyun.alink.sdk.net.anet.wsf;

public class InvokeException extends Exception {
    public InvokeException(String message) {
        super(message);
    }
}
