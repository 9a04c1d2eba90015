/*
 * Plays short prompt sounds from raw resources with MediaPlayer: a start cue on the Bluetooth SCO
 * stream, and an end cue and error cues on the music stream. Each play method releases all three
 * players, builds a fresh player that prepares asynchronously, starts it once prepared and gives
 * it the caller's completion listener. If no player can be built, the listener is called at once
 * with null. At most one of the three players exists at a time.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放的逻辑封装在这里
 */
public class MediaManager {
    /**
     * Stream choices for createMedia: TYPE_MUSIC picks STREAM_MUSIC and any other value picks the
     * SCO stream.
     */
    private static final int TYPE_MUSIC = 201;
    private static final int TYPE_SCO = 202;

    /**
     * Error codes for playError; each picks a raw sound by name, so 104 plays network_weak.
     */
    public static final int ERROR_8011 = 101;
    public static final int ERROR_8012 = 102;
    public static final int ERROR_8013 = 103;
    public static final int ERROR_NETWORK_WEAK = 104;
    public static final int ERROR_NETWORK_RETRY = 105;
    public static final int ERROR_RECORD_ERROR = 106;

    private MediaPlayer mBeginPlayer, mOverPlayer, mErrorPlayer;

    public void playBegin(MediaPlayer.OnCompletionListener xunfeiMediaListener) {
        // release nulls every player, so the null check below always passes and a new player is
        // built on every call.
        release();
        if (mBeginPlayer == null) {
            // getIdentifier finds the sound by name at runtime and yields 0 if the raw resource is
            // missing; openRawResourceFd then throws, createMedia returns null and the else branch
            // completes at once.
            int identifier = SpeechManager.getInstance().getContext().getResources().getIdentifier("asrstart", "raw",
                    SpeechManager.getInstance().getContext().getPackageName());
            mBeginPlayer = createMedia(SpeechManager.getInstance().getContext(), identifier, TYPE_SCO);
        }
        if (mBeginPlayer != null) {
            mBeginPlayer.setOnCompletionListener(xunfeiMediaListener);
            // The player is already preparing asynchronously, so playback starts from this
            // callback rather than here.
            mBeginPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mBeginPlayer.start();
                }
            });
        } else {
            xunfeiMediaListener.onCompletion(mBeginPlayer);
        }
    }

    public void playOver(MediaPlayer.OnCompletionListener xunfeiMediaListener) {
        release();
        if (mOverPlayer == null) {
            int identifier = SpeechManager.getInstance().getContext().getResources().getIdentifier("asrstop", "raw",
                    SpeechManager.getInstance().getContext().getPackageName());
            mOverPlayer = createMedia(SpeechManager.getInstance().getContext(), identifier, TYPE_MUSIC);
        }

        if (mOverPlayer != null) {
            mOverPlayer.setOnCompletionListener(xunfeiMediaListener);
            mOverPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mOverPlayer.start();
                }
            });
        } else {
            xunfeiMediaListener.onCompletion(mOverPlayer);
        }
    }

    public void playError(MediaPlayer.OnCompletionListener xunfeiMediaListener, int errorCode) {
        release();
        if (mErrorPlayer == null) {
            // Fallback for codes outside the table, such as 0 or 999; ERROR_8012 maps to the same
            // sound.
            String errorName = "music_no_data";
            switch (errorCode) {
                case ERROR_8011: {
                    errorName = "music_not_found";
                    break;
                }
                case ERROR_8012: {
                    errorName = "music_no_data";
                    break;
                }
                case ERROR_8013: {
                    errorName = "server_timeout";
                    break;
                }
                case ERROR_NETWORK_WEAK: {
                    errorName = "network_weak";
                    break;
                }
                case ERROR_NETWORK_RETRY: {
                    errorName = "network_retry";
                    break;
                }
                case ERROR_RECORD_ERROR: {
                    errorName = "record_error";
                    break;
                }
                default:
                    break;
            }

            int identifier = SpeechManager.getInstance().getContext().getResources().getIdentifier(errorName, "raw", SpeechManager.getInstance().getContext().getPackageName());
            mErrorPlayer = createMedia(SpeechManager.getInstance().getContext(), identifier, TYPE_MUSIC);
        }

        if (mErrorPlayer != null) {
            mErrorPlayer.setOnCompletionListener(xunfeiMediaListener);
            mErrorPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mErrorPlayer.start();
                }
            });
        } else {
            xunfeiMediaListener.onCompletion(mErrorPlayer);
        }
    }

    public void release() {
        if (mBeginPlayer != null) {
            mBeginPlayer.setOnPreparedListener(null);
            mBeginPlayer.setOnCompletionListener(null);
            mBeginPlayer.release();
            mBeginPlayer = null;
        }
        if (mOverPlayer != null) {
            mOverPlayer.setOnPreparedListener(null);
            mOverPlayer.setOnCompletionListener(null);
            mOverPlayer.release();
            mOverPlayer = null;
        }
        if (mErrorPlayer != null) {
            mErrorPlayer.setOnPreparedListener(null);
            mErrorPlayer.setOnCompletionListener(null);
            mErrorPlayer.release();
            mErrorPlayer = null;
        }
    }

    public MediaPlayer createMedia(Context context, int resId, int type) {
        try {
            // Any exception from opening, configuring or preparing is caught and gives a null
            // result, which the play methods treat as nothing to play.
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(resId);
            if (assetFileDescriptor == null)
                return null;

            final MediaPlayer player = new MediaPlayer();

            player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            if (TYPE_MUSIC == type) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                // Bluetooth SCO stream
                player.setAudioStreamType(6);
            }
            // setDataSource has already taken the file range, so the descriptor can be closed
            // before preparing.
            assetFileDescriptor.close();

            // Returns while the player is still preparing; callers must attach an
            // OnPreparedListener to start playback.
            player.prepareAsync();

            return player;

        } catch (Exception ex) {
            return null;
        }
    }

}
