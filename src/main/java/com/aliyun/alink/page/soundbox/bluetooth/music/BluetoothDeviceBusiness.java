/*
 * Drives a network-controlled music player: it loads the channel list and track metadata over
 * HTTPS, hands the play and TTS URLs to MusicPlaybackService, and reports state upstream as
 * hand-built JSON strings through onALinkStatusEventListener.sendMsg. Commands arrive on two
 * paths: receiveDeviceCommand takes attribute-set messages and receiveRecMsg takes
 * speech-recognition results. Both write shared fields such as mPlayControl, mChannelId, mItemId,
 * mCurrentVolume and mTTSUrl, then dispatch through executeCommand. The playback callbacks
 * installed by startALinkPlayer close the loop: a finished or failed track requests another song,
 * and position, duration and TTS events are forwarded to onMusicPlayEventListener. The audio
 * manager, playback service and listeners should be set before startALinkPlayer, because each of
 * its steps is skipped when its collaborator is null.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.soundbox.bluetooth.tools.HttpTool;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance keeps the current channel, item, URLs, volume and pause flags in plain fields that
 * every command and callback reads and rewrites. The order in which commands arrive therefore
 * decides what the next getPlayMeta request sends.
 */
public class BluetoothDeviceBusiness {

    public static final String TAG = "pal_buletooth";
    private String mUUID;
    /**
     * Base of every request URL built in getChannel and requestSong.
     */
    private static final String mPlayerControlHost = "https://iot.aliyun.com";
    /**
     * PlayControl "value" codes as parsed into mPlayControl from both incoming message paths;
     * executeCommand picks its branch by comparing against these.
     */
    private static final int ALINK_PLAY_CONTROL_PAUSE = 1;
    private static final int ALINK_PLAY_CONTROL_PLAY = 2;
    private static final int ALINK_PLAY_CONTROL_NEXT = 3;
    private static final int ALINK_PLAY_CONTROL_PREV = 4;
    private static final int ALINK_PLAY_CONTROL_STOP = 5;

    /**
     * Play mode as read from the track's "playMode" field. In the shown code only PLAY_MODE_SINGLE
     * changes behaviour: it makes onPlayMusicComplete replay the same URL instead of requesting
     * another item.
     */
    private static final int PLAY_MODE_NORMAL = 1;
    private static final int PLAY_MODE_SINGLE = 4;

    /**
     * Values sent as the playType query parameter of getPlayMeta. BOOT_PLAY also selects the
     * shorter URL form, which carries no progress fields.
     */
    private static final int BOOT_PLAY = 1;
    private static final int CHANGE_CHANNEL = 2;
    private static final int END_PLAY = 3;
    private static final int NEXT_PLAY = 4;
    private static final int LAST_PLAY = 5;
    private static final int DICTATE_PLAY = 6;

    /**
     * PlayStatus values written into the status report by updateALinkMsg, which keeps the last one
     * in mCurrentPlayStatus.
     */
    private static final int PLAY_START = 0;
    private static final int PLAY_PAUSE = 1;
    private static final int PLAY_STOP = 2;

    /**
     * Internal dispatch codes that the message parsers hand to executeCommand; none of them is
     * sent upstream.
     */
    private static final int STATUS_PLAY_CONTROL = 201;
    private static final int STATUS_VOLUME_CONTROL = 202;
    private static final int STATUS_CHANNEL_CONTROL = 203;
    private static final int STATUS_TTS_SPEAK = 204;
    private static final int STATUS_PLAY_MODE = 205;
    private static final int STATUS_PROGRESS_TIME = 206;
    private static final int STATUS_GET_TOKEN = 207;

    private MusicPlaybackService mMusicPlaybackService;
    private onALinkStatusEventListener mOnALinkEventListener;
    private onMusicPlayEventListener mMusicPlayEventListener;
    private AudioManager mAudioManager;
    private String mPlayUrl;
    private String mTTSUrl;
    /**
     * JSON text of the current track: the server's data object with channelId and channelName
     * added and playUrl blanked. It is embedded unquoted in status reports and passed to both
     * listeners.
     */
    private String mMusicInfo;
    /**
     * Duration string as received with the track, for example "03:25", which getDuration turns
     * into 205000 ms.
     */
    private String mDuration;
    /**
     * Channel id to display name, rebuilt on each successful getChannel and read by parseMusic to
     * label the current track.
     */
    private Map<Integer, String> mChannelMap;
    /**
     * Set only when a focus loss paused playback, so that a later focus gain resumes only what the
     * loss stopped.
     */
    private boolean mIsMusicLossFocusPause;
    private boolean mMusicLossFocus;
    /**
     * Volume on the 0..100 reporting scale. setMusicVolume divides it by mVolFallOff before
     * applying it to the music stream.
     */
    private int mCurrentVolume = 20;
    private float mVolFallOff = 6.67f;
    private int mPlayControl;
    /**
     * Playback position in milliseconds from onMusicPosition. It is reset to 0 on completion and
     * sent in seconds by non-boot song requests.
     */
    private int mCurrentProgress;
    /**
     * Set by a PlayControl pause, so that onTTSComplete does not restart music after the spoken
     * reply.
     */
    private boolean mIsPauseTTSEnd;
    private boolean mIsRecToPause;
    /**
     * Set when a status query arrives before any track info exists. The next parseMusic or
     * single-mode replay then delivers the info and clears it.
     */
    private boolean mIsWaitGetDeviceStatus;
    private int mCurrentPlayStatus;
    /**
     * Message counter bumped by each status builder and sent as the id parameter of getPlayMeta
     * requests.
     */
    private int count;
    private int mChannelId;
    private int mSubscriptionChannelId;
    private int mMusicChannelId;
    private int mItemId;
    private int mPlayMode;
    /**
     * Number of fallback retries in the current getMusicInfo chain. It is capped at 3 and reset to
     * 0 by the next code-1000 response.
     */
    private int mRequestCount;
    /**
     * Seek target in seconds from SeekProgressTime.
     */
    private int mProgressTime;
    private String mToken;
    /**
     * Token lifetime in milliseconds after the adjustment made in receiveDeviceCommand.
     */
    private int mExpireTime;
    private boolean mIsPauseBeforeRec = false;
    private boolean mIsActivePause = false;

    /**
     * Kept in a field so that the same listener instance is passed to both requestAudioFocus and
     * abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            adjustAudioFocus(focusChange);
        }
    };

    public BluetoothDeviceBusiness() {

    }

    /**
     * Clears every pause flag, so that the next TTS completion may start music again and
     * isRecToPause reports false.
     */
    public void resumeStartStatus() {
        mIsRecToPause = false;
        mIsPauseTTSEnd = false;
        mIsPauseBeforeRec = false;
        mIsActivePause = false;
    }

    public boolean isActivePause() {
        return mIsActivePause;
    }

    public void setActivePause(boolean activePause) {
        mIsActivePause = activePause;
    }

    public void setPauseBeforeRec(boolean pauseBeforeRec) {
        mIsPauseBeforeRec = pauseBeforeRec;
    }

    public void setOnALinkEventListener(onALinkStatusEventListener listener) {
        mOnALinkEventListener = listener;
    }

    public void setAudioManager(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    public void setMusicPlaybackService(MusicPlaybackService musicPlaybackService) {
        mMusicPlaybackService = musicPlaybackService;
    }

    public void setMusicPlayEventListener(onMusicPlayEventListener listener) {
        mMusicPlayEventListener = listener;
    }

    /**
     * True when music was paused either by a voice or remote pause command or before recognition
     * started.
     */
    public boolean isRecToPause() {
        return mIsRecToPause || mIsPauseBeforeRec;
    }

    // fetch the channel list, restore the last played channel/item and start playback
    private void getChannel() {
        // Requests the full channel list for this device. mUUID must already be set, which
        // startALinkPlayer does before calling here.
        String url = mPlayerControlHost + "/device/audio/getChannel?uuid=" + mUUID + "&id=0";
        try {
            String response = HttpTool.get(url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = JSONObject.parseObject(response);
                JSONObject result = jsonObj.getJSONObject("result");
                // A response without a "result" object throws here and is swallowed by the outer
                // catch, so nothing is loaded or played.
                int code = result.getIntValue("code");
                if (1000 == code) {
                    JSONArray array = result.getJSONArray("data");
                    if (array != null) {
                        // The map is reused across calls and cleared first, so channels missing
                        // from the new list do not linger.
                        if (mChannelMap == null) {
                            mChannelMap = new HashMap<>();
                        } else {
                            mChannelMap.clear();
                        }
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object != null) {
                                int type = object.getIntValue("channelType");
                                int id = object.getIntValue("id");
                                String name = object.getString("name");
                                // Channel type 6 supplies the default channel for a fresh device
                                // and type 5 the fallback used by getMusicInfo. If the list has
                                // several of a type, the last one wins. If it has none, the
                                // previous id is kept, which is initially 0.
                                if (type == 6) {
                                    // cache the channel id of subscription in 'mSubscriptionChannelId'
                                    mSubscriptionChannelId = id;
                                } else if (type == 5) {
                                    mMusicChannelId = id;
                                }
                                // Every channel, including the two special ones, is recorded for
                                // the name lookup in parseMusic.
                                mChannelMap.put(id, name);
                            }
                        }
                    }
                    // Restores the channel and item last saved by parseMusic for this uuid, stored
                    // as a JSON object with channelId and itemId.
                    String params = MusicSharedPreference.getMusicPlayParams(mUUID);
                    if (TextUtils.isEmpty(params)) {
                        // default -- play subscription channel
                        mChannelId = mSubscriptionChannelId;
                        mItemId = 0;
                    } else {
                        // Malformed saved text is ignored, which leaves mChannelId and mItemId at
                        // whatever they held before.
                        try {
                            JSONObject object = JSONObject.parseObject(params);
                            mChannelId = object.getIntValue("channelId");
                            mItemId = object.getIntValue("itemId");
                        } catch (Exception e) {
                        }
                    }
                    // Playback starts only after a code-1000 channel response; any other code
                    // leaves the player silent.
                    requestSong(BOOT_PLAY);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Performs its steps in this order: request audio focus, install the playback callbacks, store
     * the uuid, ask for an ASR token, then load channels and the first song. Any step whose
     * collaborator was not set beforehand is skipped.
     */
    public void startALinkPlayer(String uuid) {
        // request AudioFocus
        adjustAudioManagerListener(true);

        if (mMusicPlaybackService != null) {
            // These callbacks run for the lifetime of the playback service binding and are removed
            // by stopALinkPlayer. They forward each event to onMusicPlayEventListener with codes
            // 101 to 108.
            mMusicPlaybackService.setMusicPlayEventListener(new MusicPlaybackService.onMusicPlayEventListener() {
                @Override
                public void onPlayMusicComplete() {
                    LogUtils.debug(TAG, "media onPlayMusicComplete" +
                            " mPlayMode " + mPlayMode + " mPlayUrl :" + mPlayUrl + "mMusicPlaybackService : " + mMusicPlaybackService);
                    // Resets the position so that the END_PLAY request reports 0 seconds played
                    // rather than the finished track's last position.
                    mCurrentProgress = 0;
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(102, 0);
                    }

                    // In any mode other than single, completion clears the pause flags and asks
                    // the server for the next item. Single mode replays mPlayUrl and re-reports
                    // start, duration and zero progress itself.
                    if (PLAY_MODE_SINGLE != mPlayMode) {
                        mIsPauseBeforeRec = false;
                        mIsActivePause = false;
                        requestSong(END_PLAY);
                    } else {
                        if (mPlayUrl != null && mMusicPlaybackService != null) {
                            mMusicPlaybackService.playMusic(mPlayUrl);
                            if (mOnALinkEventListener != null) {
                                mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                            }
                        }
                        // Delivers a status query that arrived while no track info was available.
                        if (mIsWaitGetDeviceStatus) {
                            mIsWaitGetDeviceStatus = false;
                            if (mOnALinkEventListener != null) {
                                mOnALinkEventListener.onDeviceStatusInfo(mMusicInfo);
                            }
                        }
                        if (mOnALinkEventListener != null) {
                            mOnALinkEventListener.sendMsg(updateDuration(getDuration(mDuration)));
                            mOnALinkEventListener.sendMsg(updateProgressTime(0));
                        }
                    }
                }

                @Override
                public void onPlayMusicPrepared(boolean flag) {
                    LogUtils.debug(TAG, "media onPlayMusicPrepared" +
                            " mPlayUrl :" + mPlayUrl);
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(101, 0);
                    }
                    // The service decides through flag whether the prepared track should start or
                    // stay paused.
                    if (flag) {
                        mMusicPlaybackService.startMusic();
                    } else {
                        mMusicPlaybackService.pauseMusic();
                    }
                }

                @Override
                public void onPlayMusicError() {
                    LogUtils.debug(TAG, "media onPlayMusicError" +
                            " mPlayUrl :" + mPlayUrl);
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(103, 0);
                    }
                    // A failed track is skipped by requesting the next one, with the pause flags
                    // cleared as in nextPlay.
                    nextPlay();
                }

                @Override
                public void onMusicPosition(MediaPlayer mp, int position) {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(105, position);
                    }

                    if (mOnALinkEventListener != null) {
                        mCurrentProgress = position;
                        // Progress is reported only on whole multiples of 5 seconds. For example,
                        // position 15400 gives second 15, which is sent, while 17000 gives 17,
                        // which is not; position 0 to 999 is never sent.
                        int second = position / 1000;
                        if (second > 0 && second % 5 == 0) {
                            mOnALinkEventListener.sendMsg(updateProgressTime(second));
                        }
                    }
                }

                @Override
                public void onMusicDuration(MediaPlayer mp, int duration) {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(104, duration);
                    }
                    if (mOnALinkEventListener != null) {
                        // The duration arrives in milliseconds; updateDuration converts it to
                        // seconds for the report.
                        mOnALinkEventListener.sendMsg(updateDuration(duration));

                    }
                }

                @Override
                public void onMusicSeekCompletion(MediaPlayer mp) {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(106, 0);
                    }

                    if (mMusicPlaybackService != null) {
                        // Playback is restarted after every completed seek, including seeks made
                        // while paused.
                        mMusicPlaybackService.startMusic();
                    }
                }

                @Override
                public void onTTSComplete() {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(107, 0);
                    }

                    if (mMusicPlaybackService != null) {
                        // Music resumes after TTS only when no recognition is running and no pause
                        // command or pre-recognition pause is in effect.
                        if (!SpeechManager.getInstance().isStartRecognize() && !mIsPauseTTSEnd && !mIsPauseBeforeRec) {
                            mMusicPlaybackService.startMusic();
                        }
                    }
                }

                @Override
                public void onTTSPrepared() {
                    if (mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(108, 0);
                    }
                }
            });
        }
        // Stored before getChannel, whose URL and saved-params lookup both depend on it.
        mUUID = uuid;

        // request an ASR token
        updateToken();

        getChannel();
    }

    /**
     * Sends a GetAsrAuthToken request upstream; the token itself comes back later through
     * receiveDeviceCommand as an AsrAuthToken attribute.
     */
    public void updateToken() {
        if (mOnALinkEventListener != null) {
            mOnALinkEventListener.sendMsg(getASRToken());
        }
    }

    /**
     * Tears down in reverse: stops media, detaches the callbacks, then abandons focus. Focus is
     * abandoned while mAudioManager is still set, because adjustAudioManagerListener returns early
     * once it is null.
     */
    public void stopALinkPlayer() {
        if (mMusicPlaybackService != null) {
            // stop music playback service
            mMusicPlaybackService.stopMedia();
            // clear the listener of music playback service
            mMusicPlaybackService.setMusicPlayEventListener(null);
            // With the service null, later commands still update fields and send reports but skip
            // every playback call.
            mMusicPlaybackService = null;
        }

        // abandon AudioFocus
        adjustAudioManagerListener(false);
        // clear the listener of A-Link status
        mOnALinkEventListener = null;
        mAudioManager = null;
    }

    public void seekTo(int position) {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.seekMusicTo(position);
        }
    }

    /**
     * Persists the current channel and item per uuid as a JSON object, so that getChannel can
     * resume from them on the next start.
     */
    private void updateSharePreference(String uuid, int channelId, int itemId) {
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("itemId", itemId);
        JSONObject object = new JSONObject(map);
        String param = object.toJSONString();
        MusicSharedPreference.setMusicPlayParams(uuid, param);
    }

    /**
     * Answers a status query at once when track info exists; otherwise it marks the query as
     * pending for parseMusic or the single-mode replay to answer.
     */
    public void getDeviceStatusInfo() {
        if (!TextUtils.isEmpty(mMusicInfo)) {
            if (mOnALinkEventListener != null && !TextUtils.isEmpty(mMusicInfo)) {
                mOnALinkEventListener.onDeviceStatusInfo(mMusicInfo);
            }
        } else {
            mIsWaitGetDeviceStatus = true;
        }
    }

    // request music info from https server
    private void requestSong(int playType) {
        String url;
        LogUtils.debug(TAG, "mUUID : "+ mUUID + " mChannelId " + mChannelId + " mItemId: " + mItemId + " playType: " + playType);
        // BOOT_PLAY requests omit the progress fields. Other play types send progress in whole
        // seconds, for example mCurrentProgress 93500 becomes currentPlayProgress=93, and they
        // send currentItemId equal to itemId.
        if (playType == BOOT_PLAY) {
            url = mPlayerControlHost + "/device/audio/getPlayMeta?needTTS=true&needErrorTTS=true&uuid=" + mUUID
                    + "&channelId=" + mChannelId + "&itemId=" + mItemId + "&playType=" + playType + "&id=" + count;
        } else {
            url = mPlayerControlHost + "/device/audio/getPlayMeta?needTTS=true&needErrorTTS=true&uuid=" + mUUID
                    + "&channelId=" + mChannelId + "&itemId=" + mItemId + "&playType=" + playType + "&id=" + count
                    + "&version=1.0.0&currentPlayProgress=" + (mCurrentProgress / 1000) + "&currentItemId=" + mItemId;
        }
        getMusicInfo(url);
    }

    /**
     * Sends the request and handles the response code. 1000 plays the returned track, 2014 or 2019
     * fall back to item 0 of the music channel, and 2001 retries NEXT_PLAY with channel 0. Each
     * fallback recurses through requestSong, at most 3 times per chain.
     */
    private void getMusicInfo(String url) {
        int resultCode = 0;
        try {
            String response = HttpTool.get(url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = JSONObject.parseObject(response);
                JSONObject result = jsonObj.getJSONObject("result");
                int code = result.getIntValue("code");
                resultCode = code;
                if (1000 == code) {
                    // A successful response ends any retry chain, so a later failure gets a fresh
                    // set of 3 retries.
                    mRequestCount = 0;
                    JSONObject object = result.getJSONObject("data");
                    parseMusic(object, false);
                } else if ((2014 == code || 2019 == code)) {
                    if (mRequestCount < 3) {
                        mRequestCount++;
                        // The fallback uses the type-5 channel recorded by getChannel and restarts
                        // from its first item.
                        mChannelId = mMusicChannelId;
                        mItemId = 0;
                        requestSong(BOOT_PLAY);
                    }
                } else if (2001 == code) {
                    if (mRequestCount < 3) {
                        mRequestCount++;
                        mChannelId = 0;
                        requestSong(NEXT_PLAY);
                    }
                }
            }
            // Because retries recurse, each nested call reports before its caller does. The
            // listener can therefore receive several onMusicInfo calls for one request, the
            // innermost first. All of them carry mMusicInfo as it stands after the whole chain.
            if (mMusicPlayEventListener != null) {
                mMusicPlayEventListener.onMusicInfo(resultCode, mMusicInfo);
            }
        } catch (Exception e) {
            if (mMusicPlayEventListener != null) {
                mMusicPlayEventListener.onMusicInfo(resultCode, mMusicInfo);
            }
        }
    }

    /**
     * Maps the two-digit forms "00" through "09" directly and parses anything else with
     * Integer.parseInt, which throws on non-numeric text.
     */
    private int getIntValue(String value) {
        if ("00".equals(value)) {
            return 0;
        } else if ("01".equals(value)) {
            return 1;
        } else if ("02".equals(value)) {
            return 2;
        } else if ("03".equals(value)) {
            return 3;
        } else if ("04".equals(value)) {
            return 4;
        } else if ("05".equals(value)) {
            return 5;
        } else if ("06".equals(value)) {
            return 6;
        } else if ("07".equals(value)) {
            return 7;
        } else if ("08".equals(value)) {
            return 8;
        } else if ("09".equals(value)) {
            return 9;
        }
        return Integer.parseInt(value);
    }

    /**
     * Converts "mm:ss" to milliseconds, for example "03:25" gives (3*60+25)*1000 = 205000. Any
     * other number of colon parts, such as "1:02:03", yields 0. Unparseable parts throw and are
     * caught, also giving 0.
     */
    private int getDuration(String time) {
        int duration = 0;
        if (time != null) {
            try {
                String[] times = time.split(":");
                int mins = 0;
                int sec = 0;
                if (times != null && times.length == 2) {
                    mins = getIntValue(times[0]);
                    sec = getIntValue(times[1]);
                }
                duration = (mins * 60 + sec) * 1000;
            } catch (Exception e) {
            }
        }
        return duration;
    }

    /**
     * Turns a track object into player state and starts playback. When falg is true, the TTS URL
     * already set by the caller is kept instead of being replaced by the track's own ttsUrl.
     */
    private void parseMusic(JSONObject object, boolean falg) {
        String channelName = "";
        if (object != null) {
            if (mChannelMap != null) {
                // A channel id not in the map, such as 0 set by the SwitchAudio and 2001 paths,
                // gives a null channelName.
                channelName = mChannelMap.get(mChannelId);
            }
            object.put("channelId", mChannelId);
            object.put("channelName", channelName);
            mPlayUrl = object.getString("playUrl");
            if (!falg) {
                // A track without ttsUrl sets mTTSUrl to null here, which selects the music-only
                // branch below.
                mTTSUrl = object.getString("ttsUrl");
            }
            mPlayMode = object.getIntValue("playMode");
            mItemId = object.getIntValue("id");
            mDuration = object.getString("duration");
            // playUrl is blanked before serialising, so the info reported upstream and to
            // listeners carries no stream URL. mPlayUrl still holds it for playback.
            object.put("playUrl", "");
            mMusicInfo = object.toJSONString();
        }

        // With a TTS URL the service plays TTS and then music; otherwise it plays music alone.
        // Either way PLAY_START is reported as soon as the service is asked to play.
        if (!TextUtils.isEmpty(mTTSUrl) && mPlayUrl != null) {
            if (mMusicPlaybackService != null) {
                mMusicPlaybackService.playTTSAndMusic(mTTSUrl, mPlayUrl);

                if (mOnALinkEventListener != null) {
                    mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                }
            }
        } else {
            if (mPlayUrl != null) {
                if (mMusicPlaybackService != null) {
                    mMusicPlaybackService.playMusic(mPlayUrl);

                    if (mOnALinkEventListener != null) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                    }
                }
            }
        }

        // Answers a status query that arrived before this track info existed.
        if (mIsWaitGetDeviceStatus) {
            mIsWaitGetDeviceStatus = false;
            if (mOnALinkEventListener != null) {
                mOnALinkEventListener.onDeviceStatusInfo(mMusicInfo);
            }
        }

        if (mOnALinkEventListener != null) {
            // The duration is reported from the server's text field here, and again from the media
            // player in onMusicDuration once it knows the real length.
            mOnALinkEventListener.sendMsg(updateDuration(getDuration(mDuration)));
            mOnALinkEventListener.sendMsg(updateProgressTime(0));
        }

        // update the channel and item id in preference
        updateSharePreference(mUUID, mChannelId, mItemId);
    }

    // PlayStatus 1-Pause 0-Start 2-Stop
    private String updateALinkMsg(int playStatus) {
        // Builds the full status report with play status, track info and volume, each stamped with
        // the current time in seconds. It also records playStatus in mCurrentPlayStatus for later
        // volume and play-mode reports, and bumps count.
        count++;
        mCurrentPlayStatus = playStatus;
        long time = System.currentTimeMillis() / 1000;
        // mMusicInfo is inserted without quotes because it is already JSON text.
        return "{\"attrSet\":[\"PlayStatus\",\"RunningAudioInfo\",\"SoundVolume\"]," +
                "\"RunningAudioInfo\":{\"when\":\"" + time + "\",\"value\":" + mMusicInfo + "}," +
                "\"SoundVolume\":{\"when\":\"" + time + "\",\"value\":\"" + mCurrentVolume + "\"}," +
                "\"uuid\":\"" + mUUID + "\"," +
                "\"PlayStatus\":{\"when\":\"" + time + "\",\"value\":\"" + playStatus + "\"}}";
    }

    /**
     * Writes the new mPlayMode into mMusicInfo and builds a full report that repeats the last play
     * status. If mMusicInfo cannot be parsed, the exception is swallowed and null is returned.
     */
    private String updatePlayMode() {
        String msg = null;
        try {
            count++;
            long time = System.currentTimeMillis() / 1000;
            JSONObject object = JSONObject.parseObject(mMusicInfo);
            object.put("playMode", mPlayMode);
            mMusicInfo = object.toJSONString();
            msg = "{\"attrSet\":[\"PlayStatus\",\"RunningAudioInfo\",\"SoundVolume\"]," +
                    "\"RunningAudioInfo\":{\"when\":\"" + time + "\",\"value\":" + mMusicInfo + "}," +
                    "\"SoundVolume\":{\"when\":\"" + time + "\",\"value\":\"" + mCurrentVolume + "\"}," +
                    "\"uuid\":\"" + mUUID + "\"," +
                    "\"PlayStatus\":{\"when\":\"" + time + "\",\"value\":\"" + mCurrentPlayStatus + "\"}}";
        } catch (Exception e) {
        }
        return msg;
    }

    private String updateProgressTime(int time) {
        // Progress value in seconds, with a fixed "when" of 0.
        return "{\"ProgressTime\":{\"when\":\"" + 0 + "\",\"value\":\"" + time + "\"}}";
    }

    private String updateDuration(int time) {
        // Converts milliseconds to whole seconds, for example 205000 becomes "205".
        return "{\"PlayDuration\":{\"when\":\"" + 0 + "\",\"value\":{\"duration\":\"" + time / 1000 + "\"}}}";
    }

    private String getASRToken() {
        // The request id is the current time in seconds, and the duration field is always the text
        // "3.0".
        long currentTime = System.currentTimeMillis() / 1000;
        return "{\"GetAsrAuthToken\":{\"when\":\"" + 0 + "\",\"value\":{\"duration\":\"" + 3.0f + "\",\"RequestId\":\"" +
                currentTime + "\"}}}";
    }

    /**
     * Reports a pause without touching playback; the caller is expected to have paused already.
     */
    public void sendPauseMusicMsg() {
        if (mOnALinkEventListener != null) {
            mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_PAUSE));
        }
    }

    public void sendStartMusicMsg() {
        if (mOnALinkEventListener != null) {
            mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
        }
    }

    /**
     * Clears the two manual-pause flags before asking the server for the next item, so the new
     * track is not held back by an earlier pause.
     */
    public void nextPlay() {
        mIsPauseBeforeRec = false;
        mIsActivePause = false;
        requestSong(NEXT_PLAY);
    }

    public void prePlay() {
        mIsPauseBeforeRec = false;
        mIsActivePause = false;
        requestSong(LAST_PLAY);
    }

    /**
     * Clamps the stored volume to 0..100, for example 120 stores 100. It then reports the volume
     * argument as passed in a SoundVolume-only message. Unlike setVolume, it does not change the
     * audio stream.
     */
    public void updateServerVolume(int volume) {
        mCurrentVolume = volume;
        if (mCurrentVolume < 0) {
            mCurrentVolume = 0;
        } else if (mCurrentVolume > 100) {
            mCurrentVolume = 100;
        }
        // report the volume over A-Link
        if (mOnALinkEventListener != null) {
            mOnALinkEventListener.sendMsg(updateVolume(volume));
        }
    }

    /**
     * Volume-only report stamped with the current time in seconds; it bumps count like the other
     * builders.
     */
    private String updateVolume(int volume) {
        count++;
        long time = System.currentTimeMillis() / 1000;
        return "{\"attrSet\":[\"SoundVolume\"]," +
                "\"SoundVolume\":{\"when\":\"" + time + "\",\"value\":\"" + volume + "\"}," +
                "\"uuid\":\"" + mUUID + "\"}";
    }

    /**
     * Parses a speech-recognition result and returns whether a TTS reply will play. A successful
     * SwitchAudio entry in serviceDataMap takes precedence and plays the returned track. Otherwise
     * the last PlayControl or SoundVolume command, or a TTS list, is executed. Any exception ends
     * parsing and returns the flag as far as it was set.
     */
    public boolean receiveRecMsg(String msg) {
        int resultCode = 0;
        int status = 0;
        boolean handledRecMsg = false;
        boolean isTTSPlay = false;
        boolean isRecivedUrl = false;
        boolean isRecivedTTSList = false;
        JSONObject result = null;
        JSONObject musicObject = null;
        try {
            JSONObject object = JSONObject.parseObject(msg);
            if (object == null) {
                return handledRecMsg;
            }
            JSONArray commandsArray = object.getJSONArray("commandList");
            result = object.getJSONObject("serviceDataMap");
            JSONArray urlArray = object.getJSONArray("ttsUrl");
            // When several commands are present, each overwrites status and mTTSUrl, so only the
            // last matching one is executed.
            if (commandsArray != null && commandsArray.size() > 0) {
                for (int i = 0; i < commandsArray.size(); i++) {
                    JSONObject object1 = JSONObject.parseObject(commandsArray.getString(i));
                    if (object1.containsKey("PlayControl")) {
                        status = STATUS_PLAY_CONTROL;
                        isRecivedUrl = true;

                        JSONObject playControlObject = object1.getJSONObject("PlayControl");
                        mPlayControl = Integer.parseInt(playControlObject.getString("value"));
                        mTTSUrl = playControlObject.getString("url");
                        // Next and previous count as TTS replies even without a URL, because they
                        // start new audio.
                        if (!TextUtils.isEmpty(mTTSUrl) || mPlayControl == ALINK_PLAY_CONTROL_NEXT ||
                                mPlayControl == ALINK_PLAY_CONTROL_PREV) {
                            isTTSPlay = true;
                        }
                    } else if (object1.containsKey("SoundVolume")) {
                        status = STATUS_VOLUME_CONTROL;
                        isRecivedUrl = true;

                        JSONObject playControlObject = object1.getJSONObject("SoundVolume");
                        mCurrentVolume = Integer.parseInt(playControlObject.getString("value"));
                        mTTSUrl = playControlObject.getString("url");
                        if (!TextUtils.isEmpty(mTTSUrl)) {
                            isTTSPlay = true;
                        }
                    }
                }
            }

            // A TTS list overrides any command status with STATUS_TTS_SPEAK, and the last entry's
            // tts_url wins.
            if (urlArray != null) {
                if (urlArray.size() > 0) {
                    isRecivedUrl = true;
                    isRecivedTTSList = true;
                    for (int i = 0; i < urlArray.size(); i++) {
                        JSONObject object1 = JSONObject.parseObject(urlArray.getString(i));
                        mTTSUrl = object1.getString("tts_url");
                        if (!TextUtils.isEmpty(mTTSUrl)) {
                            isTTSPlay = true;
                        }
                        status = STATUS_TTS_SPEAK;
                    }
                }
            }

            if (result != null) {
                musicObject = result.getJSONObject("SwitchAudio");
                if (musicObject != null) {
                    handledRecMsg = true;
                    resultCode = musicObject.getIntValue("codeId");
                    if (1000 == resultCode) {
                        mIsRecToPause = false;
                        // Channel 0 is sent with later requests after a voice-selected track,
                        // since the track did not come from a browsed channel.
                        mChannelId = 0;
                    }
                }
            }

            // update music
            if (handledRecMsg) {
                if (1000 == resultCode) {
                    JSONObject object2 = musicObject.getJSONObject("data");
                    parseMusic(object2, isRecivedTTSList);
                }
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onMusicInfo(resultCode, mMusicInfo);
                }
            } else if (isRecivedUrl) { // tts control
                executeCommand(status);
            }
        } catch (Exception e) {
        }
        return isTTSPlay;
    }

    /**
     * Handles an incoming device message: a getDeviceStatus method answers with track info, and
     * anything else is read as an attribute set and dispatched through executeCommand.
     */
    public void receiveDeviceCommand(String msg) {
        // the message may carry an ASR auth token, so its content is not logged
        LogUtils.debug(TAG, "receiveDeviceCommand");
        if (!TextUtils.isEmpty(msg)) {
            try {
                // Cleared first so that a message without its own URL cannot replay the TTS of an
                // earlier command.
                mTTSUrl = null;
                JSONObject object = JSONObject.parseObject(msg);
                if ("getDeviceStatus".equalsIgnoreCase(object.getString("method"))) {
                    getDeviceStatusInfo();
                } else {
                    int status = -1;
                    JSONObject paramsObj = object.getJSONObject("params");
                    JSONArray attrArray = paramsObj.getJSONArray("attrSet");
                    // PlayControl, SoundVolume and TTS_Speak stop the scan at once. The remaining
                    // attributes let the scan continue, so, for example, SwitchChannel followed by
                    // SwitchAudio sets both ids before one channel request is made. A later
                    // attribute's status replaces an earlier one's.
                    for (int i = 0; i < attrArray.size(); i++) {
                        if ("PlayControl".equals(attrArray.getString(i))) {
                            status = STATUS_PLAY_CONTROL;
                            JSONObject playControlObject = paramsObj.getJSONObject("PlayControl");
                            mPlayControl = Integer.parseInt(playControlObject.getString("value"));
                            mTTSUrl = playControlObject.getString("url");
                            break;
                        } else if ("SoundVolume".equals(attrArray.getString(i))) {
                            status = STATUS_VOLUME_CONTROL;
                            JSONObject playControlObject = paramsObj.getJSONObject("SoundVolume");
                            mCurrentVolume = playControlObject.getIntValue("value");
                            mTTSUrl = playControlObject.getString("url");
                            break;
                        } else if ("TTS_Speak".equals(attrArray.getString(i))) {
                            status = STATUS_TTS_SPEAK;
                            JSONObject playControlObject = paramsObj.getJSONObject("TTS_Speak");
                            mTTSUrl = playControlObject.getString("value");
                            break;
                        } else if ("SwitchChannel".equals(attrArray.getString(i))) {
                            status = STATUS_CHANNEL_CONTROL;
                            if (mMusicPlaybackService != null) {
                                mMusicPlaybackService.removeStartMusic();
                            }
                            JSONObject playControlObject = paramsObj.getJSONObject("SwitchChannel");
                            mChannelId = Integer.parseInt(playControlObject.getString("value"));
                        } else if ("SwitchAudio".equals(attrArray.getString(i))) {
                            status = STATUS_CHANNEL_CONTROL;
                            JSONObject playControlObject = paramsObj.getJSONObject("SwitchAudio");
                            mItemId = Integer.parseInt(playControlObject.getString("value"));
                        } else if ("SetPlayMode".equals(attrArray.getString(i))) {
                            status = STATUS_PLAY_MODE;
                            JSONObject playControlObject = paramsObj.getJSONObject("SetPlayMode");
                            mPlayMode = Integer.parseInt(playControlObject.getString("value"));
                        } else if ("SeekProgressTime".equals(attrArray.getString(i))) {
                            status = STATUS_PROGRESS_TIME;
                            JSONObject playControlObject = paramsObj.getJSONObject("SeekProgressTime");
                            mProgressTime = Integer.parseInt(playControlObject.getString("value"));
                        } else if ("AsrAuthToken".equals(attrArray.getString(i))) {
                            status = STATUS_GET_TOKEN;
                            JSONObject playControlObject = paramsObj.getJSONObject("AsrAuthToken");
                            JSONObject valueObj = playControlObject.getJSONObject("value");
                            mToken = valueObj.getString("token");
                            mExpireTime = valueObj.getIntValue("expire");
                            // shorten the expiry by 100 seconds and convert to milliseconds
                            mExpireTime = (mExpireTime - 100) * 1000;
                            // fall back to 60 minutes
                            if (mExpireTime < 0) {
                                mExpireTime = 3600 * 1000;
                            }
                        }
                    }
                    // Status stays -1 when no known attribute is present, which executeCommand
                    // ignores.
                    executeCommand(status);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the volume locally and runs the same path as a remote SoundVolume command: it clamps,
     * reports, applies to the stream and plays mTTSUrl if one is set.
     */
    public void setVolume(int vol) {
        mCurrentVolume = vol;
        executeCommand(STATUS_VOLUME_CONTROL);
    }

    /**
     * Acts on the fields that the parsers just filled, chosen by status.
     */
    private void executeCommand(int status) {
        switch (status) {
            case STATUS_PLAY_CONTROL:
                // Pause marks the music as paused by command, reports PLAY_PAUSE, then plays any
                // reply TTS. mIsPauseTTSEnd keeps onTTSComplete from restarting music afterwards.
                if (ALINK_PLAY_CONTROL_PAUSE == mPlayControl) {
                    mIsRecToPause = true;
                    if (mOnALinkEventListener != null) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_PAUSE));
                    }

                    if (mMusicPlaybackService != null) {
                        if (mMusicPlaybackService.isPlaying()) {
                            mMusicPlaybackService.pauseMusic();
                        }
                    }
                    mIsPauseTTSEnd = true;
                    mIsActivePause = true;
                    if (!TextUtils.isEmpty(mTTSUrl) && mMusicPlaybackService != null) {
                        mMusicPlaybackService.playTTS(mTTSUrl);
                    }
                } else if (ALINK_PLAY_CONTROL_PLAY == mPlayControl) {
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    mIsPauseBeforeRec = false;
                    mIsActivePause = false;
                    if (mOnALinkEventListener != null) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                    }

                    if (mMusicPlaybackService != null) {
                        // With a TTS reply, music is not started here; onTTSComplete starts it
                        // once the reply ends, since the pause flags were just cleared.
                        if (!TextUtils.isEmpty(mTTSUrl)) {
                            mMusicPlaybackService.playTTS(mTTSUrl);
                        } else {
                            mMusicPlaybackService.startMusic();
                        }
                    }

                } else if (ALINK_PLAY_CONTROL_NEXT == mPlayControl) {
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    mIsPauseBeforeRec = false;
                    mIsActivePause = false;

                    // Next and previous are requested only while a playback service is attached.
                    if (mMusicPlaybackService != null) {
                        mMusicPlaybackService.resetTTSOrMusic();
                        requestSong(NEXT_PLAY);
                    }
                } else if (ALINK_PLAY_CONTROL_PREV == mPlayControl) {
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    mIsPauseBeforeRec = false;
                    mIsActivePause = false;

                    if (mMusicPlaybackService != null) {
                        mMusicPlaybackService.resetTTSOrMusic();
                        requestSong(LAST_PLAY);
                    }
                } else if (ALINK_PLAY_CONTROL_STOP == mPlayControl) {
                    if (mOnALinkEventListener != null) {
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_STOP));
                    }
                }
                break;
            case STATUS_VOLUME_CONTROL:
                // Clamps the volume to 0..100 before it is reported and applied, for example -5
                // becomes 0.
                if (mCurrentVolume < 0) {
                    mCurrentVolume = 0;
                } else if (mCurrentVolume > 100) {
                    mCurrentVolume = 100;
                }
                // report the new volume over A-Link
                if (mOnALinkEventListener != null) {
                    // Reports the new volume together with the play status last sent, so the
                    // upstream play state is left unchanged.
                    mOnALinkEventListener.sendMsg(updateALinkMsg(mCurrentPlayStatus));
                }

                setMusicVolume(mCurrentVolume);

                if (mMusicPlaybackService != null) {
                    if (!TextUtils.isEmpty(mTTSUrl)) {
                        mMusicPlaybackService.playTTS(mTTSUrl);
                    }
                }

                break;
            case STATUS_CHANNEL_CONTROL:
                // Clears the pause flags and requests whatever mChannelId and mItemId now hold, as
                // set by SwitchChannel or SwitchAudio.
                mIsRecToPause = false;
                mIsPauseTTSEnd = false;
                mIsPauseBeforeRec = false;
                mIsActivePause = false;
                requestSong(CHANGE_CHANNEL);
                break;
            case STATUS_TTS_SPEAK:
                if (!TextUtils.isEmpty(mTTSUrl) && mMusicPlaybackService != null) {
                    mMusicPlaybackService.playTTS(mTTSUrl);
                }
                break;
            case STATUS_PLAY_MODE:
                if (mOnALinkEventListener != null) {
                    mOnALinkEventListener.sendMsg(updatePlayMode());
                }
                break;
            case STATUS_PROGRESS_TIME:
                // The seek target arrives in seconds and is converted to milliseconds, for example
                // 90 becomes 90000.
                seekTo(mProgressTime * 1000);
                break;
            case STATUS_GET_TOKEN:
                if (mOnALinkEventListener != null) {
                    // Hands over the token with its adjusted lifetime in milliseconds.
                    mOnALinkEventListener.onReceivedToken(mExpireTime, mToken);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pauses playback on focus loss and resumes it when focus comes back.
     *
     * @param focusChange
     */
    private void adjustAudioFocus(int focusChange) {
        // All three loss kinds pause in the same way, including the transient one that allows
        // ducking. A gain resumes only if a loss caused the pause, so music paused by a command
        // stays paused.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mMusicLossFocus = false;
                if (mMusicPlaybackService != null) {
                    if (mIsMusicLossFocusPause) {
                        mIsMusicLossFocusPause = false;
                        mMusicPlaybackService.startTTSOrMusic();
                    } else {
                        return;
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mMusicLossFocus = true;
                if (mMusicPlaybackService != null) {
                    mIsMusicLossFocusPause = true;
                    mMusicPlaybackService.pauseTTSOrMusic();
                }
                break;
        }
    }

    public void adjustAudioManagerListener(boolean gainAudioFocus) {
        if (mAudioManager == null) {
            return;
        }
        if (gainAudioFocus) {
            // Requests permanent focus on the music stream; changes then arrive in
            // adjustAudioFocus through mAudioFocusListener.
            mAudioManager.requestAudioFocus(mAudioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * Sets the divisor applied to the volume before it is set on the music stream.
     *
     * @param fallOff
     */
    public void setVolFallOff(float fallOff) {
        mVolFallOff = fallOff;
    }

    /**
     * Maps the 0..100 volume onto the stream's scale by dividing by mVolFallOff and rounding to
     * the nearest whole number. A divisor of 0 or less applies the volume unchanged.
     */
    private void setMusicVolume(int volume) {
        if (mAudioManager == null) {
            return;
        }

        if (mVolFallOff > 0) {
            // With the default 6.67, volume 100 gives (100/6.67*10+5)/10 = 15.49, which truncates
            // to 15, and volume 20 gives 3.
            volume = (int) ((volume / mVolFallOff * 10 + 5) / 10);
        }

        LogUtils.debug(TAG, "setMusicVolume " + "volume : " + volume + " mVolFallOff: " + mVolFallOff);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Receives track info and playback events for display.
     */
    public interface onMusicPlayEventListener {

        /**
         * requestCode is the server result code, or 0 when no response was parsed; info is the
         * current mMusicInfo, which may still be null.
         */
        void onMusicInfo(int requestCode, String info);


        /**
         * Status 101 prepared, 102 completed, 103 error, 104 duration, 105 position, 106 seek
         * done, 107 TTS done, 108 TTS prepared. For 104 and 105, info is in milliseconds;
         * otherwise it is 0.
         */
        void onMusicEvent(int status, int info);
    }

    public interface onALinkStatusEventListener {
        /**
         * Receives every upstream JSON message built in this class; it may be null when
         * updatePlayMode fails.
         */
        void sendMsg(String info);

        /**
         * expire is in milliseconds after adjustment.
         */
        void onReceivedToken(int expire, String token);

        void onTTSUrlReceive();

        /**
         * Receives mMusicInfo in answer to a getDeviceStatus query.
         */
        void onDeviceStatusInfo(String status);

    }
}
