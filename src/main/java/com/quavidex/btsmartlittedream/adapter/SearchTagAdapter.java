/*
 * Supplies grid cells that each show one search tag string, sized from the screen width so three
 * cells share a row. The constructor and SearchTagRefresh both replace the adapter's private copy
 * of the tags. getView reuses recycled cells through a ViewHolder kept in each cell's tag, then
 * sets the text and the cell's layout size.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SearchTagAdapter extends BaseAdapter {

    private List<String> mTagList = new ArrayList<>();

    LayoutInflater inflater = null;
    private Context mContext;
    private Activity mActivity;
    private static final String TAG = "SearchTagAdapter";


    public SearchTagAdapter(Context context, Activity activity, ArrayList<String> tagList) {
        super();
        this.mContext = context;
        this.mActivity = activity;
        mTagList.clear();
        mTagList.addAll(tagList);
        log("tag sizeof  :" + mTagList.size());
    }

    /**
     * Does not notify the view itself, so callers need notifyDataSetChanged after it for the grid
     * to show the new tags.
     */
    public void SearchTagRefresh(ArrayList<String> tagList) {
        mTagList.clear();
        mTagList.addAll(tagList);
        log("tag sizeof  :" + mTagList.size());
    }

    @Override
    public int getCount() {
        return mTagList == null ? 0 : mTagList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        log("getView  position:" + position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_tag, null);
            holder = new ViewHolder();
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title = mTagList.get(position);
        holder.tvTag.setText(title);
        //设置每个TAG的大小
        DisplayMetrics dm = AppUtil.getScreeMessage(mActivity);
        float density = dm.density;
        int screenWidth = dm.widthPixels - (int) (density * 64);
        //设置TAGSTextView的宽度
        int itemWidth = screenWidth / 3;
        //设置TAGTextView的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.tvTag.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemWidth / 3;
        return convertView;
    }

    static class ViewHolder {
        TextView tvTag;
    }
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
