/*
 * Global switches and protocol version strings, held as public static fields that any code can
 * read or reassign.
 */
package com.taobao.speech.asr.internal.common;

public class Config {
    public static boolean AUTO_LOAD_LIBS = true;
    public static boolean DAILY_SERVER = false;
    public static String VERSION_1_0 = "1.0";
    public static String VERSION_2_0 = "2.0";
    public static String VERSION_3_0 = "3.0";
    public static String VERSION_3_1 = "3.1";
}
