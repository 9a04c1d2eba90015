package com.taobao.speech.asr.internal.config;

/**
 * Version info
 * @hide
 */
public class Version {

    /**
     *Build version
     */
    public static final String BuildVersion = "sdk-refactoring-79c0427";
    /**
     *Build time
     */
    public static final String BuildTime = "2015-01-20T09:26:29Z";
}
