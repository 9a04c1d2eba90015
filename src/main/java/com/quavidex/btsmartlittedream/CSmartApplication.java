/*
 * Holds process-wide state for the app and starts it up: the static instance is set at the start
 * of onCreate, which then initializes the trade, IoT and Weibo SDKs, the image loader, the
 * Retrofit clients and several services. Screens share flags and values through the getters and
 * setters. setHasDevice and setListInstall also broadcast, so listeners re-read the new state. A
 * lazily created Volley queue adds a network check and tag-based cancelling. A class-keyed map of
 * live activities lets callers test for or finish screens.
 */
package com.quavidex.btsmartlittedream;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.aliyun.alink.AlinkSDK;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.page.soundbox.bluetooth.SpeechService;
import com.aliyun.alink.page.soundbox.bluetooth.music.MusicPlaybackService;
import com.aliyun.alink.pal.business.ALinkManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btsmartlittedream.activity.ChoseNaviActivity;
import com.quavidex.btsmartlittedream.activity.ChosePhoneActivity;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.bean.PackageInfo;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.service.PlayService;
import com.quavidex.btsmartlittedream.service.RetrievalService;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import mtopsdk.mtop.intf.MtopSetting;

import org.json.JSONException;

/**
 * Description: 继承Application类，用于获取全局Context
 */
public class CSmartApplication extends Application {

    private static final String TAG = "CSmartApplication";

    private boolean taskOn;

    private int mCode;

    /**
     * 音箱名称
     */
    private String name = "";


    /**
     * 活动表
     */
    public HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();


    private boolean isStartPlayer = false;
    private boolean isMusicError = false;
    private boolean newAlinkMode = false;


    private IWXAPI api;


    /**
     * 语音文字
     */
    private String asr_ret;

    /**
     * 语音回复
     */
    private String tts_text;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    private String appUrl;

    private boolean canPlayTTS = true;// 设备回复语音是否可以播放

    public boolean isCanPlayTTS() {
        return canPlayTTS;
    }

    public void setCanPlayTTS(boolean canPlayTTS) {
        this.canPlayTTS = canPlayTTS;
    }

    /**
     * 是否是新配网模式
     */
    public boolean isNewAlinkMode() {
        return newAlinkMode;
    }

    public void setNewAlinkMode(boolean newAlinkMode) {
        this.newAlinkMode = newAlinkMode;
    }

    public boolean isMusicError() {
        return isMusicError;
    }

    public void setMusicError(boolean musicError) {
        isMusicError = musicError;
    }

    public boolean isStartPlayer() {
        return isStartPlayer;
    }

    public void setStartPlayer(boolean isStartPlayer) {
        this.isStartPlayer = isStartPlayer;
    }

    public IWXAPI getApi() {
        return api;
    }

    public String getName() {
        return name;
    }

    // 是否播放动画
    private boolean isAnimation = false;

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }


    public String getAsr_ret() {
        return asr_ret;
    }

    public void setAsr_ret(String asr_ret) {
        this.asr_ret = asr_ret;
    }

    public String getTts_text() {
        return tts_text;
    }

    public void setTts_text(String tts_text) {
        this.tts_text = tts_text;
    }

    /**
     * 抓异常日志
     */
    private boolean catchLog;

    public boolean isCatchLog() {
        return catchLog;
    }

    public void setCatchLog(boolean catchLog) {
        this.catchLog = catchLog;

    }

    /**
     * mac地址
     */
    private String mac;


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


    /**
     * 存放已安装应用集合
     */
    private ArrayList<PackageInfo> listInstall = new ArrayList<PackageInfo>();

    public ArrayList<PackageInfo> getListInstall() {
        return listInstall;
    }

    /**
     * Stores the caller's list itself, not a copy, then broadcasts ACTION_UPDATE_APP so listening
     * screens call getListInstall again.
     */
    public void setListInstall(ArrayList<PackageInfo> listInstall) {
        this.listInstall = listInstall;
        Intent intent = new Intent(Constants.ACTION_UPDATE_APP);
        this.sendBroadcast(intent);
    }

    /**
     * The phone's launcher apps (package, label, launcher activity), for the screens that open them.
     * No icon is loaded: nothing shows it, and this runs at start-up.
     */
    public void loadListInstall() {
        android.content.pm.PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<PackageInfo> list = new ArrayList<PackageInfo>();
        // queryIntentActivities returns one ResolveInfo per launcher activity, so an app with two
        // launcher activities adds two entries with the same package name.
        for (android.content.pm.ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            list.add(new PackageInfo(info.activityInfo.packageName, String.valueOf(info.loadLabel(pm)),
                    null, info.activityInfo.name, true));
        }
        // Going through the setter means every reload, including the one during onCreate, sends
        // ACTION_UPDATE_APP.
        setListInstall(list);
    }


    /**
     * 设备连接状态
     */
    private boolean hasDevice = false;
    /**
     * 阿里绑定状态
     */
    private boolean hasBind = false;


    /**
     * 是否是云端播放状态
     */
    private boolean cloudMusic = false;

    private boolean naviOrPhoneOnClick = false;

    public boolean isNaviOrPhoneOnClick() {
        return naviOrPhoneOnClick;
    }

    public void setNaviOrPhoneOnClick(boolean naviOrPhoneOnClick) {
        this.naviOrPhoneOnClick = naviOrPhoneOnClick;
    }

    /**
     * Stays null until onCreate runs, so getInstance returns null if it is called before the
     * application is created.
     */
    private static CSmartApplication mInstance;


    /**
     * Sets the connection flag and the speaker name together and broadcasts ACTION_UPDATE_DEVICE
     * on every call, even when neither value changed.
     */
    public void setHasDevice(boolean hasDevice, String name) {
        this.hasDevice = hasDevice;
        this.name = name;
        // 设备状态发生变化,发送广播
        Intent intent = new Intent(Constants.ACTION_UPDATE_DEVICE);
        this.sendBroadcast(intent);
    }

    public boolean getHasDevice() {
        return hasDevice;
    }

    /**
     * The hasDevice argument is the caller's value, not the field. Only when it is true does the
     * method hand audio focus handling to one player: cloud music goes to ALinkManager and local
     * music to MusicUtils. For example, setCloudMusic(true, false) adjusts the MusicUtils listener
     * and stores cloudMusic = false, while setCloudMusic(false, true) only stores the flag.
     */
    public void setCloudMusic(boolean hasDevice, boolean cloudMusic) {
        if (hasDevice) {//设备在线时调整音频监听
            if (cloudMusic) {
                ALinkManager.getInstance().adjustAudioManagerListener(true);
            } else {
                MusicUtils.getInstance().adjustAudioManagerListener(true);
            }
        }
        this.cloudMusic = cloudMusic;
    }


    public boolean getCloudMusic() {
        return cloudMusic;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }


    private String deviceId;


    /**
     * Starts true and is set back to true in both onCreate and onTerminate. Only
     * setUPDATE_IS_UPDATE can make it false.
     */
    private boolean UPDATE_IS_UPDATE = true;


    public static synchronized CSmartApplication getInstance() {
        return mInstance;
    }


    public CSmartApplication() {
    }


    public boolean isTaskOn() {
        return taskOn;
    }

    /**
     * Each change is logged at error level, so taskOn transitions show up in the log.
     */
    public void setTaskOn(boolean taskOn) {
        log("taskOn: " + taskOn);
        this.taskOn = taskOn;
    }


    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * 请求中加console返回为url
     */
    private String logUrl;

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by the SDK initialization that follows.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        // Assigned before any SDK or service starts, so code reached from the rest of onCreate,
        // and the services it starts, sees a non-null getInstance().
        mInstance = this;
        /**
         * 初始化百川
         */
        initBC();
        /**
         * 初始化灵派SDK
         */
        initAlinkSDK();
        /**
         * 初始化缓存图片组件
         */
        initImageLoader(this);
        UPDATE_IS_UPDATE = true;
        //绑定播放服务
        bindPlayService();
        // Starts the speaker's speech and cloud-player services.
        startService(new Intent(this, SpeechService.class));
        startService(new Intent(this, MusicPlaybackService.class));
        //初始化微博SDK
        initWeiBo();

        /**
         * 初始化媒体管理
         */
        MediaManager.getInstance();

        /**
         * 初始化Retrofit
         */
        HttpReqManager.initRetrofit();
        // Each HttpReqManager client is initialized here, once per process, before any screen can
        // issue a request.
        HttpReqManager.initUploadRetrofit();
        HttpReqManager.initDeviceRetrofit();
        HttpReqManager.initAPkUpdateRetrofit();
        // The installed-app list is read now and again on AppReceiver's ACTION_UPDATE_INFO.
        loadListInstall();
        // Registered on the application itself with no reference kept, so the receiver stays for
        // the life of the process and every ACTION_UPDATE_INFO rebuilds the list on the main
        // thread.
        registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadListInstall();
            }
        }, new android.content.IntentFilter(Constants.ACTION_UPDATE_INFO));
    }

    private void initWeiBo() {
        // 初始化WbSdk
        WbSdk.install(this, new AuthInfo(CSmartApplication.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", Constants.SCOPE));
    }

    /**
     * Despite the name, this starts PlayService rather than binding to it. On Android O and later
     * the started service must call startForeground within the system's time limit or it is
     * stopped.
     */
    public void bindPlayService() {
        Intent intent = new Intent(this, PlayService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public void bindRetrievalService() {
        Intent intent = new Intent(this, RetrievalService.class);
        startService(intent);
    }

    public void initBleService() {
        Intent intent = new Intent(this, BleApiConfig.class);
        startService(intent);
    }

    /**
     * Initialization runs asynchronously against the ONLINE environment. Success and failure are
     * only logged, and onCreate carries on without waiting.
     */
    private void initBC() {
        AlibcContext.Environment environment = AlibcContext.Environment.ONLINE;
        AlibcTradeSDK.setEnvironment(environment);

        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                log("init succ");
            }

            @Override
            public void onFailure(int code, String msg) {
                log(" init fail,i=" + code + ", s=" + msg);

            }
        });
    }

    //初始化阿里云物联网SDK
    private void initAlinkSDK() {
        // 开启Log
        AlinkSDK.setLogLevel((byte) 1);


        CustomLoginBusiness customLoginBusiness = CustomLoginBusiness.getInstance();

        // Both callbacks are empty, so the login outcome from CustomLoginBusiness does not affect
        // start-up.
        IAlinkLoginCallback iAlinkLoginCallback = new IAlinkLoginCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess() {
            }
        };

        // The login business is initialized before AlinkSDK.init, which receives the same
        // instance.
        customLoginBusiness.init(getApplicationContext(), iAlinkLoginCallback);
        MtopSetting.setAppKeyIndex(0, 2);
        AlinkSDK.setEnv(this, ALinkConfigure.alinkEnv);
        AlinkSDK.init(this, "YOUR_ALINK_APP_KEY", customLoginBusiness);
    }


    /**
     * Created on first use from the application context, so cancelPendingRequests is a no-op until
     * some request has been queued.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * A network that is still connecting counts as connected. A null active network, such as in
     * airplane mode, gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager conMan = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) { // connected to the internet
            return true;
        }

        return false;
    }

    /**
     * When offline, this throws JSONException rather than queueing, so callers handle "no network"
     * in their JSON error path. Each request gets a 30000 ms timeout, 1 retry and backoff
     * multiplier 1.0. Volley grows the timeout by timeout × multiplier per retry, so the retry
     * waits 60000 ms, and a request can take about 90 s before failing.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) throws JSONException {
        if (!isNetworkConnected()) {
            throw new JSONException("Network Exception");
        }
        // The caller's tag, so cancelPendingRequests(tag) cancels them; TAG when none is given.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000, //30 seconds
                1,
                1.0f));
        getRequestQueue().add(req);
    }

    /**
     * Unlike the tagged overload, this skips the network check and keeps the request's own retry
     * policy; it is always tagged TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Cancels only requests tagged TAG: those added without a tag or with an empty one. Requests
     * with a caller tag need the overload below.
     */
    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private RequestQueue mRequestQueue;


    //初始化缓存图片组件
    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, Constants.IMAGE_CACHE_PATH);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3); //线程优先级
        config.denyCacheImageMultipleSizesInMemory(); //同一图像在内存中只缓存一种尺寸
        config.threadPoolSize(3);//线程池大小
        config.tasksProcessingOrder(QueueProcessingType.LIFO); //设置缓存图片加载显示时排列图片顺序
        config.discCache(new UnlimitedDiscCache(cacheDir)); //缓存到本地
        ImageLoader.getInstance().init(config.build()); //ImageLoader参数配置到ImageLoader

    }

    //添加activity
    public void addActivity(Activity activity, Class<?> clazz) {
        // Keyed by class, so registering a second instance of the same class replaces the first.
        // The LinkedHashMap keeps the key's original insertion position.
        activities.put(clazz, activity);
    }

    //移除activity
    public void removeActivity(Activity activity) {
        // containsValue scans the whole map. The entry is then removed by the activity's runtime
        // class, so it matches only if that class was the key passed to addActivity.
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }

    //结束activity
    public void finishActivity() {

        // finish() only asks each activity to close. Entries stay in the map until removeActivity
        // is called for them, so isActivityExist relies on isFinishing to report them gone.
        for (Class<?> key : activities.keySet()) {
            Activity value = activities.get(key);
            if (value != null) {
                value.finish();
            }
        }
    }


    private void log(String msg) {
        Log.e("CSmartApplication", msg);
    }

    /**
     * Returns the stored id either way. When it is null or empty, a permission-error toast is
     * shown first and that null or empty value is still returned.
     */
    public String getDeviceId_2() {
        if (!TextUtils.isEmpty(deviceId))
            return deviceId;
        ToastUI.showShort(R.string.request_rermissions_error);
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public boolean isUPDATE_IS_UPDATE() {
        return UPDATE_IS_UPDATE;
    }

    public void setUPDATE_IS_UPDATE(boolean UPDATE_IS_UPDATE) {
        this.UPDATE_IS_UPDATE = UPDATE_IS_UPDATE;
    }

    public boolean isNaviExist() {
        return isActivityExist(ChoseNaviActivity.class);
    }

    public boolean isPhoneExist() {
        return isActivityExist(ChosePhoneActivity.class);
    }

    /**
     * An activity counts only while it is registered and neither finishing nor destroyed. A stale
     * entry left after destruction therefore reads as absent.
     */
    public <T extends Activity> boolean isActivityExist(Class<T> clazz) {
        T value = getActivity(clazz);
        if (value == null || value.isFinishing() || value.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * The unchecked cast holds as long as addActivity stored an instance of clazz under clazz; a
     * mismatched pair surfaces as a ClassCastException at the caller.
     */
    private <T extends Activity> T getActivity(Class<T> clazz) {
        return (T) activities.get(clazz);
    }


    @Override
    public void onTerminate() {
        // Resets the update flag as onCreate does.
        UPDATE_IS_UPDATE = true;
        super.onTerminate();
    }


}
