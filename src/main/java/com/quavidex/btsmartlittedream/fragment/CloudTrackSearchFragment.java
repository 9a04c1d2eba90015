/*
 * Searches tracks by keyword through TrackSearch, shows the results page by page in a pull-up
 * list, and plays a tapped track through MediaManager. refresh or onCreateView stores or uses
 * mTagName and calls loadData, which clears the gathered tracks, bumps mSearchId and asks for page
 * 1. Every reply goes through a per-request handler from newSearchHandler, which forwards it to
 * mHandler only if no newer loadData has run since. On success the page is appended to mTracksList
 * and the adapter, mMusicList is rebuilt from all pages, and a later pull from the list end
 * requests the next page.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.CloudTracksSearchAdapter;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.bean.TrackEntity;
import com.quavidex.btsmartlittedream.cloudhttp.TrackSearch;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 搜索 单曲
 */
public class CloudTrackSearchFragment extends Fragment {

    private static final String TAG = "CloudTrackSearchFragment";

    //刷新完成
    private static final int REFRESH_COMPLETED = 100;
    /**
     * Sent by showDialog after TIME_DELAY so that the progress dialog closes on its own even if
     * nothing else dismisses it.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    /**
     * In milliseconds: 30 * 1000 = 30000, so the dialog closes after 30 seconds.
     */
    private static final int TIME_DELAY = 30 * 1000;
    /**
     * Page size sent with every getTrackSearch call; it is also the slack allowed in the
     * page-limit test in onRefresh.
     */
    private static final int PAGER_NUM = 20; //请求数量
    private static final int TIME_LOAD_DATA_DELAY = 1000;


    /**
     * Holds the layout_album child of the inflated layout, not the root view that onCreateView
     * returns.
     */
    private View view;

    private PullToRefreshListView mListViewTracks;
    private CloudTracksSearchAdapter mTracksAdapter;

    private PlaylistReceiver receiver;
    /**
     * Spinner and hint text that setLoadingShown swaps in place of the list.
     */
    private View mLoading, mLoadingHint;

    /**
     * Set by showDialog and cleared by dismissDialog, so null means no dialog is open.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Every track received since the last loadData, in arrival order across pages; only loadData
     * clears it, and getMusicData builds mMusicList from it.
     */
    private ArrayList<TrackEntity> mTracksList = new ArrayList<>();
    /**
     * Page number of the last successful reply, read from the "pager" bundle key; onRefresh asks
     * for this page plus one.
     */
    private int mCurTrackPager;
    /**
     * Total track count reported with each success under the "count" key.
     */
    private int mTrackNumTotal;
    private int mIndex = 0;
    private ArrayList<TrackEntity> mTracksSongList = new ArrayList<>();
    /**
     * Playable entries rebuilt from mTracksList after each success, in the same order, so an index
     * picks the same track in both; the click listener hands this list to MediaManager.
     */
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    private boolean isMore=false;
    /**
     * Counter bumped by each loadData; handlers made by newSearchHandler capture its value and
     * drop replies once it has moved on.
     */
    private int mSearchId = 0;

    /**
     * Current keyword; when it is null or empty, loadData and getMoreData return without sending a
     * request.
     */
    private String mTagName;

    /**
     * Host activity saved in onAttach; it is the context for TrackSearch, the adapter, toasts and
     * the dialog.
     */
    private Activity activity;

    /**
     * 关键词刷新
     *
     * @param keyWords
     */
    public void refresh(String keyWords) {
        log("refresh tag  :" + keyWords);
        mTagName = keyWords;
        // Before onCreateView the adapter is null, so only the keyword is stored and
        // onCreateView's loadData searches with it later. The adapter is emptied after the request
        // is sent; a reply that comes as a queued Handler message is handled after cleanList, so
        // it fills the emptied list.
        if (mTracksAdapter != null) {
            loadData();
            mTracksAdapter.cleanList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView ... mTagName:" + mTagName);
        // This local shadows the view field; the field is set separately below.
        View view = inflater.inflate(R.layout.fragment_cloud_search, container, false);
        mListViewTracks = (PullToRefreshListView) view.findViewById(R.id.listview_album);
        mLoading = view.findViewById(R.id.progressbar_loading);
        mLoadingHint = view.findViewById(R.id.tv_loadinghint);


        this.view = view.findViewById(R.id.layout_album);

        // initUI must run first: it creates mTracksAdapter, which success replies write to, and
        // leaves the list visible before loadData may switch to the loading view.
        initUI(view);
        loadData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    private void initUI(View view) {
        // The adapter gets mHandler, so it can post messages that this fragment's handler
        // processes.
        mTracksAdapter = new CloudTracksSearchAdapter(activity, mHandler);

        mListViewTracks.setAdapter(mTracksAdapter);
        mListViewTracks.setClickable(true);
        mListViewTracks.setOnItemClickListener(mItemClickListener);
        mListViewTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time the user starts a touch scroll, the adapter's reset is called.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mTracksAdapter.reset();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //上拉
        mListViewTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //listview与刷新监听
        mListViewTracks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurAlbumPager:" + mCurTrackPager);
                int index = mCurTrackPager + 1;
                log("onRefresh = mCurAlbumPager:" + mCurTrackPager + "  index:" + index);
                // Example with a total of 45: after page 2, index 3 gives 60 <= 65, so page 3 is
                // fetched; after page 3, index 4 gives 80 > 65, so only the spinner closes. A
                // total of 40 still allows index 3, since 60 <= 60.
                if ((index * PAGER_NUM) <= mTrackNumTotal + PAGER_NUM) {
                    getMoreData(index);
                } else {
                    // Nothing more to fetch; REFRESH_COMPLETED after 100 ms ends the pull
                    // indicator.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }
            }
        });

        //隐藏 正在加载
        setLoadingShown(false);
    }

    /**
     * Requests one more page under the current mSearchId; unlike loadData, it neither clears the
     * lists nor shows the loading view, so the result is appended.
     */
    private void getMoreData(int index) {
        if (mTagName == null || mTagName.isEmpty()) {
            return;
        }
        TrackSearch trackSearch = new TrackSearch(activity, newSearchHandler());
        try {
            trackSearch.getTrackSearch(mTagName, index, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new search: shows the loading view, drops gathered tracks, and invalidates replies
     * still pending from earlier requests before asking for page 1.
     */
    private void loadData() {

        if (mTagName == null || mTagName.isEmpty()) {
            return;
        }
        setLoadingShown(true);
        mTracksList.clear();
        // Must come before newSearchHandler, so the new handler captures the new id.
        mSearchId++;
        TrackSearch trackSearch = new TrackSearch(activity, newSearchHandler());
        try {
            log("tracks loadDate");
            trackSearch.getTrackSearch(mTagName, 1, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: a search for "a" runs with id 1, then one for "b" with id 2; a late reply for "a"
     * carries searchId 1 != 2 and is dropped. Accepted messages go to mHandler synchronously
     * through dispatchMessage.
     */
    private Handler newSearchHandler() {
        final int searchId = mSearchId;
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (searchId == mSearchId) {
                    mHandler.dispatchMessage(msg);
                }
            }
        };
    }

    /**
     * Central handler for search results, adapter redraws, ending the pull indicator and closing
     * the dialog; all of them run on the thread that created this fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {


                // MSG_GET_CATEGORY_TRACK_SUCC
                case 20060:
                    log("MSG_GET_CATEGORY_TRACK_SUCC");
                    // Success: the page number and total feed the next onRefresh test, and only
                    // the new page is passed to the adapter, while mTracksList keeps all pages.
                    mCurTrackPager = bundle.getInt("pager");
                    mTrackNumTotal = bundle.getInt("count");
                    // Unchecked cast of the serialized list stored under the "track" key.
                    ArrayList<TrackEntity> tracks = (ArrayList<TrackEntity>) bundle.getSerializable("track");
                    mTracksList.addAll(tracks);
                    mTracksAdapter.refresh(tracks);
                    if (mTracksList != null) {
                        log("mHandler..mCurTrackPager:" + mCurTrackPager + " mTrackNumTotal:" + mTrackNumTotal);
                        log("mHandler mTracksList sizeof:" + mTracksList.size());
                    }
                    // Rebuilds mMusicList from all gathered tracks, so clicks can reach every page
                    // shown.
                    updateUI();
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;
                // 刷新列表
                case 10001:
                    mTracksAdapter.notifyDataSetChanged();
                    break;

                // MSG_GET_CATEGORY_TRACK_FAIL
                case 20061:
                    log("MSG_GET_CATEGORY_TRACK_FAIL");
                    setLoadingShown(false);
                    // A failed request hides the loading view and closes an open pull spinner.
                    showNetworkErrorToast();
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;

                case REFRESH_COMPLETED:
                    // Ends the pull-to-refresh indicator started by a pull from the list end.
                    mListViewTracks.onRefreshComplete();
                    break;
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;
            }
            // Handler's default handleMessage does nothing.
            super.handleMessage(msg);
        }
    };


    //更新ui
    private void updateUI() {
        setLoadingShown(false);
        getMusicData();
        mTracksAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds mMusicList from scratch from every entry in mTracksList, keeping index order
     * aligned with it.
     */
    private void getMusicData() {
        log("getMusicData mTracksSongList size:" + mTracksSongList.size());
        mMusicList.clear();
        for (int i = 0; i < mTracksList.size(); i++) {
            TrackEntity trackEntity = mTracksList.get(i);
            String music_url = trackEntity.getPlay_url_64();
            String music_title = trackEntity.getTitle();
            String music_artist = trackEntity.getNickname(); //歌手昵称

            // Long.parseLong throws NumberFormatException if the album id is not numeric.
            long music_album_id = Long.parseLong(trackEntity.getAlbum_id());
            // Scaled by 1000 for MusicInfo, so 215 becomes 215000.
            int music_duration = (int) (trackEntity.getDuration() * 1000);
            String music_cover_url = trackEntity.getCover_url_large();
            // Id is -1, album is null, and the uploader's nickname is stored as the artist.
            MusicInfo info = new MusicInfo(-1 /*id*/, music_album_id, music_title, music_url, music_duration, null, music_artist,"", null);
            mMusicList.add(info);
        }

    }

    private void getSongListenFileBySongId(int index) {

    }


    /**
     * Shows a modal, indeterminate progress dialog and schedules MSG_CLOSE_DIALOG so it closes
     * after TIME_DELAY.
     */
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(activity,
                "", getResources().getString(R.string.cloud_data_loading), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    private void dismissDialog() {
        // The null check lets a second dismiss pass harmlessly, for example a timed close after a
        // manual one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows either the list or the spinner with its hint, never both; it needs the views that
     * onCreateView finds.
     */
    public void setLoadingShown(boolean isShow) {
        if (isShow) {
            mListViewTracks.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoadingHint.setVisibility(View.VISIBLE);
        } else {
            mListViewTracks.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoadingHint.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the host window's alpha, a value from 0.0 to 1.0.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity
                .getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }


    private void showNetworkErrorToast() {
        Toast.makeText(activity,
                activity.getResources().getString(R.string.network_error),
                Toast.LENGTH_LONG)
                .show();
    }

    private void showLoadDataToast() {
        Toast.makeText(activity,
                activity.getResources().getString(R.string.cloud_data_loading),
                Toast.LENGTH_LONG)
                .show();
    }

    private void log(String msg) {
        // Logs at error level under TAG with a fixed prefix.
        Log.e(TAG, "rao" + msg);
    }

    /**
     * 是歌曲时，item的监听事件
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index into mMusicList comes from the item id the adapter supplies, not from
            // position.
            int pos = (int) id;
            // Clicks are ignored while the application reports an animation in progress.
            if (CSmartApplication.getInstance().isAnimation()) {
                return;
            }

            // A track with no play URL gets a toast and leaves playback untouched.
            if (TextUtils.isEmpty(mMusicList.get(pos).getUrl())) {
                ToastUI.showShort(R.string.no_music_url);
                return;
            }
            AlinkUtils.destroyMusic(true);

            CSmartApplication.getInstance().setCloudMusic(true, false);
            MusicInfo musicInfo = mMusicList.get(pos);
            // Read before setMusicList and setMusicIndex, so it names the track that was current
            // before this click.
            String curMusicPath = MediaManager.getInstance().getCurMusicUrl();
            MediaManager.getInstance().setMusicList(mMusicList);
            String newMusicPath = musicInfo.getUrl();
            MediaManager.getInstance().setMusicIndex(pos);
            // Tapping the current track toggles pause and resume; any other URL starts the new
            // index. newMusicPath is non-empty here, so a null current URL simply counts as
            // different.
            if (newMusicPath.equals(curMusicPath)) {
                if (MediaManager.getInstance().isPlaying()) {
                    MediaManager.getInstance().pauseMusic();

                } else {
                    MediaManager.getInstance().startMusic();
                }
            } else {
                showLoadDataToast();

                MediaManager.getInstance().playMusic();
            }

            // Sent in every playback branch, after the play, pause or resume call.
            getActivity().sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
        }

    };


    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

}
