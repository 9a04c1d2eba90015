/*
 * Backs a playlist list with MusicInfo items, showing each track's title and artist and marking
 * the track that MediaManager reports as current. getView reuses recycled rows through a
 * ViewHolder that ButterKnife fills and that is stored in the row's tag. The highlight reads two
 * shared singletons, TulingsMusic and MediaManager, at draw time, so a change in either one shows
 * only once rows are drawn again.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    public PlaylistAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the adapter's own list and then copies into it, so later edits to the caller's list
     * do not reach the adapter. It does not call notifyDataSetChanged, so callers must do that
     * themselves, and a null list makes addAll throw.
     */
    public void setData(ArrayList<MusicInfo> list) {
        musicList.clear();
        musicList.addAll(list);
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its holder stored as the tag, and a recycled convertView already carries
        // one, so the view lookups run once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_playlist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(musicList.get(position).getTitle());
        holder.tvArtist.setText(musicList.get(position).getArtist());
        //设置页面显示
        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex()==1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex()==2) {
            holder.ivPlaying.setVisibility(View.GONE);
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
            holder.tvLine.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        } else {
            //当前正在播放的歌曲
            if (MediaManager.getInstance().getMusicIndex() == position) {
                holder.ivPlaying.setVisibility(View.VISIBLE);
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                holder.tvLine.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            } else {
                holder.ivPlaying.setVisibility(View.GONE);
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                holder.tvLine.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_artist)
        TextView tvArtist;
        @Bind(R.id.tv_line)
        TextView tvLine;
        @Bind(R.id.iv_playing)
        ImageView ivPlaying;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
