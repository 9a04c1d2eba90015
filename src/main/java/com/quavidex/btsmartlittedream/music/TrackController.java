/*
 * Builds the local music library on a background thread as soon as an instance is created. On
 * first start it clears the recently-added playlist. It then queries MediaStore for external audio
 * sorted by title and inserts each qualifying track into that playlist through SqlUtil. Finally it
 * refreshes genres, caches the playlist music in allMusics and stops RetrievalService, the service
 * that created it.
 */
package com.quavidex.btsmartlittedream.music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.service.RetrievalService;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.quavidex.btsmartlittedream.utils.SqlUtil;

import java.util.ArrayList;

public class TrackController {
    private static final String TAG = TrackController.class.getSimpleName();
    /**
     * Stays an empty list until the scan thread finishes and replaces it with the list read back
     * from SqlUtil.
     */
    private ArrayList<MusicInfo> allMusics = new ArrayList<>();

    public TrackController() {
        // The MediaStore query and the per-track SQL inserts all run here, so the constructor
        // returns at once and the work stays off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetrievalTrack();
            }
        }).start();
    }

    private void RetrievalTrack() {
        // The first-start flag is cleared right after, so the recently-added playlist is emptied
        // only on the first run.
        if (SharePreferecnceUtils.getFirstStart()) {
            SqlUtil.deleteTrack(CSmartApplication.getInstance().getString(R.string.recently_added));//删除
            SharePreferecnceUtils.setFirstStart(false);
        }
        ContentResolver resolver = CSmartApplication.getInstance().getContentResolver();
        // A null projection returns every column, which the column-index lookups below rely on.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title COLLATE LOCALIZED ASC");
        //时间短的 不显示
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));//音频ID
                long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));//专辑ID
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));//歌曲名称
                // Duration is read with getInt and widened to long; the filter below compares it
                // in milliseconds.
                long duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));//歌曲时常
                String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));//歌曲歌手
                String albums = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));//歌曲专辑
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));//歌曲路径
                // Keeps only entries with a path, not ending in ".mp4", containing a dot, and
                // longer than 10,000 ms. For example, 9,500 ms or exactly 10,000 ms is skipped,
                // while 10,001 ms is inserted.
                if (path != null && !path.endsWith(".mp4") && path.contains(".") && duration > 1000 * 10) {
                    SqlUtil.insertPlaylistTrack(new MusicInfo(id, album_id, name, path, duration, albums, singer, null, null), CSmartApplication.getInstance().getString(R.string.recently_added));
                }
            }
        }
        // Closed whether or not rows were found; a cursor with zero rows skips the loop but still
        // reaches this point.
        if (cursor != null) {
            cursor.close();
        }
        SqlUtil.updataGenre();//流派
        allMusics = SqlUtil.getPlaylistMusic("");

        // Runs only after the cache is filled, so the service that owns this controller is stopped
        // once the scan is complete.
        setStopService();
    }

    private void setStopService() {
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        Intent intentStop = new Intent(mContext, RetrievalService.class);
        mContext.stopService(intentStop);
    }

    /**
     * Uses List.remove, which matches by MusicInfo.equals; if no entry matches, the list is left
     * unchanged.
     */
    public void deleteError(MusicInfo musicInfo) {
        allMusics.remove(musicInfo);
    }


    private void logShow(String message) {
        Log.e(TAG, message);
    }
}
