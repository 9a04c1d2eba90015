/*
 * ListView adapter for album search results that keeps adding to one list: refresh appends a batch
 * to the end, cleanList empties the list, and getView fills each row from it. Row views are reused
 * through a holder kept as the view's tag. Unlike CloudAlbumsAdapter, rows have no intro line, and
 * the play count uses a search-specific format string.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.CloudAlbumsEntity;
import com.quavidex.btsmartlittedream.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudAlbumsSearchAdapter extends BaseAdapter {

	/**
	 * The tag matches CloudAlbumsAdapter, so log messages from both adapters appear under one
	 * name.
	 */
	private final static String TAG = "CloudAlbumsAdapter";
	// ---------------------Adapter Arguments---------------------
	private List<CloudAlbumsEntity> mAlbumsList = new ArrayList<CloudAlbumsEntity>();
	LayoutInflater inflater = null;
	// ---------------------Internal Arguments---------------------
	Activity activity;

	static class ViewHolder {
		ImageView imgAlbum;
		TextView tvTitle;
		TextView tvTrackCount;
		TextView tvPlayCount;
		ImageView imgMore;
	}

	/**
	 * The internal list starts empty and fills only through refresh, so the size logged here is 0.
	 */
	public CloudAlbumsSearchAdapter(Activity activity, List<CloudAlbumsEntity> albumsList) {
		this.activity = activity;

		log("mAlbumsList sizeof  :" + mAlbumsList.size());
	}

	/**
	 * Adds the batch after the existing rows: 20 and then 15 gives 35. A null batch throws at the
	 * size log.
	 */
	public void refresh(List<CloudAlbumsEntity> albumsList) {

		log("refresh sizeof  :" + albumsList.size());

		if (mAlbumsList != null) {
			mAlbumsList.addAll(albumsList);
		}
	}

	public void cleanList() {

		log("cleanList ...");

		mAlbumsList.clear();
	}

	@Override
	public int getCount() {

		if (mAlbumsList == null) {
			return 0;
		}
		return mAlbumsList.size();
	}

	@Override
	public Object getItem(int index) {
		
		return null;
	}

	/**
	 * The id equals the position, so an item click reports the row index as the id.
	 */
	@Override
	public long getItemId(int index) {		
		log("getItemId  :" + index);
		return index;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Child views are found once for each inflated row and cached in the holder; recycled rows
		// get the holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_album_search, null);
			holder = new ViewHolder();
			holder.imgAlbum = (ImageView) convertView.findViewById(R.id.img_album);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTrackCount = (TextView) convertView.findViewById(R.id.tv_track_count);
			holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_play_count);
			holder.imgMore = (ImageView) convertView.findViewById(R.id.img_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CloudAlbumsEntity album = mAlbumsList.get(index);

		// Covers are decoded at 96 dp square, converted to pixels by AppUtil, and cached on disk.
		// The default image is shown while loading and if loading fails.
		Glide.with(activity).load(album.getCover_url_middle())
				.error(R.drawable.album_default)
				.placeholder(R.drawable.album_default)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.override(AppUtil.Dp2Px(96), AppUtil.Dp2Px(96))
				.into(holder.imgAlbum);
		holder.tvTitle.setText(album.getTitle());
		holder.tvTrackCount.setText(activity.getString(
				R.string.cloud_track_count, album.getTracks_count()));
		holder.tvPlayCount.setText(activity.getString(
				R.string.cloud_search_play_count, album.getPlays_count()));

		return convertView;
	}

	private void log(String msg) {

		Log.e(TAG, msg);
	}
}
