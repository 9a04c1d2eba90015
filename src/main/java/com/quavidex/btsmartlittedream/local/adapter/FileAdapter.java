/*
 * Shows folders and music tracks in one list that shares a single index space. Positions from 0 to
 * files.size()-1 are folder paths, and the positions after them are MusicInfo entries offset by
 * files.size(). Callers fill both lists, a tap on a row sends its combined position to the
 * listener, and getItem turns that position back into either a path String or a MusicInfo. How a
 * track row is coloured depends on playback state held outside the adapter, in TulingsMusic,
 * CSmartApplication and MediaManager.
 */
package com.quavidex.btsmartlittedream.local.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.DoubleClick;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    private static final String TAG = "FileAdapter";
    /**
     * Folder paths, which always appear before every music row.
     */
    private ArrayList<String> files = new ArrayList<>();
    private ArrayList<MusicInfo> musics = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener listener;

    public FileAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show. Neither setter notifies the adapter, so the caller must refresh the view afterwards.
     */
    public void setFilesData(ArrayList<String> list) {
        files.clear();
        files.addAll(list);
    }

    public void setMusicsData(ArrayList<MusicInfo> list) {
        musics.clear();
        musics.addAll(list);
    }


    /**
     * index is the combined position, so a value at or past the folder count refers to a music
     * entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_local_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // With 2 folders and 3 tracks, positions 0 and 1 are folders and position 3 maps to
        // musics.get(3 - 2), which is musics.get(1).
        if (position < files.size()) {
            String file = files.get(position);
            // Only the last path segment is shown as the title.
            File file1 = new File(file);
            holder.tvTitle.setText(file1.getName());
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            holder.iv_track.setImageResource(R.drawable.ic_folder_folder);
        } else {
            holder.tvTitle.setText(musics.get(position - files.size()).getTitle());
            // When the Turing index is 1 or 2, or cloud music is on, every track row is drawn
            // plain and none is highlighted.
            if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                holder.iv_track.setImageResource(R.drawable.ic_folder_music);
            } else {
                if (CSmartApplication.getInstance().getCloudMusic()) {
                    holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                    holder.iv_track.setImageResource(R.drawable.ic_folder_music);
                } else {
                    // Only the track whose URL equals the one MediaManager holds is drawn pink
                    // with the selected icon. The null check covers the case where nothing has
                    // been loaded yet.
                    if (MediaManager.getInstance().getMusicInfo() != null &&
                            MediaManager.getInstance().getMusicInfo().getUrl().equals(musics.get(position - files.size()).getUrl())) {
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                        holder.iv_track.setImageResource(R.drawable.ic_folder_musicselect);
                    } else {
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                        holder.iv_track.setImageResource(R.drawable.ic_folder_music);
                    }
                }
            }
        }

        // A new listener is attached on every bind and captures this position. listener must be
        // set before any row is tapped, because it is called without a null check.
        holder.layItem.setOnClickListener(new DoubleClick.onNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                listener.onItemClick(position);
            }
        });
    }


    /**
     * The caller tells the two cases apart by the runtime type: a String path for a folder, or a
     * MusicInfo for a track.
     */
    public Object getItem(int position) {
        //判断点击的是文件夹还是音乐条目
        if (position < files.size()) return files.get(position);
        return musics.get(position - files.size());
    }

    @Override
    public int getItemCount() {
        // Total rows are the folders plus the tracks, matching the offset used in onBindViewHolder
        // and getItem.
        return files.size() + musics.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.img_track)
        ImageView iv_track;
        @Bind(R.id.lay_item)
        RelativeLayout layItem;

        /**
         * ButterKnife.bind fills the annotated fields from the inflated row view before the holder
         * is used.
         */
        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Writes msg to the log at error level under TAG.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
