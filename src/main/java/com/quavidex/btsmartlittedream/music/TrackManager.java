/*
 * Singleton that forwards library queries for genres, albums, artists, recently added tracks and
 * named playlists straight to SqlUtil. It also holds the TrackController that RetrievalService
 * registers. When a track fails, it updates both the controller's in-memory cache and the
 * database.
 */
package com.quavidex.btsmartlittedream.music;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.utils.SqlUtil;

import java.util.ArrayList;

/**
 * Be responsible for the retrieval of music.
 */
public class TrackManager {
    private static final String TAG = TrackManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TrackManager mIntance;

    /**
     * Null until RetrievalService.onCreate registers a controller.
     */
    private TrackController mTrackController;

    public void setTrackController(TrackController controller) {
        this.mTrackController = controller;
    }

    public TrackController getTrackController() {
        return this.mTrackController;
    }

    public static TrackManager getInstance() {
        if (null == mIntance) mIntance = new TrackManager();
        return mIntance;
    }

    public ArrayList<String> getGenres() {
        return SqlUtil.getGenres();
    }


    public ArrayList<MusicInfo> getGenreTrack(String genres) {
        return SqlUtil.getGenreTrack(genres);
    }

    public ArrayList<String> getAlbums() {
        return SqlUtil.getAlbums();
    }

    public ArrayList<MusicInfo> getAlbumTrack(String albums) {
        return SqlUtil.getAlbumTrack(albums);
    }


    public ArrayList<String> getArtists() {
        return SqlUtil.getArtists();
    }

    public ArrayList<MusicInfo> getArtistTrack(String artists) {
        return SqlUtil.getArtistTrack(artists);
    }


    /**
     * Uses the same string resource as its playlist name as TrackController uses when inserting
     * scanned tracks, so both sides address the same playlist.
     */
    public ArrayList<MusicInfo> getRecetlyTrack() {
        return SqlUtil.getPlaylistMusic(CSmartApplication.getInstance().getString(R.string.recently_added));
    }


    public ArrayList<MusicInfo> getPlaylistMusic(String playlistName) {
        return SqlUtil.getPlaylistMusic(playlistName);
    }


    /**
     * The controller may not be registered yet, so it is checked for null; the database update
     * runs in every case.
     */
    public void deleteError(MusicInfo musicInfo) {
        if (mTrackController != null) mTrackController.deleteError(musicInfo);
        SqlUtil.updateErrorTrack(musicInfo);
    }
}
