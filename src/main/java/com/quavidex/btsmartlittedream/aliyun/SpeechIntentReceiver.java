/*
 * Turns media-button broadcasts into player commands, acting only on key releases. Each command
 * goes by the music source index from TulingsMusic: indexes 1 and 2 go to OnlineMediaManager, and
 * any other value goes to MediaManager. Play and pause share static timing state, so a pause that
 * comes soon after a play can be detected as a combined play+pause gesture. No key is handled
 * while the audio mode is MODE_IN_COMMUNICATION.
 */
package com.quavidex.btsmartlittedream.aliyun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

/**
 * 实时监听媒体按键广播
 */
@SuppressLint("InlinedApi")
public class SpeechIntentReceiver extends BroadcastReceiver {

    private static final String TAG = SpeechIntentReceiver.class.getSimpleName();

    /**
     * These fields are static, so their values carry over between broadcasts even when each
     * broadcast gets a new receiver instance. playkeyTime starts at 0, so the first play+pause
     * passes the 3000 ms gap check on any real clock.
     */
    private static long playkeyTime;//上次触发 play+pause 语音操作的时刻
    private static long lastTime;//播放器开始播放最后的时刻
    private static boolean isPlayEnable;//播放器当前是否处于播放状态
    /**
     * Pause sets this to true and clears it 1000 ms later. A play arriving in that time schedules
     * its own clear after 500 ms, so the flag can end sooner.
     */
    private static boolean isOpera;//是否调用了 暂停播放语音操作

    @Override
    public void onReceive(Context context, Intent intent) {

        // 音频模式 3 时不处理按键
        if (null != intent && MusicUtils.getInstance().getAudioMode() != AudioManager.MODE_IN_COMMUNICATION) {

            logShow("onReceive: " + intent.getAction());
            //判断收到的广播是 多媒体按键广播  且 不为空
            if ((Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && intent.getExtras() != null)) {
                // 获得KeyEvent对象  
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // 只处理松开按钮  
                if (keyEvent == null || KeyEvent.ACTION_UP != keyEvent.getAction()) {
                    return;
                }
                //ACTION_DOWN 按下    ACTION_UP 松开
                logShow("keyEvent: " + keyEvent.getKeyCode());

                // 获得按键码  
                // 这些都是可能的按键码，末尾的注释是对应蓝牙耳机的按钮，可参考  
                // 音乐来源 1、2 为图灵音乐，其余为本地音乐
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:// 下一首 --- 飞利浦科技|53W|ON AIR  
                        logShow("KEYCODE_MEDIA_NEXT");
                        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                            OnlineMediaManager.getInstance().playNext();
                        } else {
                            MediaManager.getInstance().playNext();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:// 上一首 --- 飞利浦科技|53W|OFF AIR  
                        logShow("KEYCODE_MEDIA_PREVIOUS");
                        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                            OnlineMediaManager.getInstance().playPre();
                        } else {
                            MediaManager.getInstance().playPre();
                        }
                        break;
                    // Both players treat stop as a pause. The local player gets pauseMusic here,
                    // while the pause key calls pauseMusicUser.
                    case KeyEvent.KEYCODE_MEDIA_STOP:// 停止 --- 飞利浦科技|53W|<-  
                        logShow("KEYCODE_MEDIA_STOP");
                        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                            OnlineMediaManager.getInstance().pauseMusicUser();
                        } else {
                            MediaManager.getInstance().pauseMusic();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY: //play
                        logShow("KEYCODE_MEDIA_PLAY");

                        // The pause branch compares against this flag and timestamp to decide
                        // whether it follows a play closely enough to count as the gesture.
                        isPlayEnable = true;

                        lastTime = System.currentTimeMillis();

                        // Handler() with no arguments binds to the current thread's Looper.
                        // onReceive runs on the main thread, so the runnable runs there after the
                        // delay.
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isOpera = false;
                            }
                        }, 500);


                        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                            OnlineMediaManager.getInstance().startMusicUser();
                        } else {
                            MediaManager.getInstance().startMusicUser();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE://pause
                        logShow("KEYCODE_MEDIA_PAUSE");
                        long time = System.currentTimeMillis();

                        isOpera = true;

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isOpera = false;
                            }
                        }, 1000);

                        logShow("time:" + time);
                        logShow("lastTime:" + lastTime);
                        logShow("playkeyTime:" + playkeyTime);
                        logShow("isPlayEnable:" + isPlayEnable);

                        if (TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1 || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2) {
                            OnlineMediaManager.getInstance().pauseMusicUser();
                        } else {
                            // The local player is paused only if it reports playing. The online
                            // player is paused every time.
                            if (MediaManager.getInstance().isPlaying()) {
                                logShow("isPlaying");
                                MediaManager.getInstance().pauseMusicUser();
                            }
                        }

                        // Example: a play at 10000 ms and a pause at 10600 ms give 600 < 1000.
                        // With playkeyTime at 0, 10600 > 3000 also holds, so the gesture is logged
                        // and playkeyTime becomes 10600. A repeat at 12000/12400 then fails,
                        // because 12400 - 10600 = 1800 is not over 3000.
                        if (time - lastTime < 1000 && time - playkeyTime > 3000 && isPlayEnable) {
                            logShow("play+pause:" + "operaSpeech");
                            playkeyTime = time;
                        }

                        // Resetting here means a second pause with no new play cannot match,
                        // because isPlayEnable is now false.
                        lastTime = 0;
                        isPlayEnable = false;
                        break;
                    // The combined play/pause key is only logged and sends no player command.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE://播放暂停
                        logShow("KEYCODE_MEDIA_PLAY_PAUSE");
                        break;
                }
            }
        } else {
            logShow("intent is null");
        }
    }

    /**
     * Every message, routine ones included, is logged at error level under TAG.
     */
    private void logShow(String str) {
        Log.e(TAG, str);
    }
}
