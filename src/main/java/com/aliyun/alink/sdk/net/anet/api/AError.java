/*
 * Holds the failure of a net call on two levels: code and msg for the bus-level error, and
 * subCode, subMsg and subDomain for the layer below, plus the raw response object. Every field is
 * a plain get/set with no checks, and the ints default to 0.
 */
package com.aliyun.alink.sdk.net.anet.api;

/**
 * Error of a net call: the bus code (4001 login, 4101 network, 4102 busy, 4103 business, 4201
 * other) plus the code and message of the layer below.
 */
public class AError {
    private int code;
    private String msg;
    private int subCode;
    private String subMsg;
    private String subDomain;
    private Object originResponseObject;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    /**
     * subDomain has no getter and is read back only through toString.
     */
    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public Object getOriginResponseObject() {
        return originResponseObject;
    }

    public void setOriginResponseObject(Object originResponseObject) {
        this.originResponseObject = originResponseObject;
    }

    @Override
    public String toString() {
        // originResponseObject is left out of this text.
        return "AError{code=" + code + ", msg=" + msg + ", subCode=" + subCode + ", subMsg=" + subMsg
                + ", subDomain=" + subDomain + "}";
    }
}
