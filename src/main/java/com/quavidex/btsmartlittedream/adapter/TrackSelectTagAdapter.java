/*
 * Turns a track count into page tags for a grid, one tag per page of 20 tracks, each labelled with
 * the range of tracks it covers. One tag is marked selected and drawn with a pink border. getCount
 * and getView work everything out from mTrackNum and PAGER_NUM, so no list is kept.
 * setSelectedPosition moves the mark, which starts at the first tag, and cells are sized so four
 * fit across the screen.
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

@SuppressLint("ResourceAsColor")
public class TrackSelectTagAdapter extends BaseAdapter {
    /**
     * Set only in the constructor and never changed here, so a different count needs a new
     * adapter.
     */
    private int mTrackNum = 0;
    private int mDefault = 0;//默认选中的第一个
    private LayoutInflater inflater = null;
    private Context mContext;
    private Activity mActivity;
    private static final String TAG = "TrackSelectTagAdapter";
    private static final int PAGER_NUM = 20;//一页20首歌

    public TrackSelectTagAdapter(Context context, Activity activity, int trackNum) {
        super();
        this.mContext = context;
        this.mActivity = activity;
        this.mTrackNum = trackNum;
        log("mTrackNum sizeof  :" + mTrackNum);
    }

    /**
     * Stores only the index, and the highlight moves when the grid calls getView again.
     */
    public void setSelectedPosition(int position) {
        this.mDefault = position;
    }

    /**
     * Gives one tag per started page: 45 tracks give
     * 3 tags, 40 give 2, and 0 gives 0.
     */
    @Override
    public int getCount() {
        return (mTrackNum + PAGER_NUM - 1) / PAGER_NUM;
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
        log("getView  position:" + position + "  mDefault:" + mDefault);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_num_tag, null);
            holder = new ViewHolder();
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label runs from the first track of the page to the page end, capped at the total:
        // position 2 with 45 tracks shows "41-45". With 40 tracks the last tag shows "21-40".
        String title = ((position * PAGER_NUM) + 1) + "";
        int pager = (position + 1) * PAGER_NUM > mTrackNum ? mTrackNum : (position + 1) * PAGER_NUM;
        title = title + "-" + pager;
        holder.tvTag.setText(title);
        // The selected state is set first and then read back to pick the border, so the pink
        // drawable always matches mDefault, even on a recycled cell.
        if (mDefault == position) {
            holder.tvTag.setSelected(true);
        } else {
            holder.tvTag.setSelected(false);
        }
        if (holder.tvTag.isSelected()) {
            holder.tvTag.setBackgroundResource(R.drawable.tag_textview_pink_border);
        } else {
            holder.tvTag.setBackgroundResource(R.drawable.tag_textview_border);
        }
        //设置每个TAG的大小
        DisplayMetrics dm = AppUtil.getScreeMessage(mActivity);
        float density = dm.density;
        int screenWidth = dm.widthPixels - (int) (density * 80);
        //设置TAGSTextView的宽度
        int itemWidth = screenWidth / 4;
        //设置TAGTextView的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.tvTag.getLayoutParams();
        lp.width = itemWidth;
        lp.height = 84 * itemWidth / 203;
        return convertView;
    }

    static class ViewHolder {
        TextView tvTag;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
