/*
 * Fronts an OnlinePlayerController for streamed and voice-assistant audio as one lazily created
 * shared instance. Most public methods act only when a controller has been set, forward to it, and
 * then broadcast ACTION_UPDATE_GUI so screens refresh. Two TulingEven fields steer behaviour:
 * mTulingEven is a pending request stored by intiPlayVoice and consumed by playVoice, and
 * mTulingUpEven is the request whose results fill the playlist. While mTulingUpEven is null, play
 * and pause states are reported through ARSUtil with the recent MessageEven, and previous or next
 * tracks are fetched with getAudioResources. setPlayerController must run first, because it
 * installs the completion listener that advances tracks through onlinePlayNext.
 */
package com.quavidex.tuling.music;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.demo.sisyphus.hellorobot.Util.ARSUtil;
import com.demo.sisyphus.hellorobot.Util.AVSUtil;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;
import com.demo.sisyphus.hellorobot.model.MessageEven;
import com.demo.sisyphus.hellorobot.model.TulingEven;
import com.demo.sisyphus.hellorobot.system.SoundPlayerEx;

import java.util.ArrayList;
import java.util.List;

public class OnlineMediaManager {
    private OnlinePlayerController mPlayerController;
    /**
     * Pending request set by intiPlayVoice; playVoice reads it and then resets it to null, and a
     * null value makes playVoice simply resume with startMusic.
     */
    private TulingEven mTulingEven;
    private boolean isPlaying;
    private static OnlineMediaManager mIntance;
    /**
     * Request whose results own the playlist. When non-null, previous and next re-ask the
     * assistant by text with its intent code and state reports are skipped. When null, ARSUtil is
     * used instead. intiOnlineMusic clears it.
     */
    private TulingEven mTulingUpEven;
    /**
     * Snapshot of the controller's current URL, taken in intiPlayVoice and compared against the
     * newly built track list.
     */
    private String mCurMusicUrl;
    private static final String TAG = "OnlineMediaManager";
    /**
     * Broadcasts go through the application context, so GUI updates can be sent without any
     * Activity.
     */
    private void sendBrocast(Intent intent) {
        CSmartApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The listener makes every finished track advance through onlinePlayNext. A null argument
     * throws here, because the listener is set on the controller right away.
     */
    public void setPlayerController(OnlinePlayerController playerController) {
        this.mPlayerController = playerController;
        this.mPlayerController.setOnCompletionListener(OnCompletionListener);
    }

    public OnlinePlayerController getmPlayerController() {
        return mPlayerController;
    }

    /**
     * Creates the instance on first use; all state in this class lives on that one object.
     */
    public static OnlineMediaManager getInstance() {
        if (mIntance == null) {
            mIntance = new OnlineMediaManager();
        }
        return mIntance;
    }


    /**
     * Reports false while no controller is set, and so does isLocalPlaying below.
     */
    public boolean isPlaying() {
        if (this.mPlayerController != null) {
            return this.mPlayerController.isPlaying();
        }
        return false;
    }

    public boolean isLocalPlaying() {
        if (this.mPlayerController != null) {
            return this.mPlayerController.isLocalPlaying();
        }
        return false;
    }

    /**
     * 开始播放音乐
     */
    public void playMusic() {
        if (this.mPlayerController != null) {
            this.mPlayerController.playMusic();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 重新播放音乐
     */
    public void resetMusic() {
        if (this.mPlayerController != null) {
            this.mPlayerController.resetMusic();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 停止播放音乐
     */
    public void stopMusic() {
        if (this.mPlayerController != null) {
            this.mPlayerController.stop();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 开始播放音乐
     */
    public void startMusic() {
        if (this.mPlayerController != null) {
            this.mPlayerController.start();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * 暂停音乐
     */
    public void pauseMusic() {
        if (this.mPlayerController != null) {
            this.mPlayerController.pause();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * WHILE_MUSIC is reset to 0 before anything else, so an earlier 21 cannot trigger a later
     * resume. The flag becomes 21 only if music was actually playing and isMusicToTTS is true.
     * Example: playing with true gives 21, and startMusicSynchronous resumes later. If nothing was
     * playing, the flag stays 0 and the later resume does nothing.
     */
    public void pauseMusicSynchronous(boolean isMusicToTTS){
        Constants.WHILE_MUSIC = 0;
        if(isPlaying()){
            // The recent message is read before pausing so the paused state (2) is reported
            // against the track that was playing.
            MessageEven recentMusic = SharePreferecnceUtils.getRecentMusic();
            pauseMusic();
            // 21: TTS结束后需要恢复播放
            if(isMusicToTTS)
                Constants.WHILE_MUSIC = 21;
            ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext())
                    .setAudioState(recentMusic,2);
        }
    }

    /**
     * Acts only on the 21 left by pauseMusicSynchronous. It resumes playback, reports state 1 and
     * clears the flag, so a second call is a no-op.
     */
    public void startMusicSynchronous(){
        if( Constants.WHILE_MUSIC == 21){
            startMusic();

            MessageEven recentMusic = SharePreferecnceUtils.getRecentMusic();
            ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext())
                    .setAudioState(recentMusic,1);

            Constants.WHILE_MUSIC = 0;
        }
    }

    /**
     * 开始播放音乐
     */
    public void startMusicUser() {
        // Uses the user variant of start and then upStart, so a manual resume is also reported
        // outward when no Tuling request owns the list.
        if (this.mPlayerController != null) {
            this.mPlayerController.startByUser();
            upStart();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * Reports state 1 only when mTulingUpEven is null, that is, when the current track came from a
     * MessageEven through intiOnlineMusic. upPause mirrors this with state 2.
     */
    public void upStart() {
        Log.e(TAG, "upStart mTulingUpEven ==" + mTulingUpEven);
        if (mTulingUpEven == null) {
            MessageEven recentMusic = SharePreferecnceUtils.getRecentMusic();
            ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext())
                    .setAudioState(recentMusic, 1);
        }
    }

    /**
     * 暂停音乐
     */
    public void pauseMusicUser() {
        if (this.mPlayerController != null) {
            this.mPlayerController.pauseByUser();
            upPause();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void upPause() {
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        Log.e(TAG, "upPause mTulingUpEven ==" + mTulingUpEven);
        if (mTulingUpEven == null) {
            MessageEven recentMusic = SharePreferecnceUtils.getRecentMusic();
            ARSUtil.getInstatnce(mContext)
                    .setAudioState(recentMusic, 2);
        }
    }

    /**
     * Unlike the other controls, this broadcasts the GUI update even when no controller is set.
     */
    public void pauseLocalMusic() {
        if (this.mPlayerController != null) {
            this.mPlayerController.localPause();
        }
        sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
    }

    /**
     * Sends no GUI broadcast, unlike the play and pause controls.
     */
    public void seekTo(int position) {
        if (this.mPlayerController != null) {
            this.mPlayerController.seekTo(position);
        }
    }

    /**
     * 前一首歌曲
     */
    public void playPre() {
        // The GUI update is sent right after the request. With a Tuling list, the new tracks
        // arrive later through a fresh assistant response.
        if (mPlayerController != null) {
             onlinePlayPre();
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    /**
     * With a Tuling request, this pauses, resets the index to 0 and sends the localized "previous"
     * text with the request's intent code, so the assistant answers with new results. Otherwise it
     * asks ARSUtil for audio resources with argument 1, where the next-track paths pass 0.
     */
    private void onlinePlayPre(){
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        if(mTulingUpEven != null){
            this.pauseMusicUser();
            this.setMusicIndex(0);
            int code = mTulingUpEven.getIntent().getCode();
            ARSUtil.getInstatnce(mContext).startTexts(mContext.getString(R.string.pre), code);
        }else {
            ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext())
                    .getAudioResources(1);
        }
    }

    /**
     * Always re-queries and never steps within the current list. Compare onlinePlayNext, which is
     * used on track completion and voice commands.
     */
    public void playNext() {
        if (mPlayerController != null) {
            //在线播放下一首
            Context mContext = CSmartApplication.getInstance().getApplicationContext();
            if(mTulingUpEven != null){
                this.pauseMusicUser();
                this.setMusicIndex(0);
                int code = mTulingUpEven.getIntent().getCode();
                ARSUtil.getInstatnce(mContext).startTexts(mContext.getString(R.string.next), code);
            }else {
                ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext())
                        .getAudioResources(0);
            }
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }
    /**
     * Steps within the list while a further item exists, and otherwise restarts or re-queries.
     * Example: size 3, index 1 gives 3 > 2, so the controller plays the next item. At index 2, 3 >
     * 3 fails, so the index resets to 0.
     */
    private void onlinePlayNext(){
        Context mContext = CSmartApplication.getInstance().getApplicationContext();
        if(mTulingUpEven != null){
            if(this.getMusicList().size()>this.getMusicIndex()+1){
                Log.e(TAG, "setNextIndex: " +this.getMusicIndex() );
                mPlayerController.playNext();
                Log.e(TAG, "setNextIndex: " +this.getMusicIndex() );
            }else {
                this.setMusicIndex(0);
                // When the static TulingEven.MODE equals 3002, the list replays from index 0. Any
                // other value asks the assistant for more with the "next" text.
                if(TulingEven.MODE == 3002){
                    startMusicUser();
                }else {
                    this.pauseMusicUser();
                    int code = mTulingUpEven.getIntent().getCode();
                    ARSUtil.getInstatnce(mContext).startTexts(mContext.getString(R.string.next), code);
                }
            }
        }else {
            ARSUtil.getInstatnce(CSmartApplication.getInstance().getApplicationContext())
                    .getAudioResources(0);
        }
    }

    /**
     * Returns 0 when there is no controller.
     */
    public int getCurPosition() {
        if (this.mPlayerController != null) {
            return this.mPlayerController.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Routes to setCloudCurrentPosition rather than seekTo, so it records a position without the
     * seek path used by seekTo.
     */
    public void setCurPosition(int position) {
        if (this.mPlayerController != null)
            this.mPlayerController.setCloudCurrentPosition(position);
    }

    public MusicInfo getMusicInfo() {
        if (this.mPlayerController != null) {
            return this.mPlayerController.getMusicInfo();
        }
        return null;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        if (this.mPlayerController != null) {
            this.mPlayerController.setMusicInfo(musicInfo);
            sendBrocast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }

    public void setMusicList(ArrayList<MusicInfo> list) {
        if (this.mPlayerController != null) {
            this.mPlayerController.setMusicList(list);
        }
    }

    /**
     * Without a controller, returns a fresh empty list, so callers such as onlinePlayNext can call
     * size() without a null check.
     */
    public ArrayList<MusicInfo> getMusicList() {
        if (this.mPlayerController != null)
            return this.mPlayerController.getPlayList();
        return new ArrayList();
    }

    public void reset() {
        if (this.mPlayerController != null) {
            this.mPlayerController.releaseMedia();
        }
    }

    public void destoryMusic() {
        if (this.mPlayerController != null)
            this.mPlayerController.destoryMedia();
    }

    public int getMode() {
        if (this.mPlayerController != null)
            return this.mPlayerController.getMode();
        return 0;
    }

    public void setMode(int mode) {
        if (this.mPlayerController != null)
            this.mPlayerController.setMode(mode);
    }

    /**
     * Without a controller this returns the fixed non-empty "csmart". In intiOnlineMusic, any real
     * incoming URL then differs from it and takes the new-list branch.
     */
    public String getCurMusicUrl() {
        String str = null;
        if (this.mPlayerController != null) {
            str = this.mPlayerController.getMusicUrl();
        } else {
            str = "csmart";
        }
        return str;
    }

    public void setMusicIndex(int index) {
        if (this.mPlayerController != null) {
            this.mPlayerController.setMusicIndex(index);
        }
    }

    /**
     * Index 0 is also returned when no controller exists, matching the reset value used by
     * previous and next.
     */
    public int getMusicIndex() {
        int index = 0;
        if (this.mPlayerController != null) {
            index =this.mPlayerController.getMusicIndex();
        }
        return index;
    }

    /**
     * Reused by intiOnlineMusic, which clears it and adds exactly one entry on each call before
     * handing it to setMusicList.
     */
    ArrayList<MusicInfo> musicInfos = new ArrayList<>();

    /**
     * Clears mTulingUpEven so later previous, next and state reports go through ARSUtil with the
     * MessageEven saved here as recent music.
     */
    public void intiOnlineMusic(MessageEven mTulingEvens) {
        mTulingUpEven = null;
        SharePreferecnceUtils.setRecentMusic(mTulingEvens);
        String url = mTulingEvens.getMessage().getUrl();
        musicInfos.clear();
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setArtist("");
        musicInfo.setTitle(mTulingEvens.getMessage().getArg());
        musicInfo.setUrl(url);
        ArrayList<MusicInfo> musicList = getInstance().getMusicList();
        Log.e(TAG, "musicInfo  size====" + musicList.size());
        for(MusicInfo musicInfo1 :musicList){
            Log.e(TAG,"musicInfo="+musicInfo.toString());
        }
        musicInfos.add(musicInfo);
        String curMusicUrl = this.getCurMusicUrl();
        Log.e(TAG, "curMusicUrl=" + curMusicUrl);
        Log.e(TAG, "url" + url);
        // An empty URL leaves playback untouched; only the recent-music save and the cleared
        // mTulingUpEven take effect.
        if (!TextUtils.isEmpty(url)) {
            // A new URL, or no current URL, replaces the list. For type 1, operate 1 stops
            // MediaManager's player and plays from the start, and operate 2 pauses. Other types
            // only swap the list.
            if (TextUtils.isEmpty(curMusicUrl) || !url.equals(curMusicUrl)) {
                this.setMusicList(musicInfos);
                if(mTulingEvens.getType() == 1){
                    if(mTulingEvens.getMessage().getOperate() == 1){
                        // Marks online playback as the active source. playVoice sends commands
                        // here when this value is 1 or 2, and mostly to MediaManager otherwise.
                        TulingsMusic.getInstatnce().setIsTuringMusicIndex(2);
                        MediaManager.getInstance().stopMusic();
                        playMusic();
                        Log.e(TAG, "playMusic");
                    }else if(mTulingEvens.getMessage().getOperate() == 2){
                        pauseMusicUser();
                        Log.e(TAG, "pauseMusicUser");
                    }
                    Log.e(TAG, "intiOnlineMusic: "+mTulingEvens.getMessage().getOperate());
                }
            } else if (url.equals(curMusicUrl) && mTulingEvens.getType() == 1) {
                if(mTulingEvens.getMessage().getOperate() == 1){
                    TulingsMusic.getInstatnce().setIsTuringMusicIndex(2);
                    MediaManager.getInstance().stopMusic();
                    startMusicUser();
                    Log.e(TAG, "startMusicUser");
                }else if(mTulingEvens.getMessage().getOperate() == 2){
                    pauseMusicUser();
                    Log.e(TAG, "pauseMusicUser");
                }
            }
        }
    }

    /**
     * Runs the request stored by intiPlayVoice. Knowledge-library requests carry an emotion
     * command in their results. Other requests are dispatched by the intent's operate state.
     * Either way the request is consumed.
     */
    public void playVoice(Context context) {
        if (mTulingEven != null) {
                 if(mTulingEven.getIntent().getCode()==ARSUtil.ACTION_LIBRARYOFKNOW){
                     // The loop stops at the first result that has an action, whether or not its
                     // emotion is one of the four music commands.
                     for (TulingEven.ResultsBean resultBean : mTulingEven.getResults()) {
                         if (resultBean.getValues().getAction() != null) {
                             String emotion = resultBean.getValues().getAction().getEmotion();//命令类型
                             if (!TextUtils.isEmpty(emotion)
                                     && (ARSUtil.ACTION_TULINGMUSIC_PRE.equals(emotion)
                                     || ARSUtil.ACTION_TULINGMUSIC_NEXT.equals(emotion)
                                     || ARSUtil.ACTION_TULINGMUSIC_PAUSE.equals(emotion)
                                     || ARSUtil.ACTION_TULINGMUSIC_PLAY.equals(emotion))) {
                                 if(ARSUtil.ACTION_TULINGMUSIC_PRE.equals(emotion)){
                                     // Source index 1 or 2 routes to this manager, which plays the
                                     // no-song sound when there is no current track. Any other
                                     // index routes to MediaManager. The same pattern repeats for
                                     // next, pause and play.
                                     if(TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 2){
                                         if(OnlineMediaManager.getInstance().getMusicInfo()==null){
                                             AVSUtil.getInstatnce(context).getSoundPlayerEx().playSound(SoundPlayerEx.SOUND_NOSONG, false);
                                         }else{
                                             onlinePlayPre();
                                         }
                                     }else{
                                         MediaManager.getInstance().playPre();
                                     }
                                 }else if(ARSUtil.ACTION_TULINGMUSIC_NEXT.equals(emotion)){
                                     if(TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 2){
                                         if(OnlineMediaManager.getInstance().getMusicInfo()==null){
                                             AVSUtil.getInstatnce(context).getSoundPlayerEx().playSound(SoundPlayerEx.SOUND_NOSONG, false);
                                         }else{
                                             onlinePlayNext();
                                         }
                                     }else{
                                         MediaManager.getInstance().playNext();
                                     }
                                 }else if(ARSUtil.ACTION_TULINGMUSIC_PAUSE.equals(emotion)){
                                     if(TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 2){
                                         if(OnlineMediaManager.getInstance().getMusicInfo()==null){
                                             AVSUtil.getInstatnce(context).getSoundPlayerEx().playSound(SoundPlayerEx.SOUND_NOSONG, false);
                                         }else{
                                             pauseMusicUser();
                                         }
                                     }else{
                                         MediaManager.getInstance().pauseMusicUser();
                                     }
                                 }else if(ARSUtil.ACTION_TULINGMUSIC_PLAY.equals(emotion)){
                                     if(TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex()== 2){
                                         if(OnlineMediaManager.getInstance().getMusicInfo()==null){
                                             AVSUtil.getInstatnce(context).getSoundPlayerEx().playSound(SoundPlayerEx.SOUND_NOSONG, false);
                                         }else{
                                             startMusicUser();
                                         }
                                     }else{
                                         MediaManager.getInstance().startMusicUser();
                                     }
                                 }
                             }
                             // 只处理第一个带命令的结果
                             break;
                         }
                     }
                 }else {
                     // Proceeds when the state is none of 2006, 2005, 1200 or 1300, or when a
                     // current track exists. Example: 2006 with no MusicInfo skips to the no-song
                     // sound.
                     if ((this.mTulingEven.getIntent().getOperateState() != 2006
                             && this.mTulingEven.getIntent().getOperateState() != 2005
                             && this.mTulingEven.getIntent().getOperateState() != 1200
                             && this.mTulingEven.getIntent().getOperateState() != 1300)
                             || OnlineMediaManager.getInstance().getMusicInfo() != null) {
                         // 2006 means next and 2005 means previous. Source index 2 uses this
                         // manager's online paths, and index 0 uses MediaManager.
                         if(this.mTulingEven.getIntent().getOperateState() == 2006
                                 && TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2){
                             onlinePlayNext();
                             Log.e(TAG, "onlinePlayNext");
                         }else if(this.mTulingEven.getIntent().getOperateState() == 2006
                                 && TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 0) {
                             MediaManager.getInstance().playNext();
                             Log.e(TAG, "mediamanage onlinePlayNext");
                         }else if(this.mTulingEven.getIntent().getOperateState() == 2005
                                 && TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2){
                             onlinePlayPre();
                             Log.e(TAG, "onlinePlayPre");
                         }else if(this.mTulingEven.getIntent().getOperateState() == 2005
                                 && TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 0){
                             MediaManager.getInstance().playPre();
                         }else if(this.mTulingEven.getIntent().getOperateState() != 2002
                                 && this.mTulingEven.getIntent().getOperateState() != 1200){
                             if (this.mTulingEven.getIntent().getOperateState() == 1300) {
                                 Log.e(TAG, "startMusicUser");
                                 if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1||
                                         TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                                     startMusicUser();
                                 } else {
                                     MediaManager.getInstance().startMusicUser();
                                 }
                             } else if (this.mTulingEven.getIntent().getOperateState() != 2002
                                     && this.mTulingEven.getIntent().getOperateState() != 1200
                                     && this.mTulingEven.getIntent().getOperateState() != 1300) {
                                 MediaManager.getInstance().stopMusic();
                                 playMusic();
                                 Log.e(TAG, "playMusic ");
                             } else if (this.mTulingEven.getIntent().getOperateState() != 3002
                                     && this.mTulingEven.getIntent().getOperateState() != 3001) {
                                 this.mTulingEven.getIntent().getOperateState();
                             }
                         }else {
                             if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1
                                     || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                                 pauseMusicUser();
                             } else {
                                 MediaManager.getInstance().pauseMusicUser();
                             }
                             Log.e(TAG, "pauseMusicUser");
                         }
                     } else {
                         AVSUtil.getInstatnce(context).getSoundPlayerEx().playSound(SoundPlayerEx.SOUND_NOSONG, false);
                         Log.e(TAG, "NEXT  getMusicInfo");
                     }
                     // The request becomes the playlist owner unless online music (index 2) is
                     // active, which keeps the owner from intiOnlineMusic's path unchanged.
                     if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() != 2) {
                         mTulingUpEven= mTulingEven;
                     }
                 }
            // Cleared so a later call without a new intiPlayVoice falls to the plain resume
            // branch.
            this.mTulingEven = null;
            Log.e(TAG, "playVoice: "+mTulingUpEven);
        } else {
            this.startMusic();
        }
    }

    /**
     * On each track end, onlinePlayNext either steps, loops from 0, or asks the assistant for
     * more.
     */
    MediaPlayer.OnCompletionListener OnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            onlinePlayNext();
        }
    };

    /**
     * Always stores the request for playVoice. The playlist is built only for
     * non-knowledge-library codes while the source index is not 2, and only then does this call
     * also take ownership in mTulingUpEven.
     */
    public void intiPlayVoice(TulingEven mTulingEven,Context context) {
        this.mTulingEven = mTulingEven;
        if (mTulingEven.getIntent().getCode() != ARSUtil.ACTION_LIBRARYOFKNOW &&
                TulingsMusic.getInstatnce().getIsTuringMusicIndex() != 2) {
            mTulingUpEven = mTulingEven;
            if (mTulingEven != null && mTulingEven.getResults() != null) {
                TulingEven.IntentBean.ParametersBean parameters = mTulingEven.getIntent().getParameters();
                String name = "";
                String author = "";
                String singer = "";
                if (parameters != null) {
                    name = parameters.getName();
                    author = parameters.getAuthor();
                    singer = parameters.getSinger();
                }
                ArrayList<MusicInfo> infos = new ArrayList<>();
                infos.clear();
                int code = mTulingEven.getIntent().getCode();
                for (int i = 0; i < mTulingEven.getResults().size(); i++) {
                    TulingEven.ResultsBean resultsBean = mTulingEven.getResults().get(i);
                    String voice = resultsBean.getValues().getVoice();
                    List<String> ttsUrl = resultsBean.getValues().getTtsUrl();
                    // Under code 200401, a result with no voice adds one track per ttsUrl entry.
                    // Otherwise a non-empty voice adds one track. Results with neither are
                    // skipped. Example: results with 3 ttsUrls and with voice "v" give 4 tracks.
                    if (code == 200401 && TextUtils.isEmpty(voice)) {
                        if ((ttsUrl != null && ttsUrl.size() > 0)) {
                            for (int j = 0; j < ttsUrl.size(); j++) {
                                MusicInfo musicInfo = new MusicInfo();
                                // The artist falls back from author to singer, and then to an
                                // empty string.
                                musicInfo.setArtist(!TextUtils.isEmpty(author) ? author : (!TextUtils.isEmpty(singer) ? singer : ""));
                                musicInfo.setTitle(name);
                                musicInfo.setUrl(ttsUrl.get(j));
                                Log.e(TAG, "intiPlayVoice: "+musicInfo.getUrl());
                                infos.add(musicInfo);
                            }
                        }
                    } else if (!TextUtils.isEmpty(voice)) {
                        MusicInfo musicInfo = new MusicInfo();
                        musicInfo.setArtist(!TextUtils.isEmpty(author) ? author : (!TextUtils.isEmpty(singer) ? singer : ""));
                        musicInfo.setTitle(name);
                        musicInfo.setUrl(voice);
                        infos.add(musicInfo);
                    }
                }
                // The list is replaced only if tracks were found and the text form of the new list
                // does not contain the current URL. A re-delivered response therefore keeps the
                // current list and position.
                mCurMusicUrl = getCurMusicUrl();
                if (infos.size() > 0&&!infos.toString().contains(mCurMusicUrl)) {
                     setMusicList(infos);
                     ARSUtil.getInstatnce(context).setMusicInfo(true);
                }
            }
            // Sent whenever this branch runs, even if no tracks were built and the list stayed the
            // same.
            context.sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
        }
    }
}
