/*
 * Shows a grid of six square image tiles that lead into the local music library: tracks, albums,
 * artists, genres, playlists and folders. onCreateView inflates the layout, and iniUI sizes the
 * tiles to half the screen width less a fixed margin and registers the fragment as their click
 * listener. Each click first asks for external-storage read and write permission; only when that
 * is granted does it make sure the track retrieval service is bound and then start the matching
 * activity. A separate helper can read all audio rows from MediaStore into musicList.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.local.activity.FilesActivity;
import com.quavidex.btsmartlittedream.local.activity.GenresActivity;
import com.quavidex.btsmartlittedream.local.activity.LocalAlbumActivity;
import com.quavidex.btsmartlittedream.local.activity.PlaylistActivity;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class LocalNewFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = LocalNewFragment.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvBaseTitle;
    /**
     * Values passed as the "index" extra to LocalAlbumActivity; only 0 to 2 are sent from this
     * fragment, since genres, playlists and folders open their own activities.
     */
    public static final int STATE_TRACKS = 0;
    public static final int STATE_ALBUMS = 1;
    public static final int STATE_ARTISTS = 2;
    public static final int STATE_GENRES = 3;
    public static final int STATE_PLAYLIST = 4;
    public static final int STATE_FOLDER = 5;
    /**
     * getMusic appends to this list without clearing it first, so each call adds the full set of
     * rows again.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    private ImageView mImg_tracks;
    private ImageView mImg_albums;
    private ImageView mImg_artists;
    private ImageView mImg_genres;
    private ImageView mImg_playlist;
    private ImageView mImg_folder;
    private MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; the cast throws ClassCastException otherwise.
        mActivity = (MainActivity) context;
        if (mActivity == null) {
            mActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_new, container, false);
        iniUI(view);
        return view;
    }

    private void iniUI(View view) {
        mImg_tracks = (ImageView) view.findViewById(R.id.iv_tracks);
        mImg_albums = (ImageView) view.findViewById(R.id.iv_albums);
        mImg_artists = (ImageView) view.findViewById(R.id.iv_artists);
        mImg_genres = (ImageView) view.findViewById(R.id.iv_genres);
        mImg_playlist = (ImageView) view.findViewById(R.id.iv_playlist);
        mImg_folder = (ImageView) view.findViewById(R.id.iv_folder);
        mImg_tracks.setOnClickListener(this);
        mImg_albums.setOnClickListener(this);
        mImg_artists.setOnClickListener(this);
        mImg_genres.setOnClickListener(this);
        mImg_playlist.setOnClickListener(this);
        mImg_folder.setOnClickListener(this);
        DisplayMetrics screeMessage = AppUtil.getScreeMessage(getActivity());
        // Two 22dp margins converted to pixels: with density 2.0 this is 88 px, and on a 1080 px
        // wide screen each tile becomes (1080 - 88) / 2 = 496 px.
        int dip = (int) (22 * 2 * screeMessage.density);
        int width = (screeMessage.widthPixels - dip) / 2;

        // Tiles are square because width and height get the same value. The casts assume each
        // tile's parent is a RelativeLayout, and the params are edited before the view is first
        // laid out, so they take effect on that first layout.
        RelativeLayout.LayoutParams params_tracks = (RelativeLayout.LayoutParams) mImg_tracks.getLayoutParams();
        params_tracks.width = width;
        params_tracks.height = width;

        RelativeLayout.LayoutParams params_albums = (RelativeLayout.LayoutParams) mImg_albums.getLayoutParams();
        params_albums.width = width;
        params_albums.height = width;

        RelativeLayout.LayoutParams params_artists = (RelativeLayout.LayoutParams) mImg_artists.getLayoutParams();
        params_artists.width = width;
        params_artists.height = width;
        RelativeLayout.LayoutParams params_genres = (RelativeLayout.LayoutParams) mImg_genres.getLayoutParams();
        params_genres.width = width;
        params_genres.height = width;
        RelativeLayout.LayoutParams params_playlist = (RelativeLayout.LayoutParams) mImg_playlist.getLayoutParams();
        params_playlist.width = width;
        params_playlist.height = width;
        RelativeLayout.LayoutParams params_folder = (RelativeLayout.LayoutParams) mImg_folder.getLayoutParams();
        params_folder.width = width;
        params_folder.height = width;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(final View v) {
        // Built up front but only launched for the tracks, albums and artists tiles, each with its
        // own index extra.
        Intent i = new Intent(getActivity(), LocalAlbumActivity.class);
        RxPermissions rxPermission = new RxPermissions(getActivity());
        // RxPermissions emits one Boolean, true only when both permissions are granted; the
        // request runs on every click, and the tile's target opens only once that result arrives.
        rxPermission.request(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                logShow("aBoolean" + aBoolean);
                if (aBoolean) {
                    // When TrackManager has no track controller yet, the application binds the
                    // retrieval service before any screen is opened.
                    if (TrackManager.getInstance().getTrackController() == null) {
                        CSmartApplication.getInstance().bindRetrievalService();
                    }
                    // The tile is identified by the clicked view's id; an id outside these six
                    // matches no case and nothing opens.
                    switch (v.getId()) {
                        case R.id.iv_tracks:
                            i.putExtra("index", STATE_TRACKS);
                            startActivity(i);
                            break;
                        case R.id.iv_albums:
                            i.putExtra("index", STATE_ALBUMS);
                            startActivity(i);
                            break;
                        case R.id.iv_artists:
                            i.putExtra("index", STATE_ARTISTS);
                            startActivity(i);
                            break;
                        case R.id.iv_genres:
                            startActivity(new Intent(getActivity(), GenresActivity.class));
                            break;
                        case R.id.iv_playlist:
                            startActivity(new Intent(getActivity(), PlaylistActivity.class));
                            break;
                        case R.id.iv_folder:
                            startActivity(new Intent(getActivity(), FilesActivity.class));
                            break;
                    }
                } else {
                    // Denied: no screen opens, and a short toast reports the missing storage
                    // permission.
                    ToastUI.showShort(R.string.write_storage_none);
                }
            }
        });

    }

    /**
     * Queries every external audio row sorted by title with localized collation, reading id, album
     * id, title, duration, artist, album and file path into MusicInfo objects.
     */
    private void getMusic() {
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.AudioColumns.TITLE + " COLLATE LOCALIZED ASC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String title, url, artist, album;
                long id, time, album_id;
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                // Duration is read with getInt and widened to long.
                time = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Rows whose path ends in .mp4 or has no dot at all are skipped; for example,
                // /music/a.mp3 is kept and /video/b.mp4 is not.
                if (!url.endsWith(".mp4") && url.contains(".")) {
                    musicList.add(new MusicInfo(id, album_id, title, url, time, album, artist, null, null));
                }
            }
        }
        // Closed whether or not rows were found, including when the cursor is empty.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Writes at error level under the fragment's simple class name.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
