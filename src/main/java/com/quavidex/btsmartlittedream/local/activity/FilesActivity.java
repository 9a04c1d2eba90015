/*
 * Shows the tracks returned by TrackManager as a folder tree built from each track's URL path, and
 * plays a track when it is tapped. onCreate loads all tracks once into musics. initData then
 * filters them against curPath into fileList (child folders) and musicList (tracks directly inside
 * that folder) and hands both to the adapter. lastPaths is a stack of visited folders: tapping a
 * folder pushes onto it, and the back key or back area pops it through upward, which closes the
 * screen at the root. A receiver registered in onCreate and released in onDestroy redraws the rows
 * on each ACTION_UPDATE_GUI broadcast.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.local.adapter.FileAdapter;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.music.PlayerController;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FilesActivity extends BaseActivity {
    private static final String TAG = FilesActivity.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.rv_list)
    RecyclerView rvFiles;
    @Bind(R.id.tv_empty)
    TextView mTv_empty;
    private FileAdapter mAdapter;
    /**
     * Every track known to this screen; it is loaded once and never filtered, and the folder view
     * is rebuilt from it on each navigation.
     */
    private ArrayList<MusicInfo> musics = new ArrayList<>();
    /**
     * Row positions below fileList.size() are folders, and the rows after them index musicList in
     * order.
     */
    private ArrayList<String> fileList = new ArrayList<String>();
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    /**
     * The root is "/"; every other folder is stored without a trailing slash, which the prefix and
     * split arithmetic in initData depends on.
     */
    private String curPath = "/";
    /**
     * Holds ["/"] after onCreate; a size below 2 means the root is showing.
     */
    private ArrayList<String> lastPaths = new ArrayList<>();
    private CSmartReceiver mReceiver;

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
        lastPaths.add(curPath);
        initUI();
        getMusic();
        initData();
        regReceiver();
        // The empty message depends on all tracks, not on the current folder, and is set only
        // here.
        if (musics.size() == 0) {
            mTv_empty.setText(R.string.musiclist_empty);
            mTv_empty.setVisibility(View.VISIBLE);
        } else {
            mTv_empty.setVisibility(View.GONE);
        }
    }

    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_GUI);
        registerReceiver(mReceiver, intentFilter);
    }

    private void getMusic() {
        musics.clear();
        // A null result is treated as no tracks.
        ArrayList<MusicInfo> music = TrackManager.getInstance().getRecetlyTrack();
        if (music != null) {
            musics.addAll(music);
        }
    }

    private void initData() {
        fileList.clear();
        musicList.clear();
        // With no tracks the adapter is never given data, so it keeps showing nothing.
        if (musics.size() > 0) {
            // A set, so many tracks inside one subfolder give a single folder row; the HashSet's
            // iteration order decides the folder order.
            Set<String> paths = new HashSet<String>();
            if (musics.size() > 0) {
                for (MusicInfo map : musics) {
                    String path = map.getUrl();
                    // The prefix is "/" at the root and curPath plus "/" elsewhere, so under
                    // "/sdcard" a URL such as "/sdcardX/a.mp3" does not match.
                    if (path.startsWith(curPath.equals("/") ? curPath : curPath + "/")) {
                        StringBuffer curPaths = new StringBuffer(curPath);
                        String[] paths1 = path.split("/");
                        String[] curPaths1 = curPath.split("/");
                        // split drops trailing empty strings, so "/".split("/") has length 0. At
                        // the root, "/a.mp3" splits to ["", "a.mp3"]; the difference is 2, so it
                        // is a track. "/sdcard/Music/a.mp3" (length 4) instead yields the folder
                        // "/sdcard" from paths1[1]. Under "/sdcard" (length 2), "/sdcard/a.mp3"
                        // (length 3) differs by 1 and is a track, while "/sdcard/Music/a.mp3"
                        // yields "/sdcard/Music".
                        if (paths1.length - curPaths1.length == (curPath.equals("/") ? 2 : 1)) {
                            musicList.add(map);
                        } else {
                            if (curPath.equals("/")) {
                                curPaths.append(paths1[curPaths1.length + 1]);
                            } else {
                                curPaths.append("/");
                                curPaths.append(paths1[curPaths1.length]);
                            }
                            paths.add(curPaths.toString());
                        }
                    }
                }
            }
            fileList.addAll(paths);
            mAdapter.setFilesData(fileList);
            mAdapter.setMusicsData(musicList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initUI() {
        imgLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(R.string.local_folder);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvFiles.setHasFixedSize(true);
        rvFiles.setLayoutManager(mLayoutManager);
        mAdapter = new FileAdapter(this);
        rvFiles.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new FileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Folder rows come first: with 3 folders, position 4 plays musicList index 1.
                if (position < fileList.size()) {
                    curPath = (String) mAdapter.getItem(position);
                    lastPaths.add(curPath);
                    initData();
                } else {
                    // 如果当前在动画状态不响应用户点击
                    if (CSmartApplication.getInstance().isAnimation()) {
                        return;
                    }

                    // Stops the other music sources and sets the application's music flags before
                    // the local list takes over.
                    TulingsMusic.getInstatnce().setIsTuringMusicIndex(0);
                    OnlineMediaManager.getInstance().stopMusic();
                    AlinkUtils.destroyMusic(true);
                    CSmartApplication.getInstance().setCloudMusic(true, false);
                    CSmartApplication.getInstance().setMusicError(false);
                    int index = position - fileList.size();
                    final MusicInfo music = musicList.get(index);
                    mAdapter.notifyDataSetChanged();
                    PlayerController playerController = MediaManager.getInstance().getmPlayerController();
                    if (playerController != null) {
                        // The controller's failed-track record is emptied before a new list starts
                        // playing.
                        playerController.getFailedTracks().clear();
                    }
                    // Read before setMusicList and setMusicIndex replace the list, so it names the
                    // track that was loaded until now.
                    String curUrl = MediaManager.getInstance().getCurMusicUrl();
                    MediaManager.getInstance().setMusicList(musicList);
                    String path = music.getUrl();
                    MediaManager.getInstance().setMusicIndex(index);
                    // When getCloudMusic is true, a tap always starts playback. Otherwise, tapping
                    // the track already loaded toggles pause and play, and any other track starts
                    // fresh.
                    if (CSmartApplication.getInstance().getCloudMusic()) {    // 云端播放调用
                        CSmartApplication.getInstance().setStartPlayer(true);
                        MediaManager.getInstance().playMusic();
                    } else {
                        if (path.equals(curUrl)) {
                            if (MediaManager.getInstance().isPlaying()) {
                                MediaManager.getInstance().pauseMusicUser();
                            } else {
                                MediaManager.getInstance().startMusicUser();
                            }
                        } else {
                            CSmartApplication.getInstance().setStartPlayer(true);
                            MediaManager.getInstance().playMusic();
                        }
                    }
                    // Afterwards only the tapped track in this folder carries the select flag.
                    for (MusicInfo info : musicList) {
                        info.setSelect(false);
                    }
                    music.setSelect(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void upward() {
        // Example: with lastPaths ["/", "/sdcard", "/sdcard/Music"], "/sdcard" is shown next and
        // the last entry is dropped; with ["/"] alone the screen closes.
        if (lastPaths.size() < 2) {
            finish();
        } else {
            logShow("lastPaths: " + lastPaths.toString());
            curPath = lastPaths.get(lastPaths.size() - 2);
            lastPaths.remove(lastPaths.get(lastPaths.size() - 1));
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the hardware key climbs one folder instead of leaving the
            // screen right away.
            case KeyEvent.KEYCODE_BACK:
                upward();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void logShow(String log) {
        Log.e(TAG, log);
    }

    @OnClick(R.id.lay_left)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                upward();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regReceiver in onCreate, so the receiver lives only as long as the activity.
        unregisterReceiver(mReceiver);
    }

    class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                // Only redraws rows from the current data; the folder and track lists are not
                // rebuilt.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
