/*
 * ListView adapter for cloud albums that builds up its rows over time. refresh appends each new
 * batch to its own list, cleanList empties that list, and getView draws each row from it. Rows
 * reuse their views through a holder stored as the row view's tag. Glide loads cover images at 96
 * dp square and shows a default album image while loading and on error.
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

public class CloudAlbumsAdapter extends BaseAdapter {

	private final static String TAG = "CloudAlbumsAdapter";
	// ---------------------Adapter Arguments---------------------
	private List<CloudAlbumsEntity> mAlbumsList = new ArrayList<CloudAlbumsEntity>();
	LayoutInflater inflater = null;
	// ---------------------Internal Arguments---------------------
	Activity activity;

	static class ViewHolder {
		ImageView imgAlbum;
		TextView tvTitle;
		TextView tvIntro;
		TextView tvTrackCount;
		TextView tvPlayCount;
		ImageView imgMore;
	}

	/**
	 * The internal list starts empty and fills only through refresh, so the size logged here is 0.
	 */
	public CloudAlbumsAdapter(Activity activity,
			List<CloudAlbumsEntity> albumsList) {
		this.activity = activity;
		log("mAlbumsList sizeof  :" + mAlbumsList.size());
	}

	/**
	 * Appends rather than replaces, so each page is added to the end: two refreshes of 20 items
	 * give 40 rows. cleanList empties the list when a fresh start is needed. A null batch throws
	 * when its size is logged.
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
	 * The row position doubles as the id, so item click listeners receive the position as the id.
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
		// A new row view is inflated and its child views are looked up once. A recycled view
		// brings its holder back through getTag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_cloud_album, null);
			holder = new ViewHolder();
			holder.imgAlbum = (ImageView) convertView
					.findViewById(R.id.img_album);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.tvTrackCount = (TextView) convertView
					.findViewById(R.id.tv_track_count);
			holder.tvPlayCount = (TextView) convertView
					.findViewById(R.id.tv_play_count);
			holder.imgMore = (ImageView) convertView
					.findViewById(R.id.img_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CloudAlbumsEntity album = mAlbumsList.get(index);

		Glide.with(activity).load(album.getCover_url_middle())
				.error(R.drawable.album_default)
				.placeholder(R.drawable.album_default)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.override(AppUtil.Dp2Px(96), AppUtil.Dp2Px(96))
				.into(holder.imgAlbum);
		holder.tvTitle.setText(album.getTitle());

		// Falls back to the nickname only when the intro is null; an empty intro string is still
		// shown as it is.
		if (album.getIntro() != null) {
			holder.tvIntro.setText(album.getIntro());
		} else {
			holder.tvIntro.setText(album.getNickname());
		}
		holder.tvTrackCount.setText(activity.getString(
				R.string.cloud_track_count, album.getTracks_count()));
		holder.tvPlayCount.setText(activity.getString(
				R.string.cloud_play_count, album.getPlays_count()));

		return convertView;
	}

	private void log(String msg) {

		Log.e(TAG, msg);
	}

}
