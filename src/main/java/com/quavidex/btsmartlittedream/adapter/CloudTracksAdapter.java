/*
 * Shows a list of cloud tracks, each row with a 1-based number, a title and the uploader nickname.
 * The row that matches the track MediaManager is playing shows a playing icon in place of its
 * number. getView reads the playback state from the TulingsMusic and MediaManager singletons each
 * time a row is bound, so the icon only moves after reset() or another notifyDataSetChanged call
 * rebinds the rows. setTrackDate and reset both clear the isOpen flags. setTrackDate also copies a
 * MusicInfo list into mMusicList without notifying the list. The constructor needs an Activity
 * context to read the screen width.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.CloudTrackEntity;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;
import com.horizontalscrollview.library.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CloudTracksAdapter extends BaseAdapter {
    private static final String TAG = "CloudTracksAdapter";
    private View layView;
    private Context mContext;
    private Handler mHandler;
    LinearLayout ll_more_columns;
    LinearLayout mRadioGroup_content;
    RelativeLayout rl_column;
    private SQLiteDatabase mDB;
    private ListView mListView;
    /**
     * Holds the caller's list by reference, not a copy, so changes the caller makes appear after
     * the next notify. The constructor calls size() on it, so a null list throws there even though
     * getCount handles null.
     */
    private ArrayList<CloudTrackEntity> mTrackList;

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;

    public ImageView shade_left;
    public ImageView shade_right;
    private boolean isAudioSelect = false;
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    /**
     * Row position to open flag. This class only resets keys that already exist and never adds
     * any.
     */
    private HashMap<Integer, Boolean> isOpen = new HashMap<>();
    private int columnSelectIndex = 0;
    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    private int albumId = 0;

    LayoutInflater inflater = null;
    private ViewHolder mHolder = null;

    public CloudTracksAdapter(Context context, ArrayList<CloudTrackEntity> list, View layView, Handler handler, ListView listView) {
        mContext = context;
        mTrackList = list;
        this.layView = layView;
        mHandler = handler;
        mListView = listView;
        log("mTrackList sizeof  :" + mTrackList.size());
        // The cast throws ClassCastException if the context is not an Activity. mItemWidth is a
        // third of the screen width, for example 1080 px gives 360 px.
        mScreenWidth = getWindowsWidth((Activity) mContext);

        mItemWidth = mScreenWidth / 3;

    }

    public void setAlbumId(int id) {
        albumId = id;
    }

    public void setTrackDate(ArrayList<MusicInfo> list) {
        // Putting a new value for a key that already exists does not change the HashMap's
        // structure, so this loop does not throw ConcurrentModificationException.
        for (Map.Entry<Integer, Boolean> entry : isOpen.entrySet()) {
            Integer key = entry.getKey();
            isOpen.put(key, false); //全部修改为false;
        }

        // Clearing and then adding replaces the contents while keeping the caller's list separate.
        // No notifyDataSetChanged is made here.
        mMusicList.clear();
        mMusicList.addAll(list);
        log("mMusicList sizeof  :" + mMusicList.size());

    }

    public void reset() {
        for (Map.Entry<Integer, Boolean> entry : isOpen.entrySet()) {
            Integer key = entry.getKey();
            isOpen.put(key, false); //全部修改为false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return mTrackList == null ? 0 : mTrackList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Row data is read straight from mTrackList in getView.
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

        // Inflates and caches the child views only for a new row. Recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cloud_track, null);

            mHolder = new ViewHolder();
            mHolder.tvNumber = (TextView) convertView
                    .findViewById(R.id.tv_number);
            mHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            mHolder.tvAuthor = (TextView) convertView
                    .findViewById(R.id.tv_author);

            mHolder.imgSelectAudio = (ImageView) convertView.findViewById(R.id.img_audio_select);
            mHolder.imgCollectTrack = (ImageView) convertView.findViewById(R.id.img_collect);
            mHolder.imgPlaying = (ImageView) convertView.findViewById(R.id.img_playing);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        CloudTrackEntity trackBean = mTrackList.get(position);
        // Evaluates left to right: the int sum comes first, then string conversion, so position 0
        // shows "1".
        mHolder.tvNumber.setText(position + 1 + "");
        mHolder.tvTitle.setText(trackBean.getTitle());
        mHolder.tvAuthor.setText(trackBean.getNickname());
        // When TulingsMusic reports index 1 or 2, every row shows its number and no playing icon,
        // whatever MediaManager holds.
        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
            mHolder.imgPlaying.setVisibility(View.INVISIBLE);
            mHolder.tvNumber.setVisibility(View.VISIBLE);
        } else {
            // The index alone is not enough because it may point into another album's list. The
            // URL must also equal this row's play_url_64. For example, index 2 with a URL from a
            // different album still shows the number "3".
            if (MediaManager.getInstance().getMusicIndex() == position && MediaManager.getInstance().getMusicInfo() != null) {
                if (MediaManager.getInstance().getMusicInfo().getUrl() != null && MediaManager.getInstance().getMusicInfo().getUrl().equals(trackBean.getPlay_url_64())) {
                    mHolder.imgPlaying.setVisibility(View.VISIBLE);
                    mHolder.tvNumber.setVisibility(View.INVISIBLE);
                } else {
                    mHolder.imgPlaying.setVisibility(View.INVISIBLE);
                    mHolder.tvNumber.setVisibility(View.VISIBLE);
                }
            } else {
                mHolder.imgPlaying.setVisibility(View.INVISIBLE);
                mHolder.tvNumber.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Width in pixels of the default display, read through a fresh DisplayMetrics.
     */
    private int getWindowsWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvNumber;
        TextView tvAuthor;
        LinearLayout layoutAudio;
        ImageView imgSelectAudio;
        ImageView imgCollectTrack;
        ImageView imgPlaying;
    }

    /**
     * Logs every message at error level under TAG.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
