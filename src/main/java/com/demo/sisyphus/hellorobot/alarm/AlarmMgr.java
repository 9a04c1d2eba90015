/*
 * Keeps a process-wide list of scheduled alarms, stored as JSON in shared preferences, and
 * schedules each one with AlarmManager so that AlarmService starts at the alarm's time and hands
 * the token back through alertStarted. Started tokens queue in mTokenLists, and the head of that
 * queue drives audio playback. The alarm's asset files, which saveToFile downloads into the app's
 * alarm folder as .mp3, are copied into assetPlayOrder and played one MediaPlayer at a time. Each
 * completion plays the next file. An emptied queue ends a round, and then the loop count and the
 * optional loop pause decide whether the round repeats, waits on a delayed handler message, or the
 * alarm leaves the queue.
 */
package com.demo.sisyphus.hellorobot.alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.demo.sisyphus.hellorobot.Util.DebugLog;
import com.demo.sisyphus.hellorobot.Util.Util;
import com.demo.sisyphus.hellorobot.alarm.alerts.AvsSetAlertItem;
import com.demo.sisyphus.hellorobot.alarm.alerts.CtmAlertFinishItem;
import com.demo.sisyphus.hellorobot.alarm.alerts.CtmRemindAlertLoopStartItem;
import com.demo.sisyphus.hellorobot.alarm.alerts.CtmStartAlertItem;
import com.demo.sisyphus.hellorobot.system.SoundPlayerEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AlarmMgr {


    private static final int ALARM_ACTIVE_TIME = 30 * 60 * 1000;
    private static final String DST_FOLDER_NAME = "alarm/";
    private static AlarmMgr mInstance;
    /**
     * Bound to the main looper so the delayed pause-time message and the MediaPlayer callbacks
     * change the shared queues on one thread.
     */
    private final Handler mHandler;
    private final Gson mGson;
    private final Context mContext;
    private final AlarmManager mAlarmManager;
    private final String storagePath;
    /**
     * Tokens of alarms that have started, in start order; the completion listeners always act on
     * index 0, so they need at least one entry.
     */
    private List<String> mTokenLists = new ArrayList<String>();
    //需要循环播放的assetPlayOrder队列
    private List<String> assetPlayOrder = new ArrayList<String>();
    /**
     * Scheduled alarms; every add, delete or clear rewrites the whole list to preferences under
     * PFKEY_ALARM_LISTS.
     */
    private List<AvsSetAlertItem> mAlarmLists;
    /**
     * Token last passed through alertStarted; the pause-time handler reloads this alarm's files,
     * not necessarily the head of mTokenLists.
     */
    private String mCurStartAlertToken;

    private SoundPlayerEx mShortAlertReportSoundPlayer;

    private static final int MAX_ALARM_NUM = 10;
    private static final String PFKEY_ALARM_LISTS = "alarm_lists";
    /**
     * Rounds completed by the head alarm; set back to 0 when its limit is reached so the next
     * alarm counts from zero.
     */
    private long loopCount = 0;
    private static final int WHAT_ALARM_PAUSE_TIME = 0;
    //闹钟是否处于暂停状态
    private boolean alarmPause = false;
    private MediaPlayer mMediaPlayer;

    //最后一次操作时间
    private long mIdleTimeInMilliseconds = -1;

    /**
     * prepareAsync returns before the file is ready, so playback starts here; the loop-start item
     * is raised for the head token each time a file begins.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mMediaPlayer.start();
            if (mTokenLists.size() > 0) {
                String token = mTokenLists.get(0);
                sendAlertStartEvent(token);
                new CtmRemindAlertLoopStartItem(token);
            }
        }
    };

    /**
     * Example: an alarm with files [a, b] and loop count 2 plays a, then b; when the queue is
     * empty loopCount becomes 1 and the files reload; after the second round loopCount reaches 2
     * and the token leaves the queue.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (assetPlayOrder.size() > 0) {
                //继续播放自定义音频队列
                loopPlayOrderItem();
            } else {
                String token = mTokenLists.get(0);
                AvsSetAlertItem item = getAvsSetAlertItem(token);
                if (item != null) {
                    if (item.getLoopCount() != 0) {
                        loopCount++;
                        if (loopCount >= item.getLoopCount()) {
                            loopCount = 0;
                            // Removing the head token makes the next started alarm the one these
                            // callbacks act on.
                            mTokenLists.remove(token);
                            if (mTokenLists.size() > 0) {
                                // Other alarms are still waiting, so a start item with no token is
                                // raised instead of a finish item.
                                new CtmStartAlertItem(null);
                            } else {
                                //闹钟列表已经播放完成
                                new CtmAlertFinishItem(token);
                            }
                            // Returning here keeps the finished alarm's files from being loaded
                            // again.
                            return;
                        }
                    }//0为无限循环
                    //重新将assetPlayOrder装载到循环队列
                    assetPlayOrder2LoopPlayQueue(token, false);
                } else {
                    new CtmAlertFinishItem(token);
                }
            }
        }
    };
    //播放系统资源音频
    private MediaPlayer.OnCompletionListener mRawCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            String token = mTokenLists.get(0);
            AvsSetAlertItem item = getAvsSetAlertItem(token);
            if (item != null) {
                if (item.getLoopCount() != 0) {
                    loopCount++;
                    if (loopCount >= item.getLoopCount()) {
                        loopCount = 0;
                        mTokenLists.remove(token);
                        if (mTokenLists.size() > 0) {
                            new CtmStartAlertItem(null);
                        } else {
                            //闹钟列表已经播放完成
                            new CtmAlertFinishItem(token);
                        }
                        return;
                    }
                }//0为无限循环
                //重新将assetPlayOrder装载到循环队列
                assetPlayOrder2LoopPlayQueue(token, false);
            } else {
                new CtmAlertFinishItem(token);
            }
        }
    };

    /**
     * Keeps the application context because the singleton lives as long as the process. The list
     * must be loaded before checkExpiredAlarm iterates it.
     */
    private AlarmMgr(Context context) {
        mContext = context.getApplicationContext();
        mGson = new Gson();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        storagePath = context.getFilesDir().toString() + "/" + DST_FOLDER_NAME;
        File f = new File(storagePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        mHandler = getHandler();
        //从sharedPerfence加载闹钟列表
        loadAlarmLists();
        checkExpiredAlarm();
    }

    /**
     * The first call creates the instance; contexts passed on later calls are not used.
     */
    public static AlarmMgr getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AlarmMgr(context);
        }
        return mInstance;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return true;
        }
    };

    /**
     * A pause-time message resumes with isPauseTime true, so the reload plays at once instead of
     * scheduling another pause.
     */
    private Handler getHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_ALARM_PAUSE_TIME) {
                    assetPlayOrder2LoopPlayQueue(mCurStartAlertToken, true);
                }
            }
        };
    }

    /**
     * Reads each stored alarm's scheduled time; a ParseException from any item ends the walk and
     * is only printed.
     */
    private void checkExpiredAlarm() {
        try {
            for (int i = 0; i < mAlarmLists.size(); i++) {
                AvsSetAlertItem item = mAlarmLists.get(i);
                long curTime = System.currentTimeMillis();
                item.getScheduledTimeMillis();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending intents are cancelled while the items are still there to supply their tokens and
     * IDs; the list is then saved empty.
     */
    public void clearAllAlarm() {
        for (int i = 0; i < mAlarmLists.size(); i++) {
            AvsSetAlertItem item = mAlarmLists.get(i);
            delAlarmPendingIntent(item.getToken(), item.getUniqueID());
        }
        mAlarmLists.clear();
        Util.getPreferences(mContext).edit().putString(PFKEY_ALARM_LISTS, mGson.toJson(mAlarmLists)).commit();
    }

    /**
     * With no saved value the default is an empty string, for which Gson returns null, so an empty
     * list is created.
     */
    private void loadAlarmLists() {
        String json = Util.getPreferences(mContext).getString(PFKEY_ALARM_LISTS, "");
        mAlarmLists = mGson.fromJson(json, new TypeToken<List<AvsSetAlertItem>>() {
        }.getType());

        if (mAlarmLists == null) {
            mAlarmLists = new ArrayList<AvsSetAlertItem>();
        }
    }

    /**
     * Linear search returning the first item whose token matches; null or empty tokens return null
     * without searching.
     */
    public AvsSetAlertItem getAvsSetAlertItem(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        for (int i = 0; i < mAlarmLists.size(); i++) {
            AvsSetAlertItem item = mAlarmLists.get(i);
            if (token.equals(item.getToken())) {
                return item;
            }
        }
        return null;
    }


    /**
     * 保存闹钟到sharedpreference
     */
    private void addAlarm2Pf(AvsSetAlertItem item) {

        mAlarmLists.add(item);

        String jsonStr = mGson.toJson(mAlarmLists);
        DebugLog.i("[zys-->] jsonStr=" + jsonStr);
        Util.getPreferences(mContext).edit().putString(PFKEY_ALARM_LISTS, jsonStr).commit();
    }

    /**
     * Does nothing when the list is empty; otherwise removes the first item with this token and
     * saves the list.
     */
    public void delAlarm(String token) {
        if (mAlarmLists != null && mAlarmLists.size() > 0) {
            // The alarm's scheduled start is cancelled before it leaves the list.
            AvsSetAlertItem item = getAvsSetAlertItem(token);
            if (item != null) {
                delAlarmPendingIntent(token, item.getUniqueID());
            }
            delEleInLists(mAlarmLists, token);
            String jsonStr = mGson.toJson(mAlarmLists);
            Util.getPreferences(mContext).edit().putString(PFKEY_ALARM_LISTS, jsonStr).commit();
        }
    }

    /**
     * Stopping at the first match avoids stepping over the element that shifts into index i after
     * the removal.
     */
    private List<AvsSetAlertItem> delEleInLists(List<AvsSetAlertItem> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            AvsSetAlertItem item = list.get(i);
            if (value.equals(item.getToken())) {
                list.remove(i);
                break;
            }
        }
        return list;
    }


    public boolean isAlarmPause() {
        return alarmPause;
    }

    public boolean hasAlarmList() {
        return mTokenLists.size() > 0;
    }


    //播放自定义音频队列
    private void loopPlayOrderItem() {
        if (assetPlayOrder.size() > 0) {
            File file = getFile(assetPlayOrder.get(0));
            if (file != null && file.exists()) {
                play(file); //播放自定义音频播放
            }
            assetPlayOrder.remove(0);
        }
    }

    /**
     * Returns true for an empty list; names are resolved through getFile, which adds the .mp3
     * extension.
     */
    private boolean isAllAssetFileExist(List<String> list) {
        for (String path : list) {
            File file = getFile(path);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 闹钟开始播放
     */
    public void alertStarted(String token) {
        //add token list
        if (!TextUtils.isEmpty(token)) {
            // A non-empty token joins the end of the queue; an empty one means resume the head of
            // the queue.
            mTokenLists.add(token);
        }
        if (TextUtils.isEmpty(token)) {
            if (mTokenLists.size() > 0) {
                token = mTokenLists.get(0);
            }
        }
        // A null token with nothing queued ends here before any state changes.
        if (token == null) {
            return;
        }
        //停止播放短闹钟声音
        if (mShortAlertReportSoundPlayer != null) {
            mShortAlertReportSoundPlayer.stopSound();
        }
        mCurStartAlertToken = token;
        alarmPause = false; //闹钟开始播放，恢复

        AvsSetAlertItem item = getAvsSetAlertItem(token);
        if (item != null) {
            List<String> assetPlayOrder = item.getAssetPlayOrder();
            {
                if (item != null) {
                    Intent intent = new Intent(mContext, AlarmService.class);
                    intent.putExtra(AlarmService.EXTRA_TYPE, AlarmService.TYPE_SHOW_NOTIFICATION);
                    intent.putExtra(AlarmService.EXTRA_NOTIF_ID, item.getUniqueID());
                    PendingIntent pendingIntent = PendingIntent.getService(mContext, item.getUniqueID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
        }
    }

    /**
     * 闹钟重新激活
     */
    public void alertRestart() {
        if (mTokenLists.size() > 0) {
            alarmPause = false; //闹钟重新开始播放，恢复
            AvsSetAlertItem item = getAvsSetAlertItem(mTokenLists.get(0));
            if (item != null) {
                List<String> assetPlayOrder = item.getAssetPlayOrder();
                if (assetPlayOrder != null && assetPlayOrder.size() > 0) {
                    boolean isExist = isAllAssetFileExist(assetPlayOrder);
                    if (isExist) {
                    }
                }
            }
        }
    }

    /**
     * 暂停当前闹钟
     */
    public void alertPause() {
        // Only acts while an alarm is current. Removing the pending pause-time message keeps a
        // loop pause from restarting audio during the pause.
        if (!TextUtils.isEmpty(mCurStartAlertToken)) {
            alarmPause = true;
            AvsSetAlertItem item = getAvsSetAlertItem(mCurStartAlertToken);
            if (item != null) {
                List<String> assetPlayOrder = item.getAssetPlayOrder();
                if (assetPlayOrder != null && assetPlayOrder.size() > 0) {
                    boolean isExist = isAllAssetFileExist(assetPlayOrder);
                    if (isExist) {
                        mHandler.removeMessages(WHAT_ALARM_PAUSE_TIME);
                        releaseMediaPlayer(); //释放播放器
                    }
                }
            }

        }
    }

    /**
     * The intent and request code rebuild the ones setAlarm used. PendingIntent matching ignores
     * extras, so the component and uniqueID are what let cancel find the scheduled start.
     */
    private void delAlarmPendingIntent(String token, int uniqueID) {
        Intent intent = new Intent(mContext, AlarmService.class);
        intent.putExtra(AlarmService.EXTRA_TYPE, AlarmService.TYPE_START_ALARM);
        intent.putExtra(AlarmService.EXTRA_TOKEN, token);
        PendingIntent pi = PendingIntent.getService(mContext, uniqueID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pi);
    }

    /**
     * Stopping clears the pause flag, cancels the notification with the alarm's uniqueID and
     * deletes the stored alarm. It then advances the token queue and passes each asset name to
     * delFile. The player is released here only for a higher-priority stop of the current alarm.
     */
    public void alertStopped(String token, boolean isHigerPriorityAlarm) {
        alarmPause = false;
        AvsSetAlertItem item = getAvsSetAlertItem(token);
        if (item != null) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(item.getUniqueID());

            // token is non-empty here because getAvsSetAlertItem returned an item.
            if (isHigerPriorityAlarm && token.equals(mCurStartAlertToken)) {
                releaseMediaPlayer();
                mHandler.removeMessages(WHAT_ALARM_PAUSE_TIME);
            }
            // clear alarm info
            delAlarm(token); //删除闹钟
            mCurStartAlertToken = null;
            // If the token was never queued, remove changes nothing and any remaining queue still
            // gets a start item.
            if (mTokenLists.size() > 0) {
                mTokenLists.remove(token);
                if (mTokenLists.size() > 0) {
                    new CtmStartAlertItem(null);
                } else {
                    //闹钟列表已经播放完成
                    new CtmAlertFinishItem(token);
                }
            } else {
                //闹钟列表已经播放完成
                new CtmAlertFinishItem(token);
            }
            // item was fetched before delAlarm, so its asset list is still readable after the
            // alarm leaves storage.
            List<String> assetPlayOrder = item.getAssetPlayOrder();
            if (assetPlayOrder != null) {
                for (String fileName : assetPlayOrder) {
                    delFile(fileName); //删除缓存文件
                }
            }
        }
    }

    //闹钟短播报
    public void shortAlertReport(String token) {
        AvsSetAlertItem item = getAvsSetAlertItem(token);
        if (item != null) {
            if (mShortAlertReportSoundPlayer == null) {
                mShortAlertReportSoundPlayer = new SoundPlayerEx(mContext);

            }
            mShortAlertReportSoundPlayer.playSound(item.getType(), false);
        }
    }

    /**
     * A new player is built for each file and prepared asynchronously. The partial wake lock keeps
     * the CPU on during playback. An IOException is printed and nothing plays.
     */
    private void play(File file) {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setDataSource(file.getPath());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, so it can start at once; completion
     * goes to mRawCompletionListener.
     */
    private void play(int res) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer = MediaPlayer.create(mContext, res);
        mMediaPlayer.setOnCompletionListener(mRawCompletionListener);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();
    }

    /**
     * Nulling the field lets play and isAssetPlayOrderPlaying treat the player as absent.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private boolean isAssetPlayOrderPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Refills the queue from the alarm's files. Example: a loop pause of 5000 ms and isPauseTime
     * false posts a 5000 ms message and raises a finish item; the handler then calls back with
     * true and the first file plays. If any file is missing, the queue is filled but nothing
     * plays.
     */
    private void assetPlayOrder2LoopPlayQueue(String token, boolean isPauseTime) {
        AvsSetAlertItem item = getAvsSetAlertItem(token);
        if (item != null) {
            assetPlayOrder.clear(); //清空之前播放的文件
            assetPlayOrder.addAll(item.getAssetPlayOrder());
            boolean isExist = isAllAssetFileExist(assetPlayOrder);
            long loopPauseInMilliSeconds = item.getLoopPauseInMilliSeconds();
            if (loopPauseInMilliSeconds != 0 && !isPauseTime) {
                //循环间隔结束后再继续播放
                mHandler.sendEmptyMessageDelayed(WHAT_ALARM_PAUSE_TIME, loopPauseInMilliSeconds);
                new CtmAlertFinishItem(token);
            } else {
                if (isExist){//将音频放到循环播放队列
                    loopPlayOrderItem();
                }
            }
        }
    }

    /**
     * Keeps the alarm in the list and has AlarmService started at its time.
     */
    public void setAlarm(AvsSetAlertItem item) throws ParseException {
        Intent intent = new Intent(mContext, AlarmService.class);
        intent.putExtra(AlarmService.EXTRA_TYPE, AlarmService.TYPE_START_ALARM);
        intent.putExtra(AlarmService.EXTRA_TOKEN, item.getToken());
        PendingIntent pi = PendingIntent.getService(mContext, item.getUniqueID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, item.getScheduledTimeMillis(), pi);
        addAlarm2Pf(item);
    }

    /**
     * A blocking download, so it must not run on the main thread. It copies in 1 KB chunks over
     * any existing file of that name, and errors are printed with the streams still closed.
     */
    public void saveToFile(String strURL, String fileName) {
        URL url = null;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            url = new URL(strURL);
            byte[] buf = new byte[1024];
            int size;
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());
            File my = new File(storagePath, fileName + ".mp3");
            if (!my.exists()) {
                if (!my.getParentFile().exists()) {
                    my.getParentFile().mkdirs();

                }
                my.createNewFile();
            }
            fos = new FileOutputStream(my);
            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.flush();
            DebugLog.i("[zys-->saveToFile]");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Asset names are stored without the extension; .mp3 is added here, matching saveToFile.
     */
    private File getFile(String fileName) {
        return new File(storagePath, fileName + ".mp3");
    }

    /**
     * The name is used as given, with no extension added.
     */
    private void delFile(String fileName) {
        File my = new File(storagePath, fileName);
        if (my.exists()) {
            my.delete();
        }
    }

    public long getIdleTimeInMilliseconds() {
        return mIdleTimeInMilliseconds;
    }

    public void setIdleTimeInMilliseconds() {
        this.mIdleTimeInMilliseconds = System.currentTimeMillis();
    }

    public void resetIdleTime() {
        this.mIdleTimeInMilliseconds = 0;
    }

    private void sendAlertStartEvent(String token) {

    }


}
