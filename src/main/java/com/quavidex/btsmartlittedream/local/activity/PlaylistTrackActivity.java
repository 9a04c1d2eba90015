/*
 * Shows the tracks of one playlist, whose name arrives as the "type" extra. For the most-played
 * name it orders SqlUtil's play-count map from highest count to lowest. For any other name it
 * shows TrackManager's list for that playlist in reverse. Names found in the built-in array get no
 * delete menu, while rows of other playlists can be deleted through SqlUtil followed by a reload.
 * A receiver registered in onCreate and unregistered in onDestroy redraws the rows on
 * ACTION_UPDATE_GUI.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.local.adapter.PlaylistTrackAdapter;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistTrackActivity extends BaseActivity {
    private static final String TAG = PlaylistTrackActivity.class.getSimpleName();

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.rv_list)
    SwipeMenuRecyclerView rvTrack;

    private ArrayList<MusicInfo> tracks = new ArrayList<>();
    private String playlist;
    private PlaylistTrackAdapter mAdapter;
    /**
     * True when the name is one of the built-in array entries. The swipe creator reads it to leave
     * out the delete item.
     */
    private boolean isPlaylist;
    /**
     * Set in onCreate and cleared in onDestroy. initData skips the view updates while it is null.
     */
    private Context mContext;
    private CSmartReceiver mReceiver;
    @Bind(R.id.tv_empty)
    TextView mTv_empty;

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
        mContext = this;
        String[] array = getResources().getStringArray(R.array.playlist_prefabrication);
        // The extra must be present, because initData calls equals on this value.
        playlist = getIntent().getStringExtra("type");
        isPlaylist = Arrays.asList(array).contains(playlist);
        // playlist and isPlaylist must be set before initUI, which uses them for the title and the
        // swipe menu, and before initData.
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

    public void initData() {
        tracks.clear();
        ArrayList<MusicInfo> list = new ArrayList<>();
        // The most-played list comes from a count map, not from a stored playlist.
        if (playlist.equals(getString(R.string.most_played))) {
            HashMap<MusicInfo, Integer> map = SqlUtil.queryMostTrack();
            List<Map.Entry<MusicInfo, Integer>> entryList = new ArrayList<>(map.entrySet());
            Collections.sort(entryList, new Comparator<Map.Entry<MusicInfo, Integer>>() {
                @Override
                public int compare(Map.Entry<MusicInfo, Integer> lhs, Map.Entry<MusicInfo, Integer> rhs) {
                    // Sorts by count, highest first. For counts 5 and 2, compare(5-entry, 2-entry)
                    // returns 2 - 5 = -3, so the 5-entry comes first.
                    return rhs.getValue() - lhs.getValue();
                }
            });
            for (Map.Entry<MusicInfo, Integer> entry : entryList) {
                MusicInfo key = entry.getKey();
                list.add(key);
                logShow("value: " + entry.getValue());
            }


        } else {
            list = TrackManager.getInstance().getPlaylistMusic(playlist);
            // Reverses the order TrackManager returns, so its last entry is shown at the top.
            Collections.reverse(list);
        }

        tracks.addAll(list);
        // Guards against a reload that arrives after onDestroy, once the activity is torn down.
        if (mContext != null) {
            if (tracks.size() > 0) {
                mAdapter.setData(tracks);
                mAdapter.notifyDataSetChanged();
                mTv_empty.setVisibility(View.GONE);
            } else {
                // An empty result hides the list and shows the musiclist_empty message in its
                // place.
                rvTrack.setVisibility(View.GONE);
                mTv_empty.setText(R.string.musiclist_empty);
                mTv_empty.setVisibility(View.VISIBLE);
            }
        }

    }

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            // The creator runs for each row, but the result depends only on the playlist, so
            // either every row gets a delete item or none does.
            if (!isPlaylist) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(PlaylistTrackActivity.this).setBackground(R.color.color_text_red)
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
            menuBridge.closeMenu();
            int position = menuBridge.getAdapterPosition();
            // Removes the track by its URL from this playlist. The URL is read from tracks before
            // initData clears that list.
            SqlUtil.deleteTrack(tracks.get(position).getUrl(), playlist);
            initData();
        }
    };

    private void initUI() {
        tvTitle.setText(playlist);
        imgLeft.setImageResource(R.drawable.icon_back);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvTrack.setHasFixedSize(true);
        rvTrack.setLayoutManager(manager);
        mAdapter = new PlaylistTrackAdapter(this);
        // Whole-row swipe is off; deletion comes only from the swipe-menu item.
        rvTrack.setItemViewSwipeEnabled(false);
        rvTrack.setSwipeMenuItemClickListener(mMenuItemClickListener);
        rvTrack.setSwipeMenuCreator(mSwipeMenuCreator);
        rvTrack.setAdapter(mAdapter);
    }

    @OnClick(R.id.lay_left)
    public void onViewClicked(View view) {
        switch (view.getId()) {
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
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws. Clearing mContext afterwards stops initData from touching the views.
        unregisterReceiver(mReceiver);
        mContext = null;
    }

    /**
     * Declared as an inner class so it can reach the adapter; the only action it handles is the
     * one in the filter.
     */
    class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_UPDATE_GUI)) {
                // Redraws the rows from the current tracks list without querying the database
                // again.
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
