/*
 * Shows one of three local-library screens, chosen by the "index" intent extra: 0 lists recent
 * tracks, 1 album names and 2 artist names. Two RecyclerViews share the screen: a name list, and a
 * track playlist whose adapter keeps its own copy of musicListPlayList. Tapping a name fills the
 * playlist with that album's or artist's tracks and swaps which list is visible. Back or the left
 * button first returns from the playlist to the name list, then finishes. Tapping a track stops
 * the other music sources and hands the adapter's list and position to MediaManager. A registered
 * receiver redraws the playlist when a GUI-update broadcast arrives.
 */
package com.quavidex.btsmartlittedream.local.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.music.PlayerController;
import com.quavidex.btsmartlittedream.music.TrackManager;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.DoubleClick;
import com.quavidex.btsmartlittedream.utils.MediaUtil;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.util.ArrayList;

public class LocalAlbumActivity extends BaseActivity {
    public static final String TAG = LocalAlbumActivity.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvBaseTitle;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lv_playlist)
    RecyclerView lvPlaylist;
    @Bind(R.id.lv_namelist)
    RecyclerView lvNamelist;
    @Bind(R.id.tv_empty)
    TextView mTv_empty;
    /**
     * Screen mode from the intent extra. Values other than 0, 1 and 2 leave the title unset and
     * load no data.
     */
    private int index = 0;
    private Context mContext;
    private LocalNameListAdapter mLocalNameListAdapter;
    private LocalPlaylistAdapter mLocalPlaylistAdapter;
    /**
     * Recent tracks read by getMusic; only the track screen (index 0) copies these into the
     * playlist.
     */
    private ArrayList<MusicInfo> musicListAll = new ArrayList();     // 音乐列表
    /**
     * Tracks currently meant for the playlist adapter. It is refilled on each name tap, and the
     * adapter only sees a change after another setData call.
     */
    private ArrayList<MusicInfo> musicListPlayList = new ArrayList();     // 音乐列表
    /**
     * Album or artist names for the name list. They are loaded once in onCreate.
     */
    private ArrayList<String> musicListNamList = new ArrayList();     // 名称列表
    private ProgressDialog mProgressDialog;
    private CSmartReceiver mReceiver;
    /**
     * True only on the album or artist screen when names were found. isDirectFinish uses it to
     * decide whether back should reshow the name list or finish.
     */
    private boolean isList = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_local_album;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化本地歌曲列表
        mContext = LocalAlbumActivity.this;
        // Read before initUI, because initUI picks the title from it.
        index = getIntent().getIntExtra("index", 0);
        // Must run before the switch below, since each branch uses the adapters initUI creates.
        initUI();
        regReceiver();

        // 根据传递的索引标志，调用不同数据源获取数据
        switch (index) {
            case 0:     // 歌曲
                getMusic();
                if (musicListAll.size() == 0) {
                    mTv_empty.setText(R.string.musiclist_empty);
                    mTv_empty.setVisibility(View.VISIBLE);
                } else {
                    mTv_empty.setVisibility(View.GONE);
                    lvNamelist.setVisibility(View.GONE);
                    lvPlaylist.setVisibility(View.VISIBLE);
                    // The list is copied twice: into musicListPlayList here, then into the
                    // adapter's own list by setData.
                    musicListPlayList.addAll(musicListAll);
                    mLocalPlaylistAdapter.setData(musicListPlayList);
                    mLocalPlaylistAdapter.notifyDataSetChanged();
                }
                break;
            case 1:     // 专辑
                // Each branch reads the name list's size straight away, so an empty result shows
                // the empty text and keeps both lists as the layout left them.
                ArrayList<String> AlbumMusic = TrackManager.getInstance().getAlbums();
                if (AlbumMusic.size() == 0) {
                    isList = false;
                    mTv_empty.setText(R.string.musiclist_empty);
                    mTv_empty.setVisibility(View.VISIBLE);
                } else {
                    isList = true;
                    mTv_empty.setVisibility(View.GONE);
                    lvNamelist.setVisibility(View.VISIBLE);
                    lvPlaylist.setVisibility(View.GONE);
                    musicListNamList.addAll(AlbumMusic);
                    mLocalNameListAdapter.setData(musicListNamList);
                    mLocalNameListAdapter.notifyDataSetChanged();
                }
                break;
            case 2:     // 表演者
                ArrayList<String> ArtistMusic = TrackManager.getInstance().getArtists();
                if (ArtistMusic.size() == 0) {
                    isList = false;
                    mTv_empty.setText(R.string.musiclist_empty);
                    mTv_empty.setVisibility(View.VISIBLE);
                } else {
                    isList = true;
                    mTv_empty.setVisibility(View.GONE);
                    lvNamelist.setVisibility(View.VISIBLE);
                    lvPlaylist.setVisibility(View.GONE);
                    musicListNamList.addAll(ArtistMusic);
                    mLocalNameListAdapter.setData(musicListNamList);
                    mLocalNameListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册广播
     */
    private void regReceiver() {
        // Paired with unregisterReceiver in onDestroy. Only ACTION_UPDATE_GUI is delivered to it.
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_GUI);
        registerReceiver(mReceiver, filter);
    }

    /**
     * 界面加载
     */
    private void initUI() {
        imgLeft.setImageResource(R.drawable.icon_back);     //设置返回按键图标
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LocalAlbumActivity.this);
        // Each list gets its own LinearLayoutManager, because a layout manager can belong to only
        // one RecyclerView.
        lvPlaylist.setHasFixedSize(true);
        lvPlaylist.setLayoutManager(linearLayoutManager);
        mLocalPlaylistAdapter = new LocalPlaylistAdapter(LocalAlbumActivity.this);
        lvPlaylist.setAdapter(mLocalPlaylistAdapter);

        LinearLayoutManager linearLayoutManager_namelist = new LinearLayoutManager(LocalAlbumActivity.this);
        lvNamelist.setHasFixedSize(true);
        lvNamelist.setLayoutManager(linearLayoutManager_namelist);
        mLocalNameListAdapter = new LocalNameListAdapter(LocalAlbumActivity.this);
        lvNamelist.setAdapter(mLocalNameListAdapter);

        // 根据传递的索引标志，设置Title
        switch (index) {
            case 0:     // 歌曲
                tvBaseTitle.setText(R.string.local_tracks);
                break;
            case 1:     // 专辑
                tvBaseTitle.setText(R.string.local_albums);
                break;
            case 2:     // 歌手
                tvBaseTitle.setText(R.string.local_artists);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed: it finishes the screen or steps back to the name list, and
        // other keys fall through with false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (index) {
                case 0:     // 歌曲
                    finish();
                    break;
                case 1:     // 专辑
                case 2:     // 表演者
                    isDirectFinish();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * On an album or artist screen with names, the first back after opening a name hides the
     * playlist and shows the name list again, and the next back finishes. Example: tap an album,
     * then the name list is GONE; back makes it VISIBLE; back again calls finish. With no names
     * (isList false) back finishes at once.
     */
    private void isDirectFinish() {
        if (isList) {
            if (lvNamelist.getVisibility() == View.GONE) {
                lvNamelist.setVisibility(View.VISIBLE);
                lvPlaylist.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 获取列表歌曲
     */
    private void getMusic() {
        // Cleared first, because this runs both in onCreate and after a permission grant; without
        // the clear the tracks would appear twice.
        musicListAll.clear();
        ArrayList<MusicInfo> MusicList = TrackManager.getInstance().getRecetlyTrack();
        musicListAll.addAll(MusicList);
        // Only visibility is set here; callers that need the empty message set its text
        // themselves.
        if (musicListAll.size() == 0) {
            mTv_empty.setVisibility(View.VISIBLE);
        } else {
            mTv_empty.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭ProgressDialog
     */
    private void dismissDialog() {
        // The null check lets this run more than once, and nulling allows showDialog to create a
        // fresh dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 显示ProgressDialog
     */
    private void showDialog() {
        // The guard keeps a second call from stacking another dialog over an open one. The dialog
        // is indeterminate and has an empty title.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.cloud_data_loading), true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first permission in the result is checked. A grant refills musicListAll and,
            // on the track screen, pushes it to the adapter.
            case 103:
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMusic();
                    if (index == 0 && musicListAll.size() > 0) {
                        lvNamelist.setVisibility(View.GONE);
                        lvPlaylist.setVisibility(View.VISIBLE);
                        // Cleared so the tracks copied in onCreate are replaced, not appended to.
                        musicListPlayList.clear();
                        musicListPlayList.addAll(musicListAll);
                        mLocalPlaylistAdapter.setData(musicListPlayList);
                        mLocalPlaylistAdapter.notifyDataSetChanged();
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(LocalAlbumActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 选中了“不再提示”选项
                    logShow("shouldShowRequestPermissionRationale");
                }
                // A denial leaves the lists as they were; the only extra step is a log when the
                // rationale should no longer be shown.
                break;
            default:
                break;
        }
    }

    private void logShow(String string) {
        Log.e(TAG, string);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in regReceiver, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver);
    }

    @OnClick({R.id.lay_left})
    public void onViewClicked(View view) {
        // Uses the same per-screen rules as the back key: finish on the track screen, and
        // isDirectFinish on the album and artist screens.
        switch (view.getId()) {
            case R.id.lay_left:
                switch (index) {
                    case 0:     // 歌曲
                        finish();
                        break;
                    case 1:     // 专辑
                    case 2:     // 表演者
                        isDirectFinish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * CSmartReceiver服务广播
     */
    class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored, so equals below never runs on null.
            if (action == null) {
                return;
            }
            // 刷新UI
            if (action.equals(Constants.ACTION_UPDATE_GUI)) {
                // Rebinding every row recolours the playlist, moving the pink highlight to the
                // track now playing. Nothing is redrawn while the name list is showing.
                if (lvPlaylist.getVisibility() == View.VISIBLE) {
                    mLocalPlaylistAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 歌曲列表
     */
    public class LocalPlaylistAdapter extends RecyclerView.Adapter<LocalPlaylistAdapter.ViewHolder> {
        /**
         * The adapter's own list. setData refills it, so the caller's list can later be cleared
         * without affecting the rows.
         */
        private ArrayList<MusicInfo> musicList = new ArrayList();     // 音乐列表
        private Context mContext;

        public LocalPlaylistAdapter(Context context) {
            mContext = context;
        }

        public void setData(ArrayList<MusicInfo> musicList) {
            this.musicList.clear();
            this.musicList.addAll(musicList);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_music, parent, false);
            return new ViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            MusicInfo musicInfo_temp = musicList.get(position);
            // A copy of the row's track with the last constructor argument set to null. It is
            // passed to AddPlaylistActivity as the "info" extra when the add icon is tapped.
            final MusicInfo musicInfo = new MusicInfo(musicInfo_temp.getId(), musicInfo_temp.getAlbumId(), musicInfo_temp.getTitle(),
                    musicInfo_temp.getUrl(), musicInfo_temp.getDuration(), musicInfo_temp.getAlbum(), musicInfo_temp.getArtist(),
                    musicInfo_temp.getAlbumUrl(), null);
            // 设置Music标题和表演者
            holder.tvTitle.setText(musicList.get(position).getTitle());
            holder.tvArtist.setText(musicList.get(position).getArtist());
            // 收藏
            holder.ivAdd.setVisibility(View.VISIBLE);
            // This listener ignores rapid repeat taps, so one tap opens AddPlaylistActivity once.
            holder.ivAdd.setOnClickListener(new DoubleClick.onNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    Intent intent = new Intent(mContext, AddPlaylistActivity.class);
                    intent.putExtra("info", musicInfo);
                    mContext.startActivity(intent);
                }
            });
            // 设置播放列表显示字体颜色
            if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1
                    || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                // When the TulingsMusic index is 1 or 2, or getCloudMusic is true, every row gets
                // the normal colours. Only otherwise is the row whose URL matches the current URL
                // drawn in pink.
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
            } else {
                if (CSmartApplication.getInstance().getCloudMusic()) {
                    holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                    holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                } else {
                    // With no current MusicInfo, no row can match, so the normal colours are used.
                    if (MediaManager.getInstance().getMusicInfo() != null) {
                        if (MediaManager.getInstance().getCurMusicUrl().equals(musicList.get(position).getUrl())) {// 列表中的歌曲就是当前正在播放的歌曲
                            // 该选项字体高亮
                            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                        } else {
                            // 其他选项正常
                            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                        }
                    } else {
                        // 其他选项正常
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                        holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                    }
                }
            }
            // 点击事件
            holder.layItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the application's animation flag is set.
                    if (CSmartApplication.getInstance().isAnimation()) {
                        return;
                    }
                    // Stops the Alink, TulingsMusic and online sources before local playback, and
                    // resets the music-error flag.
                    AlinkUtils.destroyMusic(true);
                    /* 停止图灵音乐 */
                    TulingsMusic.getInstatnce().setIsTuringMusicIndex(0);
                    // 停止在线音乐
                    OnlineMediaManager.getInstance().stopMusic();
                    CSmartApplication.getInstance().setCloudMusic(true,false);
                    CSmartApplication.getInstance().setMusicError(false);
                    PlayerController mPlayerController = MediaManager.getInstance().getmPlayerController();
                    if (mPlayerController != null) {
                        // Clears the failed-track record left by earlier playback before the new
                        // list starts.
                        mPlayerController.getFailedTracks().clear();
                    }
                    // 获取当前点击和正在播放的歌曲URL
                    MusicInfo musicInfo = musicList.get(position);
                    // The current URL is captured before setMusicList and setMusicIndex change
                    // MediaManager's state, so the comparison below uses the track that was
                    // playing before the tap.
                    String mCurrentUrl = MediaManager.getInstance().getCurMusicUrl();
                    String mClickUrl = musicInfo.getUrl();
                    // 设置音乐列表
                    MediaManager.getInstance().setMusicList(musicList);
                    // 设置音乐列表索引
                    MediaManager.getInstance().setMusicIndex(position);
                    if (CSmartApplication.getInstance().getCloudMusic()) {
                        CSmartApplication.getInstance().setStartPlayer(true);
                        MediaManager.getInstance().playMusic();
                    } else if (mClickUrl.equals(mCurrentUrl)) {
                        // 是当前的歌曲，判断是播放还是暂停
                        if (MediaManager.getInstance().isPlaying()) {
                            // 当前正在播放,则暂停
                            MediaManager.getInstance().pauseMusicUser();
                        } else {
                            // 当前暂停,则继续播放
                            MediaManager.getInstance().startMusicUser();
                        }
                    } else {
                        // 不是当前的歌曲，播放这首歌曲
                        CSmartApplication.getInstance().setStartPlayer(true);
                        MediaManager.getInstance().playMusic();
                    }
                    // 刷新RecyclerView，UI高亮显示，或者取消
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.tv_title)
            TextView tvTitle;
            @Bind(R.id.lay_item)
            LinearLayout layItem;
            @Bind(R.id.tv_artist)
            TextView tvArtist;
            @Bind(R.id.iv_add)
            ImageView ivAdd;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * 名称列表
     */
    public class LocalNameListAdapter extends RecyclerView.Adapter<LocalNameListAdapter.ViewHolder> {
        /**
         * Album or artist names, copied in by setData; which kind depends on the activity's index.
         */
        private ArrayList<String> musicList = new ArrayList();     // 音乐列表
        private Context mContext;

        public LocalNameListAdapter(Context context) {
            mContext = context;
        }

        public void setData(ArrayList<String> musicList) {
            this.musicList.clear();
            this.musicList.addAll(musicList);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout depends on index: albums use item_local_namelist and artists use
            // item_local_artists_namelist. Both go through the same ViewHolder.
            ViewHolder holder = null;
            View layoutView;
            switch (index) {
                case 1:     // 专辑
                    layoutView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_local_namelist, parent, false);
                    holder = new ViewHolder(layoutView);
                    break;
                case 2:     // 表演者
                    layoutView = LayoutInflater.from(mContext)
                            .inflate(R.layout.item_local_artists_namelist, parent, false);
                    holder = new ViewHolder(layoutView);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            switch (index) {
                case 1:     // 专辑
                    // Album rows show cover art taken from the album's first track.
                    holder.mImg_track.setVisibility(View.VISIBLE);
                    // 获取同一个专辑的歌曲集合
                    ArrayList<MusicInfo> MusicList_gb2312Chart1 = TrackManager.getInstance().getAlbumTrack(musicList.get(position));
                    if (MusicList_gb2312Chart1 != null && MusicList_gb2312Chart1.size() != 0) {
                        long array_id = MusicList_gb2312Chart1.get(0).getId();
                        long album_id = MusicList_gb2312Chart1.get(0).getAlbumId();
                        Uri uri;
                        if (MusicList_gb2312Chart1.get(0).getId() >= 0) {
                            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
                        } else {
                            uri = Uri.parse("content://media/external/audio/media/" + array_id + "/albumart");
                        }
                        Glide.with(LocalAlbumActivity.this).load(uri).error(R.drawable.album_default)
                                .placeholder(R.drawable.album_default).into(holder.mImg_track);
                    } else {
                        // An album with no tracks falls back to MediaUtil's default bitmap instead
                        // of loading from a URI.
                        holder.mImg_track.setImageBitmap(MediaUtil.getDefaultBitmap(mContext));
                    }
                    // 设置Name标题
                    holder.tvTitle.setText(musicList.get(position));
                    break;
                case 2:     // 表演者
                    // Artist rows hide the image, which must still exist in the layout for the
                    // binder.
                    holder.mImg_track.setVisibility(View.GONE);
                    // 设置Name标题
                    holder.tvTitle.setText(musicList.get(position));
                    break;
                default:
                    break;
            }
            // 点击事件
            holder.layItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the playlist with the tapped album's or artist's tracks and hides
                    // the name list. Because the name list becomes GONE, the next back press
                    // restores it through isDirectFinish instead of finishing.
                    musicListPlayList.clear();
                    switch (index) {
                        case 1:     // 专辑
                            ArrayList<MusicInfo> MusicList_gb2312Chart1 = TrackManager.getInstance().getAlbumTrack(musicList.get(position));
                            musicListPlayList.addAll(MusicList_gb2312Chart1);
                            break;
                        case 2:     // 表演者
                            ArrayList<MusicInfo> MusicList_gb2312Chart2 = TrackManager.getInstance().getArtistTrack(musicList.get(position));
                            musicListPlayList.addAll(MusicList_gb2312Chart2);
                            break;
                        default:
                            break;
                    }
                    lvNamelist.setVisibility(View.GONE);
                    lvPlaylist.setVisibility(View.VISIBLE);
                    // setData copies musicListPlayList, so the adapter keeps its own snapshot of
                    // these tracks.
                    mLocalPlaylistAdapter.setData(musicListPlayList);
                    mLocalPlaylistAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.tv_title)
            TextView tvTitle;
            @Bind(R.id.lay_item)
            RelativeLayout layItem;
            @Bind(R.id.img_track)
            ImageView mImg_track;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
