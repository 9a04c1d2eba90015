/*
 * Lists MusicInfo tracks in a RecyclerView, each row with title and artist. In local mode, the
 * track whose URL matches MediaManager's current URL is coloured pink. The add icon opens
 * AddPlaylistActivity carrying that track. Tapping a row first stops the other playback sources.
 * It then hands the whole list and the tapped index to MediaManager and plays, or toggles pause
 * when the tapped track is already current. setData copies tracks into the adapter's own list
 * without notifying, so the caller must notify afterwards.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.local.activity.AddPlaylistActivity;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {
    private Context mContext;

    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    public MusicAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A null argument throws in addAll after the old contents are already cleared.
     */
    public void setData(ArrayList<MusicInfo> musicList) {

        this.musicList.clear();
        this.musicList.addAll(musicList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        logShow("onBindViewHolder");

        holder.tvTitle.setText(musicList.get(position).getTitle());
        holder.tvArtist.setText(musicList.get(position).getArtist());

        // Default colours apply to every row when TulingsMusic reports 1 or 2, or when cloud music
        // is set. Only in local mode with a current track does the matching row turn pink.
        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        } else {
            if (CSmartApplication.getInstance().getCloudMusic()) {
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
            } else {
                if (MediaManager.getInstance().getMusicInfo() != null) {
                    if (MediaManager.getInstance().getCurMusicUrl().equals(musicList.get(position).getUrl())) {
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                        holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                    } else {
                        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                        holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                    }
                } else {
                    holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                    holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                }
            }

        }


        holder.ivAdd.setVisibility(View.VISIBLE);
        // Listeners capture the position at bind time and are replaced on every bind, so a
        // recycled holder always acts on its current row.
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MusicInfo mInfo = musicList.get(position);
                Intent intent = new Intent(mContext, AddPlaylistActivity.class);
                intent.putExtra("info", mInfo);
                mContext.startActivity(intent);
            }
        });

        holder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the application reports an animation running.
                if (CSmartApplication.getInstance().isAnimation()) {
                    return;
                }

                // Stops the other playback paths and resets the music flags before handing control
                // to MediaManager.
                AlinkUtils.destroyMusic(true);
                TulingsMusic.getInstatnce().setIsTuringMusicIndex(0);
                OnlineMediaManager.getInstance().stopMusic();
                CSmartApplication.getInstance().setCloudMusic(true, false);
                CSmartApplication.getInstance().setMusicError(false);

                MusicInfo musicInfo = musicList.get(position);
                // Read before setMusicList and setMusicIndex, so it holds the URL that was current
                // before this tap.
                String NowMusicUrl = MediaManager.getInstance().getCurMusicUrl();
                MediaManager.getInstance().setMusicList(musicList);
                String music = musicInfo.getUrl();

                MediaManager.getInstance().setMusicIndex(position);
                // Which branch runs depends on what getCloudMusic reports after the setCloudMusic
                // call above. In the else branch, tapping the current track toggles pause and
                // resume instead of restarting it.
                if (CSmartApplication.getInstance().getCloudMusic()) {
                    CSmartApplication.getInstance().setStartPlayer(true);
                    MediaManager.getInstance().playMusic();
                } else {
                    if (music.equals(NowMusicUrl)) {
                        if (MediaManager.getInstance().isPlaying()) {
                            MediaManager.getInstance().pauseMusicUser();
                        } else {
                            MediaManager.getInstance().startMusicUser();

                        }
                    } else {
                        CSmartApplication.getInstance().setStartPlayer(true);
                        MediaManager.getInstance().playMusic();
                    }
                }

                // Only the tapped track keeps its select flag. notifyDataSetChanged rebinds every
                // row so the colours follow the new current track.
                for (MusicInfo item : musicList) {
                    item.setSelect(false);
                }
                musicInfo.setSelect(true);

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_artist)
        TextView tvArtist;
        @Bind(R.id.iv_add)
        ImageView ivAdd;
        @Bind(R.id.lay_item)
        LinearLayout layItem;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView through MusicAdapter$ViewHolder$$ViewBinder.
            ButterKnife.bind(this, itemView);
        }
    }


    private static final String TAG = MusicAdapter.class.getSimpleName();

    /**
     * Logs every message at error level under TAG.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
