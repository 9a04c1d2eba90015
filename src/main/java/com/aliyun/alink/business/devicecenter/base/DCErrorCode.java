/*
 * Each factory builds a fresh instance with a fixed code and a default message. setMsg changes
 * only that instance and returns it for chaining, so it never alters what another caller gets.
 * parseMtopRsp copies the business code and message from a response whose data must be non-null.
 */
package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.business.mtop.MTopResponse;

/**
 * Error reported to the provisioning and auth callbacks: a code and a message.
 */
public class DCErrorCode {
    public String code;
    public String msg;

    public DCErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * CONFIG_ERROR().setMsg("x") keeps the code CONFIG_ERROR and gives msg x.
     */
    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public static DCErrorCode PARAMS_ERROR() {
        return new DCErrorCode("PARAMS_ERROR", "params error");
    }

    public static DCErrorCode CONFIG_CLASS_NOT_FOUND() {
        return new DCErrorCode("CONFIG_CLASS_NOT_FOUND", "config class not found");
    }

    public static DCErrorCode CONFIG_FAILURE() {
        return new DCErrorCode("CONFIG_FAILURE", "config failure");
    }

    public static DCErrorCode CONFIG_ERROR() {
        return new DCErrorCode("CONFIG_ERROR", "config error");
    }

    public static DCErrorCode SYSTEM_ERROR() {
        return new DCErrorCode("SYSTEM_ERROR", "system error");
    }

    public static DCErrorCode AUTH_ERROR() {
        return new DCErrorCode("AUTH_ERROR", "auth error");
    }

    /** The gateway's business code and message of a failed MTOP call. */
    public static DCErrorCode parseMtopRsp(MTopResponse rsp) {
        return new DCErrorCode(rsp.data.code, rsp.data.msg);
    }

    @Override
    public String toString() {
        // Prints code and msg, for example DCErrorCode{code=PARAMS_ERROR, msg=params error}.
        return "DCErrorCode{code=" + code + ", msg=" + msg + "}";
    }
}
