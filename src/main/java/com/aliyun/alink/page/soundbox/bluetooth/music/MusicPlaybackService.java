/*
 * Android service that owns one MediaPlayerController and one MediaTask and registers itself with
 * ALinkManager so other code can reach it. Its play, pause, seek and release calls are forwarded
 * to the task's background thread. Player callbacks come back through an anonymous listener, which
 * hands each event to the onMusicPlayEventListener that is set, or drops it if none is. Query
 * methods such as isPlaying read the controller directly. onDestroy tears everything down and
 * clears the registration.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.pal.business.ALinkManager;

public class MusicPlaybackService extends Service{


	private MediaTask mMediaTask;
	private MediaPlayerController mMediaPlayerController;
	/**
	 * Set from outside; while it is null, every forwarded player event is ignored.
	 */
	private onMusicPlayEventListener mMusicPlayEventListener;
	private String mPlayerUrl;

	private static String TAG = MusicPlaybackService.class.getSimpleName();

	public interface onMusicPlayEventListener {
		public void onPlayMusicPrepared(boolean canPlay);
		public void onPlayMusicComplete();
		public void onPlayMusicError();
		public void onTTSComplete();
		public void onTTSPrepared();
		public void onMusicPosition(MediaPlayer player, int msec);
		public void onMusicSeekCompletion(MediaPlayer player);
		public void onMusicDuration(MediaPlayer player, int duration);
	}
	
	public void setMusicPlayEventListener(onMusicPlayEventListener listener) {
		mMusicPlayEventListener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; callers reach the instance through the ALinkManager registration
		// instead.
		return null;
	}
	
	@Override
	public void onDestroy() {
		destroyMedia();
		// Teardown comes first, and then the registration is cleared so that callers stop reaching
		// this instance.
		ALinkManager.getInstance().setMusicPlaybackService(null);
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		// createMedia only builds objects that are still null, so running it both here and in
		// onStartCommand creates each object once.
		checkAndUpdateMedia();
		super.onCreate();
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        checkAndUpdateMedia();
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and registers the service again.
        return Service.START_STICKY;
    }
    
    private void checkAndUpdateMedia() {
    	createMedia();
    	ALinkManager.getInstance().setMusicPlaybackService(this);
    }
    
	@Override  
    public void onRebind(Intent intent) {  
        super.onRebind(intent);  
    }  
  
    @Override  
    public boolean onUnbind(Intent intent) {  
        return super.onUnbind(intent);  
    }
	
	public void createMedia() {
		if(null == mMediaPlayerController) {
			mMediaPlayerController = new MediaPlayerController();
			mMediaPlayerController.setMediaPlayerListener(new MediaPlayerController.MediaPlayerListener() {
				
				@Override
				public void onMusicCompletion() {
					// Queues the music release before telling the listener, so the release sits
					// ahead of any command the listener posts in response.
					destroyMusic();
					if(null != mMusicPlayEventListener) {
						mMusicPlayEventListener.onPlayMusicComplete();
					}
				}
				
				@Override
				public void onMusicPrepared(boolean bPlay) {
					if(null != mMusicPlayEventListener) {
						mMusicPlayEventListener.onPlayMusicPrepared(bPlay);
					}
				}
				
				@Override
				public void onMusicError() {
					if(null != mMusicPlayEventListener) {
						mMusicPlayEventListener.onPlayMusicError();
					}
				}
				
				@Override
				public void onMusicPosition(MediaPlayer mp, int msec) {
					if(null != mMusicPlayEventListener) {
						mMusicPlayEventListener.onMusicPosition(mp, msec);
					}
				}
				
				@Override
				public void onMusicSeekCompletion(MediaPlayer mp) {
					if (mMusicPlayEventListener != null) {
						mMusicPlayEventListener.onMusicSeekCompletion(mp);
					}
				}

				@Override
				public void onMusicDuration(MediaPlayer mp, int duration) {
					if (mMusicPlayEventListener != null) {
						mMusicPlayEventListener.onMusicDuration(mp, duration);
					}
				}


				@Override
				public void onTTSCompletion(MediaPlayer mp) {
					if(null != mMusicPlayEventListener) {
						mMusicPlayEventListener.onTTSComplete();
					}
				}
				
				@Override
				public void onTTSPrepared(MediaPlayer mp) {
					if(null != mMusicPlayEventListener) {
						mMusicPlayEventListener.onTTSPrepared();
					}
				}
			});
		}
		if(null == mMediaTask) {
			// The task is built after the controller, so that it receives a non-null controller.
			mMediaTask = new MediaTask(mMediaPlayerController);
		}
	}
	
	/**
	 * Detaches the listener so late player callbacks are not forwarded after destruction, and
	 * releases the players here, as the task's thread quits with its queue.
	 */
	private void destroyMedia() {
		if(null != mMediaPlayerController) {
			mMediaPlayerController.setMediaPlayerListener(null);
			mMediaPlayerController.releaseMusic();
			mMediaPlayerController.destroyTTS(true);
			mMediaPlayerController = null;
		}
		if(null != mMediaTask) {
			mMediaTask.destroy();
		}
		mMediaTask = null;
	}
	
	public boolean isPause() {
		// Reads the controller on the caller's thread rather than through the task queue, so a
		// pause or start that is posted but not yet handled is not reflected. Returns false once
		// media is destroyed.
		if(null != mMediaPlayerController) {
			return mMediaPlayerController.isMusicPause();
		}else {
			return false;
		}
	}
	
	public boolean isPlaying() {
		if(null != mMediaPlayerController) {
			return mMediaPlayerController.isMusicPlaying();
		}else {
			return false;
		}
	}
	
	public void playTTS(String playUrl) {
		if(null != mMediaTask) {
			mMediaTask.playTTS(playUrl);
		}
	}
	
	public void playTTSAndMusic(String mTTSUrl, String playUrl) {
		if(null != mMediaTask) {
			mMediaTask.playTTSAndMusic(mTTSUrl, playUrl);
		}
	}
	
	public void playMusic(String playUrl) {
		LogUtils.debug(TAG, "media onPlayMusicPrepared mPlayUrl :"+playUrl + " mMediaTask: " + mMediaTask);
		if(null != mMediaTask) {
			mMediaTask.playMusic(playUrl);
		}
	}
	
	public void pauseMusic() {
		if(null != mMediaTask) {
			mMediaTask.pause();
		}
	}
	
	public void startMusic() {
		if(null != mMediaTask) {
			mMediaTask.start(0);
		}
	}
	public void removeStartMusic() {
		if(null != mMediaTask) {
			mMediaTask.removeStartCmd();
		}
	}
	
	public void startMusic(int delayTime) {
		if(null != mMediaTask) {
			mMediaTask.start(delayTime);
		}
	}

	public void seekMusicTo(int msec) {
		if (null != mMediaTask) {
			mMediaTask.seekTo(msec);
		}
	}
	
	/**
	 * Also runs from the completion callback; it queues the release and clears the remembered URL.
	 */
	public void destroyMusic() {
		if(null != mMediaTask) {
			mMediaTask.release();
		}
		mPlayerUrl = null;
	}

	public void stopMedia() {
		if(null != mMediaTask) {
			mMediaTask.stopMedia();
		}
	}

	public void releaseTTS(boolean bDestroy) {
		if(null != mMediaTask) {
			mMediaTask.releaseTTS(bDestroy);
		}
	}

	private void resumeMusic() {
		// Queues a start only when the controller reports paused, so a playing or stopped track is
		// left alone.
		if(isPause()) {
			startMusic();
		}
	}

	public void pauseTTSOrMusic() {
		if(null != mMediaTask) {
			mMediaTask.pauseTTSOrMusic();
		}
	}

	public void startTTSOrMusic() {
		if(null != mMediaTask) {
			mMediaTask.startTTSOrMusic();
		}
	}



	public void resetTTSOrMusic() {
		if(null != mMediaTask) {
			mMediaTask.resetTTSOrMusic();
		}
	}
}
