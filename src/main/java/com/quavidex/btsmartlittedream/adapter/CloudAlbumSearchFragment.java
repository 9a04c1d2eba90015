/*
 * Hosts the cloud search screen. onAttach keeps the host activity, refresh stores a tag name, and
 * onCreateView inflates the search layout and returns it. setLoadingShown switches between the
 * album list and the loading views, and the item click listener passes the clicked row id on to
 * goToStartTrackActivity.
 */
package com.quavidex.btsmartlittedream.adapter;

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

import com.quavidex.btsmartlittedream.R;

public class CloudAlbumSearchFragment extends Fragment {

	private final static String TAG = "CloudAlbumSearchFragment";
	// ----------------------View Items--------------------------
	private ListView mListViewAlbums;
	private View mLoading;
	private View mLoadingHint;

	private static final int PAGER_NUM = 20;
	// ----------------------UI Arguments--------------------------
	private String mTagName = null;
	// ------------------Internal Arguments-------------------------
	private Activity activity;

	/**
	 * Only stores the tag. It does not reload or redraw anything; onCreateView logs the stored
	 * value the next time the view is built.
	 */
	public void refresh(String tagName) {
		log("refresh tag  :" + tagName);
		mTagName = tagName;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		log("onAttach ... ");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log("onCreateView ... mTagName:" + mTagName);
		View view = inflater
				.inflate(R.layout.fragment_cloud_search, container, false);

		return view;
	}

	private void loadData() {

		if (mTagName != null && !mTagName.isEmpty()) {
			return;
		}
	}

	private void updateUI() {
		setLoadingShown(false);
	}

	private void initVariable() {
	}

	private void initUI() {
	}

	/**
	 * Passes the row id, narrowed from long to int, to goToStartTrackActivity.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			log("mItemClickListener  arg2:" + position + "  arg3:" + id);
			goToStartTrackActivity((int) id);
		}
	};

	private void goToStartTrackActivity(int progress) {

		log("goToStartTrackActivity");

		Intent intent = new Intent();
		startActivity(intent);
	}

	/**
	 * The list and the two loading views are always toggled opposite each other: showing the
	 * loader hides the list, and hiding the loader shows the list.
	 */
	public void setLoadingShown(boolean shown) {

		if (shown) {
			mListViewAlbums.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoadingHint.setVisibility(View.VISIBLE);
		} else {
			mListViewAlbums.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLoadingHint.setVisibility(View.GONE);
		}
	}

	private void log(String msg) {

		Log.e(TAG, msg);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			msg.getData();
			int what = msg.what;

			super.handleMessage(msg);
		}
	};

	private void showNetworkErrorToast() {
	}
}
