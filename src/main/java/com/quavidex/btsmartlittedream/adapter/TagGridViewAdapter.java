/*
 * Feeds a grid of tag strings, with each cell sized so three fit across the screen and one cell at
 * a time marked selected. The constructor copies the tags into its own list. setSelectedPosition
 * changes which position is marked, and each getView compares its own position against it to set
 * the TextView's selected state.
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
public class TagGridViewAdapter extends BaseAdapter {

    private List<String> mTagList = new ArrayList<>();

    LayoutInflater inflater = null;
    private Context mContext;
    private Activity mActivity;
    private static final String TAG = "TagGridViewAdapter";
    /**
     * Starts at 0, so the first tag shows as selected until setSelectedPosition is called. A value
     * outside 0 to getCount() - 1 leaves no cell selected.
     */
    private int mSelectedPosition = 0;

    public TagGridViewAdapter(Context context, Activity activity, ArrayList<String> tagList) {
        super();
        this.mContext = context;
        this.mActivity = activity;
        this.mTagList.clear();
        mTagList.addAll(tagList);
        log("tag sizeof  :" + mTagList.size());
    }

    /**
     * Only stores the index, so existing cells keep their old state until the grid draws them
     * again through getView.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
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
        log("getView  position:" + position + "   mSelectedPosition:" + mSelectedPosition);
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
        // Both branches set the state explicitly because a recycled cell may still be selected
        // from the position it showed before.
        if (mSelectedPosition == position) {
            holder.tvTag.setSelected(true);
        } else {
            holder.tvTag.setSelected(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

}
