/*
 * Lists the playlist names, built from a fixed string-array resource followed by the names stored
 * through SqlUtil, and opens PlaylistTrackActivity for a tapped name. Creating a playlist and
 * deleting one both go through dialog fragments. The activity implements OnConfirmListener and
 * OnDeletePlayListConfirmListener, and each of their callbacks rebuilds the whole list through
 * initData. initUI must run before initData, because initData uses the adapter that initUI
 * creates.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.dialog.CreatePlaylistFragment;
import com.quavidex.btsmartlittedream.dialog.DeletePlaylistDialogFragment;
import com.quavidex.btsmartlittedream.listener.OnConfirmListener;
import com.quavidex.btsmartlittedream.listener.OnDeletePlayListConfirmListener;
import com.quavidex.btsmartlittedream.local.adapter.GenresAdapter;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistActivity extends BaseActivity implements OnDeletePlayListConfirmListener, OnConfirmListener, SwipeItemClickListener {
    private static final String TAG = PlaylistActivity.class.getSimpleName();

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.rv_list)
    SwipeMenuRecyclerView rvPlaylist;
    @Bind(R.id.tv_create)
    TextView tvCreate;
    @Bind(R.id.img_left)
    ImageView imgLeft;

    /**
     * The item-click and delete handlers look up names here by the position the adapter reports,
     * so this list must stay in the same order as the adapter data.
     */
    private ArrayList<String> playlist = new ArrayList<>();
    private GenresAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_playlist_music;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    /**
     * Rebuilds the list with the built-in names first and the database names after them. For
     * example, 3 array entries and 2 stored names give 5 rows, where positions 3 and 4 are the
     * user-created playlists.
     */
    private void initData() {
        // Without the clear, every reload after a create or delete would append duplicates.
        playlist.clear();
        String[] array = getResources().getStringArray(R.array.playlist_prefabrication);
        Collections.addAll(playlist, array);
        ArrayList<String> sql_list = SqlUtil.queryPlaylist();
        playlist.addAll(sql_list);
        mAdapter.setData(playlist);
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        tvTitle.setText(R.string.local_playlist);
        imgLeft.setImageResource(R.drawable.icon_back);
        tvCreate.setVisibility(View.VISIBLE);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvPlaylist.setHasFixedSize(true);
        rvPlaylist.setLayoutManager(manager);
        mAdapter = new GenresAdapter(this);
        // Turns off swiping a whole row away; rows can still open the swipe menu that the creator
        // builds.
        rvPlaylist.setItemViewSwipeEnabled(false);
        rvPlaylist.setSwipeMenuItemClickListener(mMenuItemClickListener);
        rvPlaylist.setSwipeMenuCreator(mSwipeMenuCreator);
        rvPlaylist.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GenresAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The playlist name goes out as the "type" extra, which PlaylistTrackActivity
                // reads to choose which tracks to show.
                Intent intent = new Intent(PlaylistActivity.this, PlaylistTrackActivity.class);
                intent.putExtra("type", playlist.get(position));
                startActivity(intent);
            }
        });
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The dp_70 dimension is converted to pixels for the menu item width. A height of -1
            // equals MATCH_PARENT, so the item fills the row height.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            // Only items of view type 1 get a delete menu
            if (position == 1) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(PlaylistActivity.this).setBackground(R.color.color_text_red)
                        .setText(R.string.delete).setTextColor(Color.WHITE).setTextSize(16)
                        .setWidth(width).setHeight(-1);
                rightMenu.addMenuItem(deleteItem);
            }
        }
    };
    // 菜单点击监听。
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Deletion does not happen here. The adapter position is handed to the confirmation
            // dialog, and the actual delete runs in OnDeleteConfirm.
            menuBridge.closeMenu();
            int position = menuBridge.getAdapterPosition();
            DeletePlaylistDialogFragment deleteDialog = new DeletePlaylistDialogFragment(position);
            deleteDialog.show(getSupportFragmentManager(), "");
        }
    };

    /**
     * The ViewBinder routes both ids here: back closes the screen and create shows the
     * new-playlist dialog.
     */
    @OnClick({R.id.lay_left, R.id.tv_create})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_create:
                CreatePlaylistFragment fragment = new CreatePlaylistFragment();
                fragment.show(getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    public void OnConfirm(Object value) {
        initData();
    }

    @Override
    public void OnDeleteConfirm(int position) {
        // The name must be read before initData rebuilds the list. After the rebuild, the same
        // position would point at the next name.
        SqlUtil.deletePlaylist(playlist.get(position));
        initData();
    }
}
