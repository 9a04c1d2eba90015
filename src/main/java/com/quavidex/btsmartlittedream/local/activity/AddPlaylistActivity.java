/*
 * Lets the user choose a playlist for one track. The track arrives as a MusicInfo in the "info"
 * extra, and the playlist names are read through SqlUtil into a list adapter. Tapping a name
 * inserts the track into that playlist, shows a toast and closes the screen. The create label
 * opens CreatePlaylistFragment, and OnConfirm reloads the names so a new playlist shows up. initUI
 * must run before initData, because initData fills the adapter that initUI creates.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.os.Bundle;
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
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.dialog.CreatePlaylistFragment;
import com.quavidex.btsmartlittedream.listener.OnConfirmListener;
import com.quavidex.btsmartlittedream.local.adapter.GenresAdapter;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;

import java.util.ArrayList;

public class AddPlaylistActivity extends BaseActivity implements OnConfirmListener, SwipeItemClickListener {
    private static final String TAG = AddPlaylistActivity.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_create)
    TextView tvCreate;
    @Bind(R.id.rv_list)
    RecyclerView rvPlaylist;
    private GenresAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, and each row position equals an index here,
     * which the item click handler relies on.
     */
    private ArrayList<String> playlist = new ArrayList<String>();
    private MusicInfo musicInfo;

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_local_music;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once on creation; every insert made from this screen uses this track.
        musicInfo = getIntent().getParcelableExtra("info");
        initUI();
        initData();
    }

    /**
     * Rebuilds from the database on each call; clearing first keeps repeated calls, such as the
     * one from OnConfirm, from listing names twice.
     */
    private void initData() {
        playlist.clear();
        ArrayList<String> more = SqlUtil.queryPlaylist();
        playlist.addAll(more);
        mAdapter.setData(playlist);
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        tvTitle.setText(R.string.local_add_playlist);
        imgLeft.setImageResource(R.drawable.icon_back);
        tvCreate.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvPlaylist.setHasFixedSize(true);
        rvPlaylist.setLayoutManager(mLayoutManager);
        mAdapter = new GenresAdapter(this);
        rvPlaylist.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GenresAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The screen finishes after either toast, so a failed insert is reported but not
                // retried here.
                boolean res = SqlUtil.insertPlaylistTrack(musicInfo, playlist.get(position));
                if (res) {
                    ToastUI.showShort(getResources().getString(R.string.add_playlist_success, playlist.get(position)));
                } else {
                    ToastUI.showShort(R.string.add_playlist_failed);
                }
                finish();
            }
        });

    }

    private void logShow(String log) {
        Log.e(TAG, log);
    }

    @OnClick({R.id.lay_left, R.id.tv_create})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_create:
                new CreatePlaylistFragment().show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Reloads from the database so that a playlist created in the dialog appears in the list.
     */
    @Override
    public void OnConfirm(Object o) {
        initData();
    }

    @Override
    public void onItemClick(View itemView, int position) {

    }
}
