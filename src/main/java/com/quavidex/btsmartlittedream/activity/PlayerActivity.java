/*
 * Shows and controls the current track. Every read and every command goes to the online player
 * when isOnline is true and to MediaManager otherwise. The screen is refreshed in two ways: a full
 * updateGui on every ACTION_UPDATE_GUI broadcast, and a progress-only tick once a second from
 * mProgressRunnable. Both start in onCreate and stop in onDestroy.
 */
package com.quavidex.btsmartlittedream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ImageUtils;
import com.quavidex.btsmartlittedream.utils.MediaUtil;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.btsmartlittedream.weidge.CircleImageView;
import com.quavidex.tuling.music.OnlineMediaManager;

import java.util.Locale;

/**
 * Full player for the current track: cover, title, progress with seeking, play/pause, previous,
 * next and play mode. Like the mini player it acts on the online player when Tuling music is the
 * source (index 1 or 2) and on MediaManager otherwise. Positions are in seconds.
 */
public class PlayerActivity extends BaseSettingActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvArtist;
    private TextView tvCurTime;
    private TextView tvDuration;
    private CircleImageView imgAlbum;
    private ImageView imgPlay;
    private ImageView imgMode;
    private SeekBar sbProgress;
    /**
     * True while the user drags the seek bar; the once-a-second tick then leaves the thumb and
     * time label alone.
     */
    private boolean isTracking;
    /**
     * Id plus URL of the track whose cover is shown, so the cover loads again only when the track
     * changes; null when there is no track.
     */
    private String mAlbumKey;
    private PlayerReceiver mReceiver;
    private final Handler mHandler = new Handler();

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself every 1000 ms until onDestroy removes all callbacks from mHandler.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvArtist = (TextView) findViewById(R.id.tv_artist);
        tvCurTime = (TextView) findViewById(R.id.tv_curtime);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        imgAlbum = (CircleImageView) findViewById(R.id.img_album);
        imgPlay = (ImageView) findViewById(R.id.img_play);
        imgMode = (ImageView) findViewById(R.id.img_mode);
        sbProgress = (SeekBar) findViewById(R.id.sb_progress);
        findViewById(R.id.lay_left).setOnClickListener(this);
        findViewById(R.id.img_pre).setOnClickListener(this);
        findViewById(R.id.img_next).setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgMode.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the time label here; progress set by updateProgress
                    // updates it there.
                    tvCurTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                if (isOnline()) {
                    // The seek target is the bar's progress, which is in seconds because the bar's
                    // max is the duration in seconds.
                    OnlineMediaManager.getInstance().seekTo(seekBar.getProgress());
                } else {
                    MediaManager.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
        mReceiver = new PlayerReceiver();
        // Registered before the first updateGui so that later broadcasts are not missed;
        // unregistered in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(Constants.ACTION_UPDATE_GUI));
        updateGui();
        // The first tick runs at once, then every second.
        mHandler.post(mProgressRunnable);
    }

    private boolean isOnline() {
        int index = TulingsMusic.getInstatnce().getIsTuringMusicIndex();
        // Index values 1 and 2 mean the online player is the source; any other value, including 0,
        // means the local one.
        return index == 1 || index == 2;
    }

    private MusicInfo getMusicInfo() {
        return isOnline() ? OnlineMediaManager.getInstance().getMusicInfo() : MediaManager.getInstance().getMusicInfo();
    }

    private boolean isPlaying() {
        return isOnline() ? OnlineMediaManager.getInstance().isPlaying() : MediaManager.getInstance().isPlaying();
    }

    private int getMode() {
        return isOnline() ? OnlineMediaManager.getInstance().getMode() : MediaManager.getInstance().getMode();
    }

    private void updateGui() {
        MusicInfo info = getMusicInfo();
        // With no track, the screen shows placeholder text and the default cover, and mAlbumKey is
        // reset so the next track's cover loads.
        if (info == null) {
            mAlbumKey = null;
            tvTitle.setText(R.string.nosong);
            tvArtist.setText(R.string.nosinger);
            imgAlbum.setImageBitmap(ImageUtils.getDefaultBitmap(this, true));
        } else {
            tvTitle.setText(info.getTitle());
            tvArtist.setText(info.getArtist());
            // For example, id 12 with URL "u" gives key "12u"; a broadcast for the same track
            // leaves the cover as it is.
            String key = info.getId() + info.getUrl();
            if (!key.equals(mAlbumKey)) {
                mAlbumKey = key;
                loadAlbum(info);
            }
        }
        // The play button shows pause while playing, and the mode icon's drawable level is the
        // player's mode number.
        imgPlay.setImageResource(isPlaying() ? R.drawable.music_pause : R.drawable.music_play);
        imgMode.setImageLevel(getMode());
        updateProgress();
    }

    private void loadAlbum(MusicInfo info) {
        // Non-negative track and album ids let MediaUtil read the artwork, with the default cover
        // when it returns null; otherwise the cover comes from the album URL.
        if (info.getId() >= 0 && info.getAlbumId() >= 0) {
            Bitmap bitmap = MediaUtil.getArtwork(this, info.getId(), info.getAlbumId());
            if (bitmap == null) {
                bitmap = ImageUtils.getDefaultBitmap(this, true);
            }
            imgAlbum.setImageBitmap(bitmap);
        } else {
            // Glide shows album_default while loading and on failure, caches on disk and decodes
            // at 240 dp square.
            Glide.with(this)
                    .load(info.getAlbumUrl())
                    .error(R.drawable.album_default)
                    .placeholder(R.drawable.album_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(240), AppUtil.Dp2Px(240))
                    .into(imgAlbum);
        }
    }

    private void updateProgress() {
        MusicInfo info = getMusicInfo();
        // Duration is in milliseconds and becomes whole seconds, e.g. 215400 ms gives a max of
        // 215; with no track both values are 0.
        int max = info == null ? 0 : (int) (info.getDuration() / 1000);
        int position = info == null ? 0 : (isOnline() ? OnlineMediaManager.getInstance().getCurPosition()
                : MediaManager.getInstance().getCurPosition());
        // The max and the duration label update on every tick, even while the user drags.
        sbProgress.setMax(max);
        tvDuration.setText(formatTime(max));
        // While the user drags, the thumb and time label keep the user's position instead of the
        // player's.
        if (!isTracking) {
            sbProgress.setProgress(position);
            tvCurTime.setText(formatTime(position));
        }
    }

    private static String formatTime(int seconds) {
        // Minutes are not wrapped into hours: 215 gives "03:35" and 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.img_play:
                // While cloud music is on and the audio mode is MODE_IN_COMMUNICATION, play/pause
                // only shows a toast dialog and neither player is touched.
                if (CSmartApplication.getInstance().getCloudMusic() && MusicUtils.getInstance().getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
                    ToastDialogFragment dialogFragment = new ToastDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), "");
                } else if (isOnline()) {
                    if (OnlineMediaManager.getInstance().isPlaying()) {
                        OnlineMediaManager.getInstance().pauseMusicUser();
                    } else {
                        OnlineMediaManager.getInstance().startMusicUser();
                    }
                } else {
                    if (MediaManager.getInstance().isPlaying()) {
                        MediaManager.getInstance().pauseMusicUser();
                    } else {
                        MediaManager.getInstance().startMusicUser();
                    }
                }
                break;
            case R.id.img_pre:
                if (isOnline()) {
                    OnlineMediaManager.getInstance().playPre();
                } else {
                    MediaManager.getInstance().playPre();
                }
                break;
            case R.id.img_next:
                if (isOnline()) {
                    OnlineMediaManager.getInstance().playNext();
                } else {
                    MediaManager.getInstance().playNext();
                }
                break;
            case R.id.img_mode:
                // Cycles through three modes, 0 to 1 to 2 and back to 0, and sets the icon at once
                // rather than waiting for a broadcast.
                int mode = (getMode() + 1) % 3;
                if (isOnline()) {
                    OnlineMediaManager.getInstance().setMode(mode);
                } else {
                    MediaManager.getInstance().setMode(mode);
                }
                imgMode.setImageLevel(mode);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post, which stops the progress tick.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);
    }

    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast triggers a full refresh; the intent's contents are not read.
            updateGui();
        }
    }
}
