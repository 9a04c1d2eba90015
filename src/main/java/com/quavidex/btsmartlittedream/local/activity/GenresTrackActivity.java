/*
 * Shows the tracks of one genre, whose name comes from the "type" intent extra and also becomes
 * the screen title. onCreate sets up the list and its MusicAdapter, then fills the list from
 * TrackManager's genre lookup. It hides the list when that lookup gives null or no tracks. A
 * receiver registered for the GUI-update action redraws the list while the activity lives, and it
 * is unregistered in onDestroy.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.adapter.MusicAdapter;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.util.ArrayList;

public class GenresTrackActivity extends BaseActivity {
    private static final String TAG = GenresTrackActivity.class.getSimpleName();
    @Bind(R.id.rv_list)
    RecyclerView rvGeners;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    private MusicAdapter mAdapter;
    private CSmartReceiver mReceiver;

    private String genre;
    /**
     * The activity's own copy of the genre's tracks, which is handed to the adapter.
     */
    private ArrayList<MusicInfo> tracks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genre = getIntent().getStringExtra("type");
        // initUI must run before initData, because initUI creates mAdapter and initData calls it.
        // Swapping them would reach a null adapter whenever tracks exist.
        initUI();
        initData();
        regReceiver();
    }

    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        registerReceiver(mReceiver, intentFilter);
    }

    private void initData() {

        ArrayList<MusicInfo> genreTrack = TrackManager.getInstance().getGenreTrack(genre);
        if (genreTrack != null) {
            // Clearing first keeps the list from holding duplicates if this runs again.
            tracks.clear();
            tracks.addAll(genreTrack);
            // Only a non-empty result reaches the adapter. An empty or null result hides the list
            // instead.
            if (tracks.size() > 0) {
                mAdapter.setData(tracks);
                mAdapter.notifyDataSetChanged();
            }else {
                rvGeners.setVisibility(View.GONE);
            }

        }else {
            rvGeners.setVisibility(View.GONE);
        }
    }


    public String getGenres(long audioId) {
        Uri uri = Uri.parse("content://media/external/audio/media/" + audioId + "/genres");
        String[] projection = {MediaStore.Audio.GenresColumns.NAME};
        Cursor cursor = getContentResolver().query(uri,
                projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String genre = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME));
            // The cursor is closed on both the found and not-found paths before returning.
            cursor.close();
            return genre;
        }else {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
    }

    private void initUI() {
        imgLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(genre);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvGeners.setHasFixedSize(true);
        rvGeners.setLayoutManager(manager);
        mAdapter = new MusicAdapter(this);
        rvGeners.setAdapter(mAdapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_local_music;
    }


    @OnClick({R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Only the back area is handled, and it closes this screen. Other ids fall through
            // unhandled.
            case R.id.lay_left:
                finish();
                break;
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regReceiver in onCreate, so the receiver stays registered until here.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    // Broadcast receiver to receive the update from the music player
    class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws the existing rows. The track list itself is not reloaded from
            // TrackManager.
            if (intent.getAction().equals(Constants.ACTION_UPDATE_GUI)) {
                // refresh the list so it reflects the current playback state
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
