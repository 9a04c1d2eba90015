// Stand-in for Alibaba Security Guard (not served): plain stand-in; the signing store is not available, so signing is refused.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    public SecException(String message) {
        super(message);
    }
}
