/*
 * Lists MusicInfo tracks by title and artist, and highlights the row that MediaManager is
 * currently playing. A tap stops the Turing and online players, hands the whole list and the
 * tapped index to MediaManager, and then either starts that track or toggles pause when it is the
 * current one. After 200 ms it calls initData on the hosting PlaylistTrackActivity, so mContext
 * must be that activity for the cast to succeed.
 */
package com.quavidex.btsmartlittedream.local.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.quavidex.btsmartlittedream.local.activity.PlaylistTrackActivity;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.music.PlayerController;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.util.ArrayList;

public class PlaylistTrackAdapter extends RecyclerView.Adapter<PlaylistTrackAdapter.ViewHolder> {

    private static final String TAG = "PlaylistTrackAdapter";
    private Context mContext;
    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    public PlaylistTrackAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Copies list into the adapter's own list, which is what is later passed to MediaManager. It
     * does not notify the adapter.
     */
    public void setData(ArrayList<MusicInfo> list) {
        musicList.clear();
        musicList.addAll(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        logShow("onBindViewHolder");

        final MusicInfo musicInfo = musicList.get(position);

        holder.tvTitle.setText(musicInfo.getTitle());
        holder.tvArtist.setText(musicInfo.getArtist());

        // Under Turing index 1 or 2, or with cloud music on, no row is highlighted. Otherwise the
        // row whose URL matches MediaManager's current track is drawn pink.
        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        } else {
            if (CSmartApplication.getInstance().getCloudMusic()) {
                holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
            } else {
                if (MediaManager.getInstance().getMusicInfo()!=null&&MediaManager.getInstance().getMusicInfo().getUrl().equals(musicInfo.getUrl())) {
                    holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                    holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
                } else {
                    holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
                    holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                }
            }
        }

        holder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the application reports an animation in progress.
                if (CSmartApplication.getInstance().isAnimation()) return;

                //播放本地音乐时禁用当前播放音乐
                TulingsMusic.getInstatnce().setIsTuringMusicIndex(0);
                OnlineMediaManager.getInstance().stopMusic();
                AlinkUtils.destroyMusic(true);

                CSmartApplication.getInstance().setCloudMusic(true,false);
                CSmartApplication.getInstance().setMusicError(false);


                // The failed-track record is emptied so that it starts empty for this list.
                PlayerController playerController = MediaManager.getInstance().getmPlayerController();
                if (playerController != null) {
                    playerController.getFailedTracks().clear();
                }

                notifyDataSetChanged();
                // The current URL is read before setMusicList and setMusicIndex replace the queue,
                // so the check below compares the old track with the tapped one.
                String musicUrl = MediaManager.getInstance().getCurMusicUrl();
                MediaManager.getInstance().setMusicList(musicList);
                String newMusicUrl = musicInfo.getUrl();
                // position indexes into the same musicList that was just handed to MediaManager.
                MediaManager.getInstance().setMusicIndex(position);

                if (CSmartApplication.getInstance().getCloudMusic()) {
                    //默认播放状态
                    CSmartApplication.getInstance().setStartPlayer(true);
                    MediaManager.getInstance().playMusic();
                } else {
                    //点击当前音乐时切换播放和暂停，否则播放新选的音乐
                    if (newMusicUrl.equals(musicUrl)) {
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

                // Clears every flag first, so only the tapped entry ends up selected.
                for (MusicInfo info : musicList) {
                    info.setSelect(false);
                }
                musicInfo.setSelect(true);
                notifyDataSetChanged();
                // The Handler posts on the thread that handles the tap, and the activity reloads
                // 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((PlaylistTrackActivity) mContext).initData();
                    }
                }, 200);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.lay_item)
        LinearLayout layItem;
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_artist)
        TextView tvArtist;
        @Bind(R.id.iv_add)
        ImageView ivAdd;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Logs at error level under TAG, and is called on every bind.
     */
    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
