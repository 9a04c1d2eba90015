/*
 * A fragment that shows paged album search results for a tag and opens an album's track screen
 * when a row is tapped. A call to refresh(tag) or creating the view runs loadData, which asks
 * TrackSearch for page one. TrackSearch reports back through a handler stamped with the current
 * search id, and that handler forwards to mHandler. A success message appends the albums to the
 * shared list and shows it. Pulling up at the end requests the next page through getMoreData. Each
 * reply, including a failure, ends with a delayed REFRESH_COMPLETED message that stops the pull
 * indicator.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.XmlyTrackActivity;
import com.quavidex.btsmartlittedream.adapter.CloudAlbumsSearchAdapter;
import com.quavidex.btsmartlittedream.bean.CloudAlbumsEntity;
import com.quavidex.btsmartlittedream.cloudhttp.TrackSearch;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudAlbumSearchFragment extends Fragment {
	private final static String TAG = "CloudAlbumFragment";
	private View mLoading, mLoadingHint;
	private PullToRefreshListView mListViewAlbums;
	private CloudAlbumsSearchAdapter mAlbumsAdapter;
	/**
	 * Backing list shared with the adapter. It is cleared when a new search starts and grows by
	 * one page per success message.
	 */
	private List<CloudAlbumsEntity> mCategoryAlbumsList=new ArrayList<CloudAlbumsEntity>();
 	private String mTagName;
	/**
	 * Incremented for each new search so that replies from an older search can be recognised and
	 * dropped.
	 */
	private int mSearchId=0;
 	/**
 	 * mCurAlbumPager and mAlbumNumTotal hold the page number and total count from the last success
 	 * message, and they decide whether another page may be fetched.
 	 */
 	private int  mCategoryId,mCurAlbumPager,mAlbumNumTotal;
	
 	private Activity activity;
	private final static int PAGER_NUM=10;
	
	/**
	 * Message code that stops the pull-to-refresh animation. It is always posted 100 ms after a
	 * reply.
	 */
	private final static int REFRESH_COMPLETED=0x64;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate...");
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		// Kept as the context for the adapter, TrackSearch, the intent and the toast.
		this.activity=activity;
		log("onAttach ... ");
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup fragmentContainer,
			Bundle savedInstanceState) {
		log("onCreateView ... mTagName:"+mTagName);
		View view = inflater.inflate(R.layout.fragment_cloud_album, fragmentContainer,false);
		mListViewAlbums=(PullToRefreshListView)(view.findViewById(R.id.listview_album));
		mLoading=view.findViewById(R.id.progressbar_loading);
		mLoadingHint=view.findViewById(R.id.tv_loadinghint);
		// The views must be found before initUI uses them, and the adapter must exist before
		// loadData fills its list.
		initVariable();
		initUI();
		loadData();
		return view;
	}
	
	private void initVariable(){
	}
	
	private void initUI(){
		mAlbumsAdapter=new CloudAlbumsSearchAdapter(activity,mCategoryAlbumsList);
		mListViewAlbums.setAdapter(mAlbumsAdapter);
		mListViewAlbums.setClickable(true);
		//点击事件
		mListViewAlbums.setOnItemClickListener(mItemClickListener);
		//上拉事件
		mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				log("onRefresh = mCurAlbumPager:"+mCurAlbumPager);
				int index=mCurAlbumPager+1;
				log("onRefresh = mCurAlbumPager:"+mCurAlbumPager+"  index:"+index);
				// A next page is fetched while index is at most total/10 + 1. For example, with a
				// total of 25, after page 2 the index is 3 and 30 <= 35 fetches; after page 3 the
				// index is 4 and 40 > 35 stops.
				if(index*PAGER_NUM<=mAlbumNumTotal+PAGER_NUM){
					getMoreData(index);
				}else{
					// No page is requested, but the indicator must still be released.
					mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,100);
				}

			}
			
		});
		// The loading views stay up until a success or failure message hides them.
		setLoadingShown(true);
	}
	

	
	AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2,	long arg3) {
			log("mItemClickListener  arg2:"+arg2+"  arg3:"+arg3);
			// The row id supplied by the adapter view, not the position, is used as the index into
			// mCategoryAlbumsList.
			goToStartTrackActivity((int)arg3);
		}
	};
	
	/**
	 * mSearchId is not bumped here, so this page is appended to the current search's results.
	 */
	private void getMoreData(int pager){
		TrackSearch trackSearch=new TrackSearch(activity, newSearchHandler());
		try {
			trackSearch.getAlbumSearch(mTagName, pager, PAGER_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
 	private void loadData() {
 		// Without a tag nothing is requested and the loading views remain shown.
 		if(mTagName==null || mTagName.isEmpty()){
 			return;
 		}else{
 			mCategoryAlbumsList.clear();
 			// Bumping the id before building the handler makes every earlier handler stale.
 			mSearchId++;
 			TrackSearch trackSearch=new TrackSearch(activity, newSearchHandler());
			try {
				log("loadData() ");
				trackSearch.getAlbumSearch(mTagName, 1, PAGER_NUM);
			} catch (JSONException e) {
				e.printStackTrace();
			}
 		}
	}

	private Handler newSearchHandler(){
		// The id is captured at creation, so the handler keeps the search it was made for.
		final int searchId=mSearchId;
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Replies from a superseded search are discarded instead of being mixed into the
				// new list.
				if(searchId==mSearchId){
					mHandler.dispatchMessage(msg);
				}
			}
		};
	}

 	/**
	 * 从网络接口上获取数据之后，更新界面
	 */
	private void updateUI() {
		setLoadingShown(false);
		mAlbumsAdapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * 进入曲目界面：XmlyTrackActivity
	 * 
	 * @param position 专辑在列表中的位置
	 */
	private void goToStartTrackActivity(int position) {
		log("goToStartTrackActivity");
		log("albumId:" + mCategoryAlbumsList.get(position).getId() );
		log("albumName:" + mCategoryAlbumsList.get(position).getTitle());
		Intent intent = new Intent();
		intent.setClass(activity, XmlyTrackActivity.class);
		intent.putExtra("count", mCategoryAlbumsList.get(position).getTracks_count());
		intent.putExtra("track_id", mCategoryAlbumsList.get(position).getId());
		intent.putExtra("title", mCategoryAlbumsList.get(position).getTitle());
		intent.putExtra("url", mCategoryAlbumsList.get(position).getCover_url_large());
		startActivity(intent);
	}
	
	public void setLoadingShown(boolean shown){
		if(shown){
			mListViewAlbums.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoadingHint.setVisibility(View.VISIBLE);
		}else{
			mListViewAlbums.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLoadingHint.setVisibility(View.GONE);
		}
	}
	
	private void showNetworkErrorToast() {
        Toast.makeText(activity, activity.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
	 Handler mHandler=new Handler(){

 		@Override
 		public void handleMessage(Message msg) {
 			switch(msg.what){
 			// MSG_GET_CATEGORY_ALBUM_SUCC
 			case 20050:
 				log("MSG_GET_CATEGORY_ALBUM_SUCC");
 				Bundle data=msg.getData();
 				// The bundle keys "pager", "count" and "album" carry the page number, the total
 				// count and that page's albums.
 				mCurAlbumPager=data.getInt("pager");
 				mAlbumNumTotal=data.getInt("count");
 				final ArrayList<CloudAlbumsEntity> albumsList=(ArrayList<CloudAlbumsEntity>)data.getSerializable("album");
 				log("albumsList:"+albumsList.size());
 				 mCategoryAlbumsList.addAll(albumsList);
				mAlbumsAdapter.refresh(albumsList);
				if(mCategoryAlbumsList!=null){
					log("mHandler..mCurAlbumPager:"+mCurAlbumPager+" mAlbumNumTotal:"+mAlbumNumTotal );
	    			log("mHandler..mCategoryId:"+mCategoryId +" mTagName:"+mTagName );
	    			log("mHandler mCategoryAlbumsList sizeof:"+mCategoryAlbumsList.size());
				}
				
				updateUI();
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,100);
 				break;
 			// MSG_GET_CATEGORY_ALBUM_FAIL
 			case 20051:
 				log("MSG_GET_CATEGORY_ALBUM_FAIL");
 				// On failure the list is revealed with whatever it already holds, and an error
 				// toast is shown.
 				setLoadingShown(false);
 				showNetworkErrorToast();
 				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED,100);
 				break;
 			case REFRESH_COMPLETED:
 				mListViewAlbums.onRefreshComplete();
 				break;
 			}
 			super.handleMessage(msg);
 		}
 		
 	};
	
 	public void refresh(String tag){
 		log("refresh tag  :"+ tag);
 		mTagName=tag;
 	 
 		// Before onCreateView the adapter is null, so only the tag is stored and onCreateView
 		// performs the load.
 		if(mAlbumsAdapter!=null){
 			loadData();
 			mAlbumsAdapter.cleanList();
 		}
 	}
	private void log(String msg){
		// Every log line is written at error level with a fixed prefix.
		Log.e(TAG,"rao--"+msg);
	}
	
	
}
