/*
 * Describes one song and can be passed between components as a Parcelable. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so adding or moving a field means
 * changing both together. Equality and hash code depend only on the url field.
 */
package com.quavidex.btsmartlittedream.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一首歌：本地歌曲 id/albumId 为媒体库 id，在线歌曲 id 为 -1。两首歌的播放地址相同即视为同一首。
 */
public class MusicInfo implements Parcelable {

    private long id;
    private long albumId;
    private String title;
    private String url;
    /**
     * 毫秒
     */
    private long duration;
    private String album;
    private String artist;
    private String albumUrl;
    private String genre;
    private String playlist;
    private boolean select;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel has a null bitmap.
     */
    private Bitmap bitmap;

    /**
     * Leaves every field at null, 0 or false.
     */
    public MusicInfo() {
    }

    public MusicInfo(long id, long albumId, String title, String url, long duration, String album,
                     String artist, String albumUrl, String genre) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.album = album;
        this.artist = artist;
        this.albumUrl = albumUrl;
        this.genre = genre;
    }

    /**
     * Only this constructor sets playlist; the nine-argument form leaves it null.
     */
    public MusicInfo(long id, long albumId, String title, String url, long duration, String album,
                     String artist, String albumUrl, String genre, String playlist) {
        this(id, albumId, title, url, duration, album, artist, albumUrl, genre);
        this.playlist = playlist;
    }

    protected MusicInfo(Parcel in) {
        // Same order as writeToParcel: two longs, two strings, a long, five strings and the select
        // byte.
        id = in.readLong();
        albumId = in.readLong();
        title = in.readString();
        url = in.readString();
        duration = in.readLong();
        album = in.readString();
        artist = in.readString();
        albumUrl = in.readString();
        genre = in.readString();
        playlist = in.readString();
        select = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(albumUrl);
        dest.writeString(genre);
        dest.writeString(playlist);
        // The boolean goes out as one byte, 1 for true and 0 for false, because the read side
        // tests for non-zero.
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicInfo)) {
            return false;
        }
        MusicInfo other = (MusicInfo) o;
        // Only url decides equality, so two entries with the same url but different titles count
        // as the same song, and two entries with null urls are equal too. List.contains or remove
        // therefore match songs by address.
        return url == null ? other.url == null : url.equals(other.url);
    }

    @Override
    public int hashCode() {
        // Keeps hashCode in line with equals: the same url gives the same hash, and a null url
        // hashes to 0.
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        // select and albumUrl are left out of the text.
        return "MusicInfo{id=" + id + ", albumId=" + albumId + ", title='" + title + "', url='" + url
                + "', duration=" + duration + ", album='" + album + "', artist='" + artist
                + "', genre='" + genre + "', playlist='" + playlist + "'}";
    }
}
