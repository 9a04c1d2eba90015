/*
 * Shows one album's tracks as a paged list that grows when the user pulls up from the bottom, and
 * plays them through MediaManager. onCreate reads the album extras, registers a GUI-update
 * receiver, builds the views and asks TrackAlbums for page 1. Results come back as messages to
 * mHandler, which appends them to mTracksList; updateUI then turns that list into mMusicList for
 * the adapter and for playback. Every load shows a progress dialog and also queues
 * MSG_CLOSE_DIALOG, so the dialog closes after 10 s even if no reply ever arrives.
 */
package com.quavidex.btsmartlittedream.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.pal.business.ALinkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.CloudTracksAdapter;
import com.quavidex.btsmartlittedream.adapter.TrackSelectTagAdapter;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.CloudTrackEntity;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.cloudhttp.TrackAlbums;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;
import com.gridscrollview.library.GridScrollView;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 专辑详情列表
 */

public class XmlyTrackActivity extends BaseActivity{

	private static final String TAG = "CloudTrackActivity";
	private CloudTracksAdapter mTracksAdapter = null;
	private ArrayList<CloudTrackEntity> mTracksList = new ArrayList<CloudTrackEntity>();
	
	private PullToRefreshListView mLvTracks;
	private ImageView imgBack;
	private ImageView imgCover;
	private ImageView imgRight;
	private RelativeLayout layRight;
	private LinearLayout mLayoutPlayAll;
	private TextView tvTitle;
	private TextView tvTrackNum;
	private TextView tvSelectNum;
	private ScrollView mLayoutTrackSelect;
	private GridScrollView mGridViewSelectTag;
	private TrackSelectTagAdapter mSelectTagAdapter;
	
	/**
	 * Page number last reported by the loader; the next pull-up asks for this plus one.
	 */
	private int mPageNumCur;
	/**
	 * Zero-based index of the page tag chosen in the grid; the request for it uses index + 1.
	 */
	private int mPageSelect;
	/**
	 * Starts from the "count" extra and is overwritten by each successful page reply.
	 */
	private int mTrackNumTotal;
	private String mAlbumName;
	private String mAlbumUrl;
	private int mAlbumId;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Page size for every request except the first, which asks for fewer when the album is
	 * smaller.
	 */
	private static final int PAGER_NUM = 20;
	/**
	 * Timeout in milliseconds after which MSG_CLOSE_DIALOG closes a loading dialog that no reply
	 * has closed.
	 */
	private static final int TIME_DELAY = 10 * 1000;
	
	private static final int REFRESH_COMPLETED = 1001;
	private static final int MSG_CLOSE_DIALOG = 10000;
	
	/**
	 * True while the page-picker panel is shown; the select label toggles it, and picking a page
	 * clears it.
	 */
	private boolean isNumSelect = false;

	/**
	 * Rebuilt from mTracksList by getMusicData; both the adapter and MediaManager are given this
	 * list.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private CSmartReceiver mReceiver;
	@Override
	protected boolean showPlayer() {
		return true;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_cloud_track;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		mTrackNumTotal = intent.getIntExtra("count", 0);
		mAlbumId = intent.getIntExtra("track_id", 0);
		mAlbumName = intent.getStringExtra("title");
		mAlbumUrl =  intent.getStringExtra("url");
		log("onCreate mAlbumId:" + mAlbumId + "   mAlbumName:" + mAlbumName);
		regReceiver();
		initUI();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clearing the pending timeout and nulling mHandler and mContext lets late callbacks see
		// mContext == null and return without touching views.
		mHandler.removeMessages(MSG_CLOSE_DIALOG);
		mHandler = null;
		mContext = null;
	}
	
	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(mAlbumName);
		layRight = (RelativeLayout) findViewById(R.id.lay_right);
		imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setImageResource(R.drawable.ic_search_white);
		imgBack = (ImageView) findViewById(R.id.img_left);
		imgBack.setImageResource(R.drawable.icon_back);
		mLayoutPlayAll = (LinearLayout) findViewById(R.id.layout_playall);

		imgCover = (ImageView) findViewById(R.id.img_cover);
		// With no cover URL the image view keeps whatever the layout gives it.
		if(mAlbumUrl != null){
			Glide.with(XmlyTrackActivity.this).load(mAlbumUrl).error(R.drawable.album_default)
					.placeholder(R.drawable.album_default).diskCacheStrategy(DiskCacheStrategy.ALL)
					.override(AppUtil.Dp2Px(80*1.2f), AppUtil.Dp2Px(80*1.2f)).into(imgCover);
		}
		tvTrackNum = (TextView) findViewById(R.id.tv_trackcount);
		tvTrackNum.setText(getString(R.string.cloud_track_total_count, mTrackNumTotal));

		tvSelectNum = (TextView) findViewById(R.id.tv_select);
		mLayoutTrackSelect = (ScrollView) findViewById(R.id.layout_track_select);
		mGridViewSelectTag = (GridScrollView) findViewById(R.id.gview_tag);
		// The tag adapter is sized from the extra's count, before any reply has updated
		// mTrackNumTotal.
		mSelectTagAdapter = new TrackSelectTagAdapter(mContext, XmlyTrackActivity.this, mTrackNumTotal);
		mGridViewSelectTag.setAdapter(mSelectTagAdapter);

		mLvTracks = (PullToRefreshListView) findViewById(R.id.list_track);
		ListView listView = mLvTracks.getRefreshableView();
		// The adapter receives mHandler, so it can post messages back to this activity, such as
		// the 10001 data-changed message.
		mTracksAdapter = new CloudTracksAdapter(mContext, mTracksList, findViewById(R.id.layout_track), mHandler, listView);
		mTracksAdapter.setAlbumId(mAlbumId);
		mLvTracks.setAdapter(mTracksAdapter);
		mLvTracks.setClickable(true);
		mLvTracks.setOnItemClickListener(mItemClickListener);
		// Only pulling past the end of the list fires onRefresh, so a refresh here means loading
		// the next page.
		mLvTracks.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLvTracks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurAlbumPager:" + mPageNumCur);
				int index = mPageNumCur + 1;
				log("onRefresh = mCurAlbumPager:" + mPageNumCur +"  index:" + index);
				// Stops once the next page would start beyond the total. With 45 tracks: after
				// page 2, index 3 gives 60 > 65, false, so page 3 loads; after page 3, index 4
				// gives 80 > 65, so only the pull spinner is closed.
				if(PAGER_NUM * index > mTrackNumTotal + PAGER_NUM){
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				}else{
					getMoreData(index);
				}
			}
		});
		mLvTracks.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView viewg, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// A touch-driven scroll asks the adapter to reset its state.
					mTracksAdapter.reset();
					break;
				default:
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});
		mLvTracks.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {	
			}		
			
		});
		setClickListener();
	}
	
	private void setClickListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		layRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XmlyTrackActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		mLayoutPlayAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while the application reports an animation running.
				if(CSmartApplication.getInstance().isAnimation()) return;
				sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
				// Stops the other audio sources first, so the album list becomes the only thing
				// MediaManager plays.
				TulingsMusic.getInstatnce().setIsTuringMusicIndex(0);
				OnlineMediaManager.getInstance().stopMusic();
				ALinkManager.getInstance().releaseTTS(true);
				ALinkManager.getInstance().destroyMusic();
				CSmartApplication.getInstance().setCloudMusic(true,false);
				// When no tracks have loaded, the other sources are stopped but nothing new
				// starts.
				if (mMusicList != null && mMusicList.size() != 0) {
					MusicInfo musicInfo = mMusicList.get(0);
					String mCurMusicUrl = MediaManager.getInstance().getCurMusicUrl();
					MediaManager.getInstance().setMusicList(mMusicList);
					String pUrl = musicInfo.getUrl();
					MediaManager.getInstance().setMusicIndex(0);
					// If the first track is already the current URL, the tap toggles pause and
					// resume instead of restarting it.
					if (pUrl != null && pUrl.equals(mCurMusicUrl)) {
						if (MediaManager.getInstance().isPlaying())
							MediaManager.getInstance().pauseMusic();
						else
							MediaManager.getInstance().startMusic();
					} else {
						showLoadDataToast();
						MediaManager.getInstance().playMusic();
					}
				}
			}
		});
		tvSelectNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds the music list before the panel opens, so the rows match the tracks
				// loaded so far.
				updateUI();
				if (!isNumSelect) {
					// Highlights the page chosen last, so the user sees which page is showing.
					mSelectTagAdapter.setSelectedPosition(mPageSelect);
					mSelectTagAdapter.notifyDataSetChanged();
					mLayoutTrackSelect.setVisibility(View.VISIBLE);
					tvSelectNum.setTextColor(getResources().getColor(R.color.color_pink));
					isNumSelect = true;
				} else {
					mLayoutTrackSelect.setVisibility(View.GONE);
					tvSelectNum.setTextColor(getResources().getColor(R.color.text_deep_black));
					isNumSelect = false;
				}
			}
		});
		
		mGridViewSelectTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
				// The row id, not the position, becomes the page index.
				mPageSelect = (int) id;
				// Clearing first makes the chosen page replace the list instead of being appended
				// after the pages already loaded.
				mTracksList.clear();
				getMoreData(mPageSelect + 1);
				mLayoutTrackSelect.setVisibility(View.GONE);
				tvSelectNum.setTextColor(getResources().getColor(R.color.text_deep_black));
				isNumSelect = false;
			}
			
		});
	}

	private void loadData() {
		showDialog();
		mTracksList.clear();
		// The first request asks for min(total, PAGER_NUM) tracks; an album of 7 asks for 7, and
		// one of 45 asks for 20.
		int size = (mTrackNumTotal > PAGER_NUM) ? PAGER_NUM : mTrackNumTotal;
		try {
			// The reply comes back asynchronously as a message to mHandler; the dialog stays up
			// until then or until the timeout.
			TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId, 1, size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void getMoreData(int index){
		try {
			showDialog();
			TrackAlbums.getInstance(mContext, mHandler).getTracksbyAlbumId(mAlbumId, index, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy mContext is null, so late replies are dropped here.
			if(mContext == null) return;
			switch (msg.what) {
			case 20060: // track page loaded
				log("MSG_GET_CATEGORY_TRACK_SUCC");
				Bundle bundle = msg.getData();
				// The page number and total from the reply drive the next onRefresh bound check.
				mPageNumCur = bundle.getInt("pager");
				mTrackNumTotal = bundle.getInt("count");
				ArrayList<CloudTrackEntity> tracks = (ArrayList<CloudTrackEntity>) bundle.getSerializable("track");
				mTracksList.addAll(tracks);
				if (mTracksList != null) {
					log("mTracksList sizeof:" + mTracksList.size());
				}
				// The list is redrawn 1 s after the data arrives; the Runnable checks mContext
				// again because the activity may close during the delay.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mContext != null){
							dismissDialog();
							// The reply arrived, so the pending 10 s timeout is no longer needed.
							mHandler.removeMessages(MSG_CLOSE_DIALOG);
							updateUI();
							// Closes the pull-to-refresh spinner 100 ms later rather than inside
							// this callback.
							mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
						}
					}
				}, 1 * 1000);
				break;
			case 20061: // track page failed
				log("MSG_GET_CATEGORY_TRACK_FAIL");
				dismissDialog();
				mHandler.removeMessages(MSG_CLOSE_DIALOG);
				showNetworkErrorToast();
				// A failed page still closes the spinner; the tracks already loaded stay as they
				// are.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
				break;
			case 20062: // track update
				log("MSG_TRACK_UPDATE");
				break;
			case REFRESH_COMPLETED:
				mLvTracks.onRefreshComplete();
				break;
			case MSG_CLOSE_DIALOG:
				log("MSG_CLOSE_DIALOG");
				dismissDialog();
				break;
			case 10001: // track data changed
				// Sent by the adapter when its rows must be redrawn.
				mTracksAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void updateUI() {
		// The adapter holds mMusicList itself, so it must be rebuilt before the adapter is
		// notified.
		getMusicData();
		mTracksAdapter.setTrackDate(mMusicList);
		// runOnUiThread lets the redraw work even when updateUI is reached from off the main
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTracksAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 得到每首歌的相关信息
	 */
	private void getMusicData() {
		log("getMusicData mTracksList size:" + mTracksList.size());
		// The list is rebuilt in full each time, keeping one entry per loaded track in the same
		// order.
		mMusicList.clear();
		for (int i = 0; i < mTracksList.size(); i++) {
			CloudTrackEntity track = mTracksList.get(i);

			String url = track.getPlay_url_64();
			String name = track.getTitle();
			String artist = track.getNickname();
			String album = "" + mAlbumId;
			// Duration is scaled by 1000 and truncated to int; a track of 180.5 becomes 180500.
			int duration = (int) (track.getDuration() * 1000);
			String albumurl = mAlbumUrl;
			String albumsuff = track.getCover_url_large();
			// Every entry uses the album cover URL passed in, not the track's own cover.
			MusicInfo bean = new MusicInfo(-1, mAlbumId, name, url, duration, null, artist, albumurl, null);
			mMusicList.add(bean);
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row id indexes mMusicList, so the adapter's ids must line up with mMusicList
			// order.
			int index = (int) id;
			if(CSmartApplication.getInstance().isAnimation()) return;
			// A track without a play URL only shows a toast and leaves the current playback alone.
			if (TextUtils.isEmpty(mMusicList.get(index).getUrl())) {
				ToastUI.showShort(R.string.no_music_url);
				return;
			}
			TulingsMusic.getInstatnce().setIsTuringMusicIndex(0);
			OnlineMediaManager.getInstance().stopMusic();
			// Stops the Alink player before the list is handed to MediaManager, as the play-all
			// button does.
			AlinkUtils.destroyMusic(true);
			CSmartApplication.getInstance().setCloudMusic(true,false);
			MusicInfo musicInfo = mMusicList.get(index);
			String mCurMusicUrl = MediaManager.getInstance().getCurMusicUrl();
			MediaManager.getInstance().setMusicList(mMusicList);
			String pUrl = musicInfo.getUrl();
			MediaManager.getInstance().setMusicIndex(index);
			// Tapping the track that is already loaded toggles pause and resume; any other track
			// starts from the beginning.
			if (pUrl.equals(mCurMusicUrl)) {
				if (MediaManager.getInstance().isPlaying())
				{
					MediaManager.getInstance().pauseMusic();
				}else
				{
					MediaManager.getInstance().startMusic();
				}
			} else {
				showLoadDataToast();
				MediaManager.getInstance().playMusic();
			}
			// The player screen is opened after playback is set up, unlike play-all, which opens
			// it first.
			sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
		}
	};
	
	private void regReceiver(){
		mReceiver = new CSmartReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_UPDATE_GUI);
		// Registered in onCreate and unregistered in onDestroy, so each broadcast only redraws the
		// rows.
		registerReceiver(mReceiver, filter);
	}
	
	class CSmartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.ACTION_UPDATE_GUI)) {
				mTracksAdapter.notifyDataSetChanged();
			}
		}
	}
	private void showDialog(){
		mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString( R.string.cloud_data_loading), true);
		// Every dialog queues its own timeout; a successful or failed reply removes it.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
	}
	
	private void showLoadDataToast() {
		Toast.makeText(mContext, 
				mContext.getResources().getString(R.string.cloud_data_loading), Toast.LENGTH_LONG).show();
	}
	
	private void showNetworkErrorToast() {
		Toast.makeText(mContext, 
				mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
	
	private void dismissDialog() {
		// Also skips when the context is gone, so a dialog is not dismissed after onDestroy.
		if (mProgressDialog != null && mContext != null) {
			mProgressDialog.dismiss();
			// Nulling it makes a later timeout or second reply a no-op.
			mProgressDialog = null;
		}
	}
	
	private void log(String msg) {
		// All tracing goes out at error level under one fixed tag.
		Log.e(TAG, msg);
	}
}
