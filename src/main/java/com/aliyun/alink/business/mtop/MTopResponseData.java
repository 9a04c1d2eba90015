package com.aliyun.alink.business.mtop;

/**
 * The business part of an MTOP reply: code "1000" means success.
 */
public class MTopResponseData {
    /**
     * Compare as a string: "1000" is success and any other value is not.
     */
    public String code;
    public String msg;
    public String description;
    /**
     * Left untyped; its shape depends on the api.
     */
    public Object data;

    @Override
    public String toString() {
        return "MTopResponseData{code=" + code + ", msg=" + msg + ", description=" + description + ", data=" + data + "}";
    }
}
