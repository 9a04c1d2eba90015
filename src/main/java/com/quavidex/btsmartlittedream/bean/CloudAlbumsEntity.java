/*
 * Read-only record of one album's id, texts, two cover image addresses and counts. No field has a
 * setter, so values arrive only through reflection-based mapping or Java deserialization.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 喜马拉雅专辑
 */
public class CloudAlbumsEntity implements Serializable {

    private int id;
    private String title;
    private String intro;
    private String nickname;
    private String cover_url_middle;
    private String cover_url_large;
    private int tracks_count;
    /**
     * The play count is a long, while the track count is an int.
     */
    private long plays_count;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCover_url_middle() {
        return cover_url_middle;
    }

    public String getCover_url_large() {
        return cover_url_large;
    }

    public int getTracks_count() {
        return tracks_count;
    }

    public long getPlays_count() {
        return plays_count;
    }
}
