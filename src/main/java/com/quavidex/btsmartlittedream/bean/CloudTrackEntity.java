/*
 * Read-only record of one track's title, author name, play address, length and cover. In
 * TrackAlbums, Gson fills these fields by name from each entry of the reply's tracks array, so
 * renaming a field stops it being filled.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 喜马拉雅专辑里的声音，duration 为秒
 */
public class CloudTrackEntity implements Serializable {

    private String title;
    private String nickname;
    private String play_url_64;
    /**
     * Stored as a double, unlike the long millisecond duration in MusicInfo.
     */
    private double duration;
    private String cover_url_large;

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlay_url_64() {
        return play_url_64;
    }

    public double getDuration() {
        return duration;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }
}
