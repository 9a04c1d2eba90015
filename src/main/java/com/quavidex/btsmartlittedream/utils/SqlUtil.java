/*
 * Persists search history, playlist names and per-playlist track rows in the app's SQLite
 * database, which is reached through the DatabaseHelper singleton, and reads that data back as
 * lists and maps for the UI. Tracks live in one music table in which each row carries a playlist
 * name, so one URL can appear once per list. Three localized playlist names drive the logic. Rows
 * moved into the error_played list block that URL from being re-added and are filtered out of
 * every read. The recently_played list keeps a playcount. The artist, album and genre views read
 * only rows tagged recently_added. Genres are filled in afterwards from the Android media store by
 * updataGenre.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stateless helper whose static methods each open the shared writable database and close their own
 * cursor before returning.
 */
public class SqlUtil {
    /**
     * Log tag used by logShow so entries from this helper can be filtered.
     */
    private static final String TAG = SqlUtil.class.getSimpleName();

    /**
     * Adds a search keyword only if the exact same tag is not already stored, so the history table
     * holds each keyword at most once.
     */
    public static void insertHistory(Context context, String keyword) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from searchhistory where tag = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{keyword});
        // An existing row means the keyword is a duplicate, so the method returns before inserting
        // and closes the cursor first so it is not leaked on the early exit.
        if (cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("tag", keyword);
        sqLiteDatabase.insert("searchhistory", null, contentValues);
        cursor.close();
    }

    /**
     * Clears every search-history row, because null where-clause and arguments make delete match
     * all rows.
     */
    public static void deleteHistory(Context context) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.delete("searchhistory", null, null);
    }

    /**
     * Reports whether the exact keyword is already stored as a history tag.
     */
    public static boolean findHistory(Context context, String keyword) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from searchhistory where tag=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{keyword});
        // A fresh cursor sits before the first row, so moveToNext here succeeds exactly when at
        // least one matching row exists.
        boolean hasData = cursor.moveToNext();
        cursor.close();
        return hasData;
    }

    /**
     * Removes every history row whose tag equals the keyword, using a bound argument rather than
     * string concatenation.
     */
    public static void deleteHistoryOne(Context context, String keyword) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "delete from searchhistory where tag=?";
        sqLiteDatabase.execSQL(sql, new Object[]{keyword});
    }

    /**
     * Refills the caller's list in place and returns that same instance, so callers may keep a
     * reference to the list they passed in.
     */
    public static ArrayList<String> queryHistory(Context context, ArrayList<String> historList) {
        // Clearing first means repeated calls replace the contents rather than append duplicates.
        historList.clear();
        String sql = "select * from searchhistory order by id desc";
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        // The read runs inside a transaction that is marked successful and ended after the cursor
        // closes, so the begin and end calls must stay paired.
        sqLiteDatabase.beginTransaction();
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        // Rows arrive in descending id order, and the loop reads the tag column of each one until
        // moveToNext reports no further row.
        if (cursor.moveToFirst()) {
            while (true) {
                String keyword = cursor.getString(cursor.getColumnIndex("tag"));
                historList.add(keyword);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        return historList;
    }

    /**
     * Returns true when the URL already has a row in the error_played playlist, which is how
     * updateErrorTrack marks a track as failed.
     */
    private static boolean queryError(String url) {
        boolean isError = false;
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where playurl= ? and playlist= ?";
        // The error list is identified by a localized string resource, so the stored playlist
        // value and this lookup must come from the same resource.
        String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{url, sqlError});
        // Any single match is enough to mark the URL as an error; the cursor is closed on both
        // exits.
        if (c.moveToNext()) {
            isError = true;
            logShow("music is error, didn't add");
            c.close();
            return isError;
        }
        c.close();
        return isError;
    }

    /**
     * Adds a track to the named playlist and returns true only when a new row is inserted. It
     * returns false when the URL is marked as an error or is already present in that same
     * playlist.
     */
    public static boolean insertPlaylistTrack(MusicInfo musicInfo, String playlist) {
        // Error-marked URLs are rejected before any duplicate check, so a failed track cannot be
        // re-added to any list.
        if (queryError(musicInfo.getUrl())) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where playurl= ? and playlist= ?";
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{musicInfo.getUrl(), playlist});
        // Uniqueness is judged by URL plus playlist, so the same URL may exist once in each
        // playlist.
        boolean songExit = c.moveToFirst();
        ContentValues cv = new ContentValues();
        // Only a new pair is inserted; the row stores the playlist name alongside the track
        // metadata taken from musicInfo.
        if (!songExit) {
            cv.put("title", musicInfo.getTitle());
            cv.put("artist", musicInfo.getArtist());
            cv.put("playUrl", musicInfo.getUrl());
            cv.put("albumId", musicInfo.getAlbumId());
            // The media-store id is stored as _id, which updataGenre later uses to look up the
            // genre.
            cv.put("_id", musicInfo.getId());
            cv.put("duration", musicInfo.getDuration());
            cv.put("album", musicInfo.getAlbum());
            cv.put("playlist", playlist);
            sqLiteDatabase.insert(DatabaseHelper.getInstance().getTableMusic(), null, cv);
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * Records a play in the recently_played list by replacing any existing row for the URL with a
     * fresh row whose playcount is one higher.
     */
    public static void insertRecentlyTrack(MusicInfo musicInfo, String playlist) {
        String sqlRecent = CSmartApplication.getInstance().getString(R.string.recently_played);
        // Calls for any other playlist are ignored, so this method only ever writes
        // recently_played rows.
        if (!playlist.equals(sqlRecent)) {
            return;
        }
        // Defaults to 1 for a track not yet in the list, so its first stored playcount is 2 (times
        // + 1).
        int times = 1;
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        // Error-marked URLs are never counted as played.
        if (queryError(musicInfo.getUrl())) {
            return;
        }
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where playurl= ? and playlist= ?";
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{musicInfo.getUrl(), playlist});
        boolean songExit = c.moveToFirst();
        ContentValues cv = new ContentValues();
        // For an existing row the old count is kept before the row is deleted. For example, a
        // stored playcount of 4 gives times = 4, and the re-inserted row gets 5.
        if (songExit) {
            int temp = c.getInt(c.getColumnIndex("playcount"));
            times = temp;
            // The column value is read before deleteTrack removes the row, and afterwards the
            // cursor is only closed.
            deleteTrack(musicInfo.getUrl(), playlist);
        }
        cv.put("title", musicInfo.getTitle());
        cv.put("artist", musicInfo.getArtist());
        cv.put("playUrl", musicInfo.getUrl());
        cv.put("albumId", musicInfo.getAlbumId());
        // The incremented count is written on a new row instead of updating the old one, because
        // the old row was deleted just above.
        cv.put("playcount", times + 1);
        cv.put("_id", musicInfo.getId());
        cv.put("duration", musicInfo.getDuration());
        cv.put("album", musicInfo.getAlbum());
        cv.put("playlist", playlist);
        sqLiteDatabase.insert(DatabaseHelper.getInstance().getTableMusic(), null, cv);
        if (c != null) {
            c.close();
        }
    }

    /**
     * Builds MusicInfo objects for one playlist, or for every playlist when the name is null or
     * empty, skipping rows in the error_played list.
     */
    public static ArrayList<MusicInfo> getPlaylistMusic(String playlist) {
        ArrayList<MusicInfo> trackList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic();
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String url = c.getString(c.getColumnIndex("playUrl"));
                // The error name is fetched again for each row and compared against that row's
                // playlist column.
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                // A row is skipped when it is in the error list, or when a playlist was requested
                // and the row belongs to a different one. An empty request keeps every non-error
                // row.
                if (listname.equals(sqlError) || (!TextUtils.isEmpty(playlist) && !playlist.equals(listname))) {

                } else {
                    String title = c.getString(c.getColumnIndex("title"));
                    String artist = c.getString(c.getColumnIndex("artist"));
                    long albumId = c.getLong(c.getColumnIndex("albumId"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String album = c.getString(c.getColumnIndex("album"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    // Genre may still be unset here if updataGenre has not yet filled it for this
                    // row.
                    String genre = c.getString(c.getColumnIndex("genre"));
                    trackList.add(new MusicInfo(id, albumId, title, url, duration, album, artist, "", genre, listname));
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return trackList;
    }

    /**
     * Collects the distinct artist names of tracks in the recently_added playlist.
     */
    public static ArrayList<String> getArtists() {
        ArrayList<String> artists = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where playlist= ?";
        // Only recently_added rows are read, so artists that appear only in other playlists are
        // not returned.
        String sqlPlaylist = CSmartApplication.getInstance().getString(R.string.recently_added);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{sqlPlaylist});
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                if (listname.equals(sqlError)) {

                } else {
                    String artist = c.getString(c.getColumnIndex("artist"));
                    artists.add(artist);
                }

            }
            if (c != null) {
                c.close();
            }
        }
        // getSingle removes repeated names and drops the error_played placeholder before the list
        // is returned.
        return getSingle(artists);
    }

    /**
     * Collects the distinct album names of recently_added tracks, filtered in the same way as
     * getArtists.
     */
    public static ArrayList<String> getAlbums() {
        ArrayList<String> albums = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where playlist= ?";
        String sqlPlaylist = CSmartApplication.getInstance().getString(R.string.recently_added);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{sqlPlaylist});
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                if (listname.equals(sqlError)) {

                } else {
                    String album = c.getString(c.getColumnIndex("album"));
                    albums.add(album);
                }

            }
            if (c != null) {
                c.close();
            }
        }
        // The result is deduplicated in first-seen order by getSingle.
        return getSingle(albums);
    }

    /**
     * Collects the distinct genres of recently_added tracks, as written by updataGenre.
     */
    public static ArrayList<String> getGenres() {
        ArrayList<String> genres = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where playlist= ?";
        String sqlPlaylist = CSmartApplication.getInstance().getString(R.string.recently_added);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{sqlPlaylist});
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                if (listname.equals(sqlError)) {

                } else {
                    String genre = c.getString(c.getColumnIndex("genre"));
                    genres.add(genre);
                }

            }
            if (c != null) {
                c.close();
            }
        }
        // getSingle strips the error_played placeholder that getGenres(long) stores when the media
        // store has no genre, so that value never shows as a genre.
        return getSingle(genres);
    }

    /**
     * Returns the recently_added tracks by one artist, with an exact, case-sensitive match on the
     * artist column.
     */
    public static ArrayList<MusicInfo> getArtistTrack(String artist) {
        ArrayList<MusicInfo> artistList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where artist= ? and playlist= ?";
        String sqlPlaylist = CSmartApplication.getInstance().getString(R.string.recently_added);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{artist, sqlPlaylist});
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String url = c.getString(c.getColumnIndex("playUrl"));
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                if (listname.equals(sqlError)) {
                } else {
                    String title = c.getString(c.getColumnIndex("title"));
                    String artist1 = c.getString(c.getColumnIndex("artist"));
                    long albumId = c.getLong(c.getColumnIndex("albumId"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String album = c.getString(c.getColumnIndex("album"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    String genre = c.getString(c.getColumnIndex("genre"));
                    artistList.add(new MusicInfo(id, albumId, title, url, duration, album, artist1, "", genre, listname));
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return artistList;
    }

    /**
     * Returns the recently_added tracks from one album, matched by the exact album string rather
     * than albumId.
     */
    public static ArrayList<MusicInfo> getAlbumTrack(String album) {
        ArrayList<MusicInfo> albumList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where album= ? and playlist= ?";
        String sqlPlaylist = CSmartApplication.getInstance().getString(R.string.recently_added);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{album, sqlPlaylist});
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String url = c.getString(c.getColumnIndex("playUrl"));
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                if (listname.equals(sqlError)) {
                } else {
                    String title = c.getString(c.getColumnIndex("title"));
                    String artist1 = c.getString(c.getColumnIndex("artist"));
                    long albumId = c.getLong(c.getColumnIndex("albumId"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String album1 = c.getString(c.getColumnIndex("album"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    String genre = c.getString(c.getColumnIndex("genre"));
                    albumList.add(new MusicInfo(id, albumId, title, url, duration, album1, artist1, "", genre, listname));
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return albumList;
    }

    /**
     * Returns the recently_added tracks whose stored genre equals the argument, which depends on
     * updataGenre having run first.
     */
    public static ArrayList<MusicInfo> getGenreTrack(String genre) {
        ArrayList<MusicInfo> genreList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic() + " where genre= ? and playlist= ?";
        String sqlPlaylist = CSmartApplication.getInstance().getString(R.string.recently_added);
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{genre, sqlPlaylist});
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String url = c.getString(c.getColumnIndex("playUrl"));
                String sqlError = CSmartApplication.getInstance().getString(R.string.error_played);
                if (listname.equals(sqlError)) {
                } else {
                    String title = c.getString(c.getColumnIndex("title"));
                    String artist1 = c.getString(c.getColumnIndex("artist"));
                    long albumId = c.getLong(c.getColumnIndex("albumId"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String album1 = c.getString(c.getColumnIndex("album"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    String genreImpl = c.getString(c.getColumnIndex("genre"));
                    genreList.add(new MusicInfo(id, albumId, title, url, duration, album1, artist1, "", genreImpl, listname));
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return genreList;
    }

    /**
     * Maps each recently_played track to its stored playcount so callers can rank the most-played
     * tracks; HashMap keeps no order, so any ranking must be sorted by the caller.
     */
    public static HashMap<MusicInfo, Integer> queryMostTrack() {
        HashMap<MusicInfo, Integer> hashMap = new HashMap<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sqlQuery = "select * from " + DatabaseHelper.getInstance().getTableMusic();
        Cursor c = sqLiteDatabase.rawQuery(sqlQuery, null);
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String listname = c.getString(c.getColumnIndex("playlist"));
                String sqlRecent = CSmartApplication.getInstance().getString(R.string.recently_played);
                // Only recently_played rows carry a maintained playcount, so all other playlists
                // are ignored.
                if (listname.equals(sqlRecent)) {
                    String title = c.getString(c.getColumnIndex("title"));
                    String artist = c.getString(c.getColumnIndex("artist"));
                    String url = c.getString(c.getColumnIndex("playUrl"));
                    long albumId = c.getLong(c.getColumnIndex("albumId"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String album = c.getString(c.getColumnIndex("album"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    int count = c.getInt(c.getColumnIndex("playcount"));
                    String genre = c.getString(c.getColumnIndex("genre"));
                    MusicInfo musicInfo = new MusicInfo(id, albumId, title, url, duration, album, artist, "", genre, listname);
                    // Keys are looked up through MusicInfo's equals and hashCode, so if two rows
                    // produce equal keys the later row's count replaces the earlier one.
                    hashMap.put(musicInfo, count);
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return hashMap;
    }

    /**
     * fill in the genre of tracks whose genre is empty, using the media store
     */
    public static void updataGenre() {
        // Genre lookups query a content provider for each row, so all updates are grouped into one
        // transaction that is committed after the loop.
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        // The matching setTransactionSuccessful and endTransaction calls run inside the c != null
        // branch below.
        sqLiteDatabase.beginTransaction();
        String sql = "select * from " + DatabaseHelper.getInstance().getTableMusic();
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c != null) {
            long id = 0;
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                ContentValues cv;
                String listname = c.getString(c.getColumnIndex("playlist"));
                String genre = c.getString(c.getColumnIndex("genre"));
                // Rows in the error list and rows that already have a non-empty genre are left
                // alone, so each track is normally looked up only once.
                if (listname.equals(CSmartApplication.getInstance().getString(R.string.error_played)) || !TextUtils.isEmpty(genre) || CSmartApplication.getInstance().getString(R.string.error_played).equals(genre)) {

                } else {
                    id = c.getLong(c.getColumnIndex("_id"));
                    // Non-positive ids are skipped because the media-store URI is built from this
                    // id.
                    if (id > 0) {
                        // When the media store has no genre, getGenres(long) returns the
                        // error_played string, which is stored as the genre so the row counts as
                        // filled on later runs.
                        String genreType = getGenres(id);
                        cv = new ContentValues();
                        cv.put("genre", genreType);
                        // The update matches on _id, so every playlist row that shares that id
                        // receives the genre.
                        sqLiteDatabase.update(DatabaseHelper.getInstance().getTableMusic(), cv, "_id= ?", new String[]{id + ""});
                    }
                }

            }
            // Committing the transaction is what makes the genre updates in the loop persist.
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            logShow("time2: " + System.currentTimeMillis());
            c.close();
        }
    }

    /**
     * Marks a track as failed by moving every row with its URL into the error_played playlist.
     */
    public static void updateErrorTrack(MusicInfo musicInfo) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        ContentValues cv = new ContentValues();
        // Rewriting the playlist column, rather than deleting rows, is what lets queryError later
        // block the URL from being re-added.
        cv.put("playlist", CSmartApplication.getInstance().getString(R.string.error_played));
        // The update matches on URL alone, so the track leaves every playlist it was in, including
        // recently_played and recently_added.
        sqLiteDatabase.update(DatabaseHelper.getInstance().getTableMusic(), cv, "playUrl= ?", new String[]{musicInfo.getUrl()});
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Removes a track from one playlist only; rows for the same URL in other playlists stay.
     */
    public static void deleteTrack(String url, String playlist) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.delete(DatabaseHelper.getInstance().getTableMusic(), "playUrl=? and playlist =?", new String[]{url, playlist});
    }

    /**
     * Removes all track rows of one playlist but keeps its entry in the playlist table.
     */
    public static void deleteTrack(String playlist) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.delete(DatabaseHelper.getInstance().getTableMusic(), "playlist =?", new String[]{playlist});
    }

    /**
     * Creates a user playlist and returns false when the name is taken or is the error_played
     * name.
     */
    public static boolean insertPlaylist(String name) {
        // The reserved error list name is rejected so its rows cannot be mixed with a user
        // playlist.
        if (name.equals(CSmartApplication.getInstance().getString(R.string.error_played))) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTablePlaylist() + " where name=?";
        Cursor c = sqLiteDatabase.rawQuery(sql, new String[]{name});
        // An existing row with this name makes the call a no-op that returns false.
        if (c.moveToFirst()) {
            c.close();
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        sqLiteDatabase.insert(DatabaseHelper.getInstance().getTablePlaylist(), null, cv);
        c.close();
        return true;
    }

    /**
     * Returns every playlist name from the playlist table in the order the query yields them; the
     * built-in lists only appear if rows for them were inserted there.
     */
    public static ArrayList<String> queryPlaylist() {
        ArrayList<String> playlistNew = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        String sql = "select * from " + DatabaseHelper.getInstance().getTablePlaylist();
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        if (c != null) {
            for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
                String playlist = c.getString(c.getColumnIndex("name"));
                playlistNew.add(playlist);
            }
            c.close();
        }
        return playlistNew;
    }

    /**
     * Deletes a playlist entry together with all track rows tagged with its name, so no orphaned
     * tracks are left in the music table.
     */
    public static void deletePlaylist(String name) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        sqLiteDatabase.delete(DatabaseHelper.getInstance().getTablePlaylist(), "name=?", new String[]{name});
        // Tracks are matched by the playlist column, so this also works for lists that exist only
        // in the music table.
        sqLiteDatabase.delete(DatabaseHelper.getInstance().getTableMusic(), "playlist=?", new String[]{name});
    }

    /**
     * Looks up the genre of a media-store audio id through the ContentResolver, taking the first
     * genre row if there are several.
     */
    private static String getGenres(long musicId) {
        // Builds the per-track genres content URI of external audio media from the id.
        Uri uri = Uri.parse("content://media/external/audio/media/" + musicId + "/genres");
        ContentResolver resolver = CSmartApplication.getInstance().getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{"name"}, null, null, null);
        // A null cursor or an empty result both fall through to the placeholder branch.
        if (cursor != null && cursor.moveToFirst()) {
            String genre = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return genre;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Returning the error_played string, rather than null or empty, marks the row as
            // looked up so updataGenre does not query it again.
            return CSmartApplication.getInstance().getString(R.string.error_played);
        }
    }

    /**
     * Removes duplicates while keeping first-seen order. For example, [Rock, Pop, Rock] becomes
     * [Rock, Pop], using equals through contains, which costs quadratic time on long lists.
     */
    private static ArrayList getSingle(ArrayList list) {
        ArrayList newList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            // Each element is checked against the output so far, so only its first occurrence is
            // copied.
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        // After deduplication the placeholder can appear at most once, so a single remove(Object)
        // clears it whenever it is present.
        newList.remove(CSmartApplication.getInstance().getString(R.string.error_played));
        return newList;
    }

    /**
     * Writes diagnostics at error level under TAG.
     */
    private static void logShow(String str) {
        Log.e(TAG, str);
    }
}
