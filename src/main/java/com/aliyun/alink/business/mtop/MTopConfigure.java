package com.aliyun.alink.business.mtop;

/**
 * TTID is a mutable static shared by every caller in the process.
 */
public class MTopConfigure {
    /** Channel id (ttid) sent with every MTOP call. */
    public static String TTID = "alink@android";
}
