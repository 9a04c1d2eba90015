/*
 * Holds a message and a return code through getters only, so both stay null unless something
 * writes the fields directly.
 */
package com.quavidex.btsmartlittedream.bean;

public class HttpBaseBean {
    private String msg;
    /**
     * This is an Integer rather than an int, so getRet can return null, and unboxing that null
     * into an int throws NullPointerException.
     */
    private Integer ret;

    public String getMsg() {
        return msg;
    }

    public Integer getRet() {
        return ret;
    }
}
