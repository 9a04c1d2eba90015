/*
 * Runs media commands on a background looper thread, so that calls into the MediaPlayerController
 * happen one at a time and off the caller's thread. Each public method packs a command code into a
 * Message and posts it to TaskHandler, along with any URL, position or flag. TaskHandler's switch
 * then calls the matching controller method. Playing music, or TTS followed by music, starts a
 * once-a-second progress poll that re-posts itself until a release or stop command removes it.
 * changeThread and destroy quit the current thread. After destroy the handler is null, so every
 * command method returns without posting.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.page.soundbox.bluetooth.tools.CommonHandler;

public class MediaTask implements CommonHandler.MessageHandler{
	private static final int MAX_POSITION_TIME = 1000;
	private static final int COMMAND_MUSIC_PLAY = 101;
	private static final int COMMAND_MUSIC_STOP = 102;
	private static final int COMMAND_MUSIC_START = 103;
	private static final int COMMAND_MUSIC_PAUSE = 104;
	private static final int COMMAND_MUSIC_RELEASE = 105;
	private static final int COMMAND_STOP_MEDIA = 106;
	private static final int COMMAND_WAIT_MUSIC_PLAY = 107;
	private static final int COMMAND_TTS_PLAY = 108;
	private static final int COMMAND_TTS_MUSIC_PLAY = 109;
	private static final int COMMAND_UPDATE_PROGRESS = 110;
	private static final int COMMAND_SEEK_TO = 111;
	private static final int COMMAND_TTS_RELEASE =112;
	
	// 这是暂停TTS和音乐的
	private static final int COMMAND_PAUSE_TTS_OR_MUSIC = 113;

	// 这是播放TTS和音乐的
	private static final int COMMAND_START_TTS_OR_MUSIC = 114;

	// 这是初始化TTS和音乐组件的
	private static final int COMMAND_RESET_TTS_OR_MUSIC = 115;


	private MediaPlayerController mMediaPlayerController;
	private TaskHandler mHandler;
	private HandlerThread mHandlerThread;
	private CommonHandler mUiHandler;
	/**
	 * Counts thread replacements and is used only to build the thread name: the first thread is
	 * MediaTask-0 and the next is MediaTask-1.
	 */
	private int mThreadCount;

	
	public MediaTask(MediaPlayerController mediaPlayerController) {
		mMediaPlayerController = mediaPlayerController;
		initHandler();
	}
	private void initHandler() {
		String threadTag = "MediaTask-"+mThreadCount;
		initThreadHandler(threadTag);
		mUiHandler = new CommonHandler(Looper.getMainLooper(),this);
		
	}

	/**
	 * Quits the current looper thread, which drops any commands still queued on it, then starts a
	 * fresh thread under a new name; the controller and the main-thread handler are kept.
	 */
	public void changeThread() {
		mThreadCount++;
		cancel();
		String threadTag = "MediaTask-"+mThreadCount;
		initThreadHandler(threadTag);
	}

	private void initThreadHandler(String threadTag) {
		int priority = 10;
		mHandlerThread = new HandlerThread(threadTag, priority);
		mHandlerThread.start();
		mHandler = new TaskHandler(mHandlerThread.getLooper());
	}

	/**
	 * Quits and interrupts the thread only if it exists and is not already marked interrupted, so
	 * a second cancel skips the quit; onCancelled runs in every case.
	 */
	private void cancel() {
		try {
			if (null != mHandlerThread && !mHandlerThread.isInterrupted()) {
				mHandlerThread.quit();
				mHandlerThread.interrupt();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		onCancelled();
	}
	public void playTTS(String playUrl) {
		if(null != mHandler) {
			Message msg = new Message();
			msg.what = COMMAND_TTS_PLAY;
			msg.obj = playUrl;
			// Drops a still-queued TTS request first, so that when several arrive before the
			// thread reaches them, only the newest URL is played.
			mHandler.removeMessages(COMMAND_TTS_PLAY);
			mHandler.sendMessage(msg);
		}
	}
	
	public void playTTSAndMusic(String mTTSUrl, String playUrl) {
		if(null != mHandler) {
			MusicParam param = new MusicParam(mTTSUrl, playUrl);
			Message msg = new Message();
			msg.what = COMMAND_TTS_MUSIC_PLAY;
			msg.obj = param;
			// Like playTTS, only the newest pending TTS-and-music pair is kept.
			mHandler.removeMessages(COMMAND_TTS_MUSIC_PLAY);
			mHandler.sendMessage(msg);
		}
	}
	
	public void playMusic(String playUrl) {
		if(null != mHandler) {
			// When the controller cannot play yet, a wait command is posted one second later
			// instead, after any earlier wait is removed. Handling it calls playMusic again with
			// the same URL, so the check repeats each second until the controller is ready.
			if(mMediaPlayerController.musicCanPlay()) {
				Message msg = new Message();
				msg.what = COMMAND_MUSIC_PLAY;
				msg.obj = playUrl;
				mHandler.removeMessages(COMMAND_MUSIC_PLAY);
				mHandler.sendMessage(msg);
			}else {
				mHandler.removeMessages(COMMAND_WAIT_MUSIC_PLAY);
				Message msg = new Message();
				msg.what = COMMAND_WAIT_MUSIC_PLAY;
				msg.obj = playUrl;
				if(msg.arg1 > 3) {
					return;
				}else {
					msg.arg1 ++;
				}
				mHandler.sendMessageDelayed(msg,1000);
			}
		}
	}
	
	public void start(int delayTime) {
		if(null != mHandler) {
			mHandler.removeMessages(COMMAND_MUSIC_START);
			// A positive delay posts the start that many milliseconds later, and zero or a
			// negative delay starts at once. Either way an earlier pending start is dropped first,
			// which removeStartCmd also does on its own.
			if(delayTime > 0) {
				mHandler.sendEmptyMessageDelayed(COMMAND_MUSIC_START,delayTime);
			} else {
				mHandler.sendEmptyMessage(COMMAND_MUSIC_START);
			}
		}
	}

	public void removeStartCmd(){
		if(null != mHandler) {
			mHandler.removeMessages(COMMAND_MUSIC_START);
		}
	}
	
	public void pause() {
		if(null != mHandler) {
			mHandler.sendEmptyMessage(COMMAND_MUSIC_PAUSE);
		}
	}
	
	public void seekTo(int msec) {
		if(null != mHandler) {
			Message msg = new Message();
			msg.what = COMMAND_SEEK_TO;
			msg.arg1 = msec;
			mHandler.sendMessage(msg);
		}
	}
	
	public void release() {
		if(null != mHandler) {
			mHandler.sendEmptyMessage(COMMAND_MUSIC_RELEASE);
		}
	}
	
	public void stopMedia() {
		if(null != mHandler) {
			mHandler.sendEmptyMessage(COMMAND_STOP_MEDIA);
		}
	}

	/**
	 * The flag travels as arg1, 1 for true and 0 for false, and is turned back into a boolean when
	 * the command is handled.
	 */
	public void releaseTTS(boolean bDestroy) {
		if(null != mHandler) {
			Message msg = new Message();
			msg.what = COMMAND_TTS_RELEASE;
			if (bDestroy) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			mHandler.sendMessage(msg);
		}
	}

	public void pauseTTSOrMusic() {
		if(null != mHandler) {
			mHandler.sendEmptyMessage(COMMAND_PAUSE_TTS_OR_MUSIC);
		}
	}

	public void startTTSOrMusic() {
		if(null != mHandler) {
			mHandler.sendEmptyMessage(COMMAND_START_TTS_OR_MUSIC);
		}
	}

	public void resetTTSOrMusic() {
		if(null != mHandler) {
			mHandler.sendEmptyMessage(COMMAND_RESET_TTS_OR_MUSIC);
		}
	}

	/**
	 * After this the command methods see a null handler and return without posting anything.
	 */
	public void destroy() {
		cancel();
		mHandler = null;
		mUiHandler = null;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
	}

	protected void onCancelled() {
	}

	/**
	 * Handles each command on the background looper, so controller calls made here run one at a
	 * time. Exceptions thrown inside are caught, so that one failing command does not end the
	 * thread.
	 */
	private class TaskHandler extends Handler {

		public TaskHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
					case COMMAND_MUSIC_PLAY:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.playMusic((String) msg.obj);
							// Only one progress poll is meant to be pending, so any earlier one is
							// removed before a new one is scheduled a second from now.
							mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
							mHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, 1000);
						}
						break;
					case COMMAND_MUSIC_START:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.startMusic();
						}
						break;
					case COMMAND_MUSIC_PAUSE:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.pauseMusic();
						}
						break;
					case COMMAND_MUSIC_RELEASE:
						// Stops the progress poll together with the music, so it does not keep
						// querying a released player.
						mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
						if(null != mMediaPlayerController) {
							mMediaPlayerController.releaseMusic();
						}
						break;
					case COMMAND_STOP_MEDIA:
						mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
						if(null != mMediaPlayerController) {
							mMediaPlayerController.releaseMusic();
							mMediaPlayerController.destroyTTS(true);
						}
						break;
					case COMMAND_WAIT_MUSIC_PLAY:
						// Re-runs the readiness check on this thread; playMusic then posts either
						// the play or another wait.
						MediaTask.this.playMusic((String)msg.obj);
						break;
					case COMMAND_TTS_PLAY:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.playTTS((String)msg.obj);
						}
						break;
					case COMMAND_TTS_MUSIC_PLAY:
						if(null != mMediaPlayerController) {
							MusicParam param = (MusicParam) msg.obj;
							mMediaPlayerController.playTTSAndMusic(param.mTTSUrl, param.mMusicUrl);
							mHandler.removeMessages(COMMAND_UPDATE_PROGRESS);
							mHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, 1000);
						}
						break;
					case COMMAND_UPDATE_PROGRESS:
						if(null != mMediaPlayerController) {
							// Queries the position and re-posts itself, giving a poll every 1000
							// ms that runs until a release or stop command removes it.
							mMediaPlayerController.getMusicCurrentPosition();
							mHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, 1000);
						}
						break;
					case COMMAND_SEEK_TO:
						// Skips this seek if a later one is still queued, because that one
						// supersedes it.
						if(mHandler.hasMessages(COMMAND_SEEK_TO)) {
							break;
						}
						if(null != mMediaPlayerController) {
							mMediaPlayerController.seekMusicTo(msg.arg1 );
						}
						break;
					case COMMAND_TTS_RELEASE:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.destroyTTS(msg.arg1 == 1 ? true : false);
						}
						break;
					case COMMAND_PAUSE_TTS_OR_MUSIC:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.pauseTTSOrMusic();
						}
						break;
					case COMMAND_START_TTS_OR_MUSIC:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.startTTSOrMusic();
						}
						break;
					case COMMAND_RESET_TTS_OR_MUSIC:
						if(null != mMediaPlayerController) {
							mMediaPlayerController.resetTTSOrMusicState();
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		}
	}
}
