/*
 * Shows track search results, each row with a 1-based number, the title and the album title.
 * Results build up: refresh appends a page to mTrackList and cleanList empties it. Neither call
 * notifies, so the caller follows them with reset() or notifyDataSetChanged. The constructor needs
 * an Activity context and opens the writable database from the DatabaseHelper singleton. The class
 * also holds helpers to dim the window and to scroll a horizontal column so the chosen tab sits
 * centred.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.bean.TrackEntity;
import com.quavidex.btsmartlittedream.db.DatabaseHelper;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudTracksSearchAdapter extends BaseAdapter {
    private static final String TAG = CloudTracksSearchAdapter.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;
    LinearLayout ll_more_columns;
    LinearLayout mRadioGroup_content;
    RelativeLayout rl_column;
    private SQLiteDatabase mDB;
    private ListView mListView;
    /**
     * Starts as an empty list and is never reassigned in this class, so the null checks in refresh
     * and getCount always pass.
     */
    private ArrayList<TrackEntity> mTrackList = new ArrayList<>();
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;

    public ImageView shade_left;
    public ImageView shade_right;
    private boolean isAudioSelect = false;
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    private HashMap<Integer, Boolean> isOpen = new HashMap<>();
    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    private int mItemWidth = 0;

    LayoutInflater inflater = null;
    private ViewHolder mHolder = null;
    private View layView;

    public CloudTracksSearchAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        log("mTrackList sizeof  :" + mTrackList.size());
        // The cast throws ClassCastException for a non-Activity context. mItemWidth is a third of
        // the width, for example 720 px gives 240 px.
        mScreenWidth = getWindowsWidth((Activity) mContext);

        mItemWidth = mScreenWidth / 3;
        mDB = DatabaseHelper.getInstance().getWritableDatabase();
    }

    public void refresh(List<TrackEntity> list) {
        // A null list throws here, before the null check on mTrackList.
        log("refresh sizeof  :" + list.size());
        if (mTrackList != null) {
            // Appends without removing duplicates, so loading the same page twice lists its tracks
            // twice.
            mTrackList.addAll(list);
        }
    }

    public void cleanList() {
        log("cleanList ...");
        // Empties the list without notifying. Rows still on screen keep their old data until the
        // next notify.
        mTrackList.clear();
    }

    public void reset() {
        log("reset ...");
        // Writing to keys that already exist while iterating does not change the map's structure,
        // so no ConcurrentModificationException occurs.
        for (Map.Entry<Integer, Boolean> entry : isOpen.entrySet()) {
            Integer key = entry.getKey();
            isOpen.put(key, false); //全部修改为false;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        log("getItemId  :" + position);
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cloud_search_track, null);

            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView
                    .findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.tv_author);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Positions index straight into mTrackList, so they must stay below getCount().
        TrackEntity trackBean = mTrackList.get(position);
        mHolder.tvNumber.setText(position + 1 + "");
        mHolder.tvTitle.setText(trackBean.getTitle());
        // The author field displays the album title for search results.
        mHolder.tvAuthor.setText(trackBean.getAlbum_title());
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvNumber;
        TextView tvAuthor;
    }

    /**
     * Window attributes take effect only when they are written back, so the copy is read, its
     * alpha changed and setAttributes called again. For example 0.5 shows the window at half
     * opacity.
     */
    public void backgroundAlpha(float bgAlpha) {

        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    private void getMusicData(int cid) {
        log("getMusicData mTracksList");
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Needs mRadioGroup_content and mColumnHorizontalScrollView to be non-null before it is
        // called.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int tabWidth = checkView.getMeasuredWidth();
            int tabLeft = checkView.getLeft();
            // Scrolls so the tab's centre lines up with the screen's centre. For example a tab at
            // left 400 px, 200 px wide, on a 1080 px screen gives 400 + 100 - 540 = -40.
            int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            // Exactly one child, the one at tab_postion, ends up selected and all the others are
            // cleared.
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    private int getWindowsWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    private void updateTrackUI() {


    }
}
