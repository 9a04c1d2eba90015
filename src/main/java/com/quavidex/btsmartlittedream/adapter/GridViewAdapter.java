/*
 * Fills a grid where each cell shows an image, a title and a playing label for one AliData item.
 * Items arrive one at a time through addItem and go through clear, both under a lock on the class
 * object. Callers notify the grid themselves. getView creates or reuses a ViewHolder and then
 * hands off to updateItemView. The holder remembers which item it last showed, so Glide does not
 * reload when a recycled cell shows the same item. Each image is sized to a third of the screen
 * width less 80 dp.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.AliData;
import com.quavidex.btsmartlittedream.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private static final String TAG = GridViewAdapter.class.getSimpleName();

    private List<AliData> mItems = new ArrayList<AliData>();
    private Context mContext;
    private Activity mActivity;

    public GridViewAdapter(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
    }

    /**
     * 为gridview添加数据item，同步方法，多线程添加时不会出错
     */
    public void addItem(AliData order) {
        // The lock is the class object, so it is shared by every instance. It keeps adds and
        // clears from interleaving, but getCount and getView read the list without it.
        synchronized (GridViewAdapter.class) {
            mItems.add(order);
        }
    }

    /**
     * 为gridview清空数据item，同步方法，多线程添加时不会出错
     *
     */
    public void clear() {
        synchronized (GridViewAdapter.class) {
            mItems.clear();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position below zero or at or beyond the size, instead of throwing.
        if (position < 0 || position > mItems.size() - 1)
            return null;
        else
            return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gview_category, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_playstatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null)
            updateItemView(convertView, position);
        return convertView;
    }

    public void updateItemView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A positive imgId means a local drawable is shown directly. Otherwise the image is loaded
        // from its URL.
        if (mItems.get(position).getImgId() > 0 ) {
            holder.iv.setImageResource(mItems.get(position).getImgId());
        } else {
            // On a cell's first bind holder.itemId is null, so equals is false and the image
            // loads. The id is recorded at the end of this method for the next bind.
            if (!mItems.get(position).getItemId().equals(holder.itemId)) { // load only when the view shows a different item
                Glide.with(mContext)
                        .load(mItems.get(position).getImageUrl())
                        .error(R.drawable.album_default)
                        .placeholder(R.drawable.album_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(AppUtil.Dp2Px(100),
                                AppUtil.Dp2Px(100))
                        .into(holder.iv);

            }
        }
        // The playing label is hidden with INVISIBLE rather than GONE, so it keeps its space and
        // the cell's layout does not shift.
        if (mItems.get(position).getPlaying()) {
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.INVISIBLE);
        }

        holder.tv.setText(mItems.get(position).getTitle());
        holder.itemId = mItems.get(position).getItemId();

        DisplayMetrics ds = AppUtil.getScreeMessage(mActivity);
        // Example: a 1080 px screen at density 3 gives 1080 - 240 = 840 px, then 840 / 3 = 280 px
        // for each square image.
        int itemWidth = ds.widthPixels - (int) (80 * ds.density);
        // The cast requires the image's parent in item_gview_category to be a RelativeLayout.
        RelativeLayout.LayoutParams laparam = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
        int mItemWidth = itemWidth / 3;
        laparam.width = mItemWidth;
        laparam.height = mItemWidth;
    }

    /**
     * 描述：打印信息.
     *
     * @param msg the msg
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
        TextView tv_status;
        /**
         * Id of the item this holder was last bound to, compared before each Glide load.
         */
        String itemId;
    }

}
