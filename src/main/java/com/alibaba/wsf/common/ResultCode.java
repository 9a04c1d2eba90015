package com.alibaba.wsf.common;

/**
 * Result codes carried in one byte by the response payloads; 0 is success.
 */
public enum ResultCode {
    right(0),
    loginError(1),
    sessionInvalid(2),
    serverError(3);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static ResultCode getResultCode(int code) {
        // Returns null rather than throwing, so callers must handle codes outside the four known
        // ones.
        for (ResultCode resultCode : values()) {
            if (resultCode.code == code) {
                return resultCode;
            }
        }
        return null;
    }
}
