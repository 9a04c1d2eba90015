/*
 * Shared constants: message and intent key names, content type codes, play and navigation
 * commands, and one mutable counter that AVSUtil increments for each recording.
 */
package com.demo.sisyphus.hellorobot.Util;

/**
 * 常量
 */

public class Cts {
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";
    /**
     * Content type codes, with -1 for custom content.
     */
    public static final int TYPE_CUSTOM = -1;
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_EMERGENCY = 2;
    public static final int TYPE_LOCALMUSIC = 3;
    public static final int TYPE_LOCALSTORY = 4;
    public static final String RELATION_ID = "relationId";
    public static final String RELATION_NAME = "relationName";
    public static final String OPERATE = "operate";
    public static final String URL = "url";
    public static final String ARG = "arg";
    public static final String MEDIA_ID = "mediaId";
    public static final String CATEGORY = "category";
    public static final String FROM_USER = "fromUser";
    public static final String TIP = "tip";
    public static final String ACTION_REPLACEFRAGMENT = "action.replacefragment";
    /**
     * PLAY/STOP and NEXT/PRE are separate groups, so PLAY and PRE share the value 1.
     */
    public static final int PLAY = 1;
    public static final int STOP = 2;
    public static final int NEXT = 0;
    public static final int PRE = 1;
    /**
     * Mutable counter, incremented once per recording in AVSUtil.streamRecording without
     * synchronization.
     */
    public static long identify = 1;
    /**
     * Three seconds, in milliseconds.
     */
    public static final long SPEECH_DELTIME = 3 * 1000;
    public static final String DIALOGREQUESTID_ALERTS = "Alerts";

}
