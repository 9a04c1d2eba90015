// Stand-in for the Baichuan trade SDK (not served): only the environment choice the app makes.
package com.alibaba.baichuan.android.trade;

public class AlibcContext {

    public static Environment environment = Environment.ONLINE;

    public enum Environment {
        TEST, PRE, ONLINE
    }
}
