/*
 * Shows speech-control history, one row per SpeechCtrHistoryEntity with its user request, time and
 * response text. The two-argument constructor keeps the caller's list itself rather than a copy,
 * so entries added to that list appear once the adapter is notified. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.SpeechCtrHistoryEntity;

import java.util.ArrayList;

public class SpeechCtrHistoryAdapter extends BaseAdapter {

	private ArrayList<SpeechCtrHistoryEntity> arrayList_speechCtr;
	private Context context;

	/**
	 * Leaves the list and context unset, while getCount and getView rely on the values set by the
	 * two-argument constructor.
	 */
	public SpeechCtrHistoryAdapter() {
	}

	public SpeechCtrHistoryAdapter(Context context, ArrayList<SpeechCtrHistoryEntity> arrayList_ctr) {
		this.context = context;
		this.arrayList_speechCtr = arrayList_ctr;
	}
	@Override
	public int getCount() {
		return arrayList_speechCtr.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		// A new row's three TextViews are looked up once and cached in the tag, and reuse reads
		// them back from the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_speech_ctr_history_listview_item, null);
			vh = new ViewHolder();
			vh.mTv_userRequest = (TextView) convertView.findViewById(R.id.tv_userRequest);
			vh.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.mTv_userResponse = (TextView) convertView.findViewById(R.id.tv_userResponse);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.mTv_userRequest.setText(arrayList_speechCtr.get(position).getUserRequest());
		vh.mTv_time.setText(arrayList_speechCtr.get(position).getTime());
		vh.mTv_userResponse.setText(arrayList_speechCtr.get(position).getUserResponse());

		return convertView;
	}

	class ViewHolder {
		TextView mTv_userRequest;
		TextView mTv_time;
		TextView mTv_userResponse;

	}
}
