/*
 * Abstract base screen that places each subclass layout inside a shared frame with a mini music
 * player bar and a speech button. onCreate inflates the layout from getContentView into that
 * frame, binds it with ButterKnife, wires the player controls, registers the activity with the
 * application and starts a once-a-second refresh of the progress bar and play icon. Most lookups
 * of the current song use OnlineMediaManager when TulingsMusic's index is 1 or 2, and MediaManager
 * otherwise. One broadcast receiver, kept for the activity's whole life, handles GUI, album,
 * animation and device updates. A second receiver, held only between onResume and onPause, opens
 * the player screen. It also makes the status bar transparent, using reflection to set vendor
 * dark-icon flags.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.AnalyseUtil;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.MusicInfo;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.DoubleClick;
import com.quavidex.btsmartlittedream.utils.ImageUtils;
import com.quavidex.btsmartlittedream.utils.MediaUtil;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.quavidex.btsmartlittedream.weidge.CircleImageView;
import com.quavidex.tuling.music.OnlineMediaManager;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Shown or hidden in onCreate according to the subclass's showPlayer result.
     */
    public LinearLayout layPlayer;
    /**
     * Becomes true once setTranslucentTitleBar has applied a status bar style.
     */
    public boolean isImmersive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared frame is set first; the subclass layout is inflated later into its
        // R.id.content container, so findViewById finds both the frame's player views and the
        // subclass's views.
        setContentView(R.layout.activity_base);
        // This receiver stays registered until onDestroy unregisters it.
        regReceiver();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setTranslucentTitleBar();
        //拿到最外层布局
        ViewGroup contentViewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        //设定fitsSystemWindows标志位true
        contentViewGroup.setFitsSystemWindows(true);
        //设定clipToPadding标志位true
        contentViewGroup.setClipToPadding(true);

        // With ADJUST_PAN the window pans to keep the focused field visible instead of resizing
        // when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = (ViewGroup) findViewById(R.id.content);
        // Inflating with a null parent drops the root's layout_* attributes; addView then gives it
        // the container's default layout params.
        View view = View.inflate(this,getContentView(),null);
        contentView.addView(view);
        // Resolves the subclass's @Bind fields against the inflated view; ButterKnife.unbind in
        // onDestroy clears them.
        ButterKnife.bind(this,view);// bind activity
        layPlayer = (LinearLayout)findViewById(R.id.lay_player);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvArtist = (TextView)findViewById(R.id.tv_artist);
        imgAblum = (CircleImageView)findViewById(R.id.img_album);
        imgPlay = (ImageView)findViewById(R.id.img_play);
        imgCtr = (ImageView)findViewById(R.id.img_ctr);
        pbCurpos = (ProgressBar)findViewById(R.id.pb_curpos);
        if(showPlayer()){
            layPlayer.setVisibility(View.VISIBLE);
        }else {
            layPlayer.setVisibility(View.GONE);
        }

        // Opens the player only when the selected manager has a current song; with none, the tap
        // does nothing.
        layPlayer.setOnClickListener(new DoubleClick.onNoDoubleClickListener(){
            @Override
            protected void onNoDoubleClick(View v) {
                MusicInfo info;
                if(TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1
                        || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2){
                    info = OnlineMediaManager.getInstance().getMusicInfo();
                }else {
                    info = MediaManager.getInstance().getMusicInfo();
                }
                if(info == null)    return;
                startToPlayer();
            }
        });
        // Both the speech button and the play button are handled in onClick below.
        findViewById(R.id.rl_ctr).setOnClickListener(this);
        findViewById(R.id.rl_play).setOnClickListener(this);
        // The application tracks this activity until onDestroy removes it.
        CSmartApplication.getInstance().addActivity(this, this.getClass());
        // Starts the refresh loop; the runnable reposts itself until onDestroy removes all handler
        // callbacks.
        mHandler.post(runnable);
        isStartAnimation();
    }

    /**
     * Time of the last accepted speech-button tap, used for the 3-second throttle in onClick.
     */
    private long lastTime = 0;
    private String playUrl = "";

    /**
     * Built with no looper argument during construction, so it posts to the main thread that
     * creates activities.
     */
    private Handler mHandler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MusicInfo musicinfo;
            if(TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1
                    || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2){
                musicinfo = OnlineMediaManager.getInstance().getMusicInfo();
            }else {
                musicinfo = MediaManager.getInstance().getMusicInfo();
            }
            if(musicinfo != null) {
                // Duration is in milliseconds, so dividing by 1000 gives seconds; for example,
                // 215000 ms gives a bar maximum of 215, and getCurPosition's value is set directly
                // against that scale.
                int max = (int)(musicinfo.getDuration()/1000);
                pbCurpos.setMax(max);
                if(TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1
                        || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2){
                    pbCurpos.setProgress(OnlineMediaManager.getInstance().getCurPosition());
                    if(OnlineMediaManager.getInstance().isPlaying()){
                        imgPlay.setImageResource(R.drawable.music_pause);
                    }else {
                        imgPlay.setImageResource(R.drawable.music_play);
                    }
                }else {
                    pbCurpos.setProgress(MediaManager.getInstance().getCurPosition());
                    if(MediaManager.getInstance().isPlaying()){
                        imgPlay.setImageResource(R.drawable.music_pause);
                    }else {
                        imgPlay.setImageResource(R.drawable.music_play);
                    }
                }
            }else {
                // With no current song the bar resets to zero and the play icon is shown.
                pbCurpos.setProgress(0);
                imgPlay.setImageResource(R.drawable.music_play);
            }
            // Reschedules itself one second later; this keeps the play icon in step after button
            // taps even without a broadcast.
            mHandler.postDelayed(this,1000);
        }
    };

    private void isStartAnimation() {
        if(CSmartApplication.getInstance().isAnimation()) //在动画过程中,进去声控界面， 此时要延续动画
            animSpeechPicture();
    }

    /**
     * The speech animation most recently started by animSpeechPicture; it is stopped on
     * ACTION_ANIM_STOP and in onDestroy.
     */
    private AnimationDrawable mAnimation;

    private ViewGroup contentView;
    private CircleImageView imgAblum;
    private TextView tvName;
    private TextView tvArtist;
    private ImageView imgPlay;
    private ImageView imgCtr;
    private ProgressBar pbCurpos;

    /**
     * The cast requires anim_speech to be an animation-list drawable. Each call sets a fresh
     * drawable, so mAnimation always refers to the latest one started.
     */
    private void animSpeechPicture() {
        imgCtr.setImageResource(R.drawable.anim_speech);
        mAnimation = (AnimationDrawable) imgCtr.getDrawable();
        mAnimation.start();
    }

    /**
     * Repaints the title, artist, album art and play icon from the selected manager; it runs in
     * onResume and on ACTION_UPDATE_GUI.
     */
    private void updateGui(){
        int isTuringMusicIndex = TulingsMusic.getInstatnce().getIsTuringMusicIndex();
        MusicInfo info;
        if(isTuringMusicIndex == 1 || isTuringMusicIndex == 2){
            info = OnlineMediaManager.getInstance().getMusicInfo();
        }else {
            info = MediaManager.getInstance().getMusicInfo();
        }
        logShow("updateGui: "+info);
        if(info != null){
            tvName.setText(info.getTitle());
            tvArtist.setText(info.getArtist());
            playUrl = info.getUrl();
            loadAlbum(info);
            if(isTuringMusicIndex == 1 || isTuringMusicIndex == 2){
                if(OnlineMediaManager.getInstance().isPlaying()){
                    imgPlay.setImageResource(R.drawable.music_pause);
                }else {
                    imgPlay.setImageResource(R.drawable.music_play);
                }
            }else {
                if(MediaManager.getInstance().isPlaying()){
                    imgPlay.setImageResource(R.drawable.music_pause);
                }else {
                    imgPlay.setImageResource(R.drawable.music_play);
                }
            }

        }else {
            // No current song: placeholder strings, the play icon and the default bitmap replace
            // the previous song's details.
            playUrl = "";
            tvName.setText(R.string.nosong);
            tvArtist.setText(R.string.nosinger);
            imgPlay.setImageResource(R.drawable.music_play);
            imgAblum.setImageBitmap(ImageUtils.getDefaultBitmap(this,true));
        }

    }

    /**
     * Songs whose id and album id are both zero or above load artwork from the device, falling
     * back to the default bitmap. Any negative id, such as -1, takes the online path: Glide loads
     * the album URL at 100 dp square, caches it on disk and uses album_default as both placeholder
     * and error image.
     */
    private void loadAlbum(MusicInfo musicInfo){
        if(musicInfo.getId() >= 0 && musicInfo.getAlbumId() >= 0) {  //本地歌曲
            Bitmap bitmap = MediaUtil.getArtwork(this, musicInfo.getId(), musicInfo.getAlbumId());
            if (bitmap == null) {
                bitmap = ImageUtils.getDefaultBitmap(this, true);
            }
            imgAblum.setImageBitmap( bitmap );

        }else {//在线音乐
            Glide.with(this)
                    .load(musicInfo.getAlbumUrl())
                    .error(R.drawable.album_default)
                    .placeholder(R.drawable.album_default)
                    .diskCacheStrategy( DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(100), AppUtil.Dp2Px(100))
                    .into(imgAblum);
        }
    }

    /**
     * For request code 105, a long toast is shown once for each denied entry, so two denials show
     * it twice; other request codes are only passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 105:
                for (int i = 0;i<grantResults.length;i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        ToastUI.showLong( R.string.permissions_record);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers five actions on one receiver; CSmartReceiver.onReceive tells them apart by
     * comparing the action string.
     */
    private void regReceiver(){
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_GUI);
        filter.addAction(Constants.ACTION_UPDATE_ABLUM);
        filter.addAction(Constants.ACTION_ANIM_START);
        filter.addAction(Constants.ACTION_ANIM_STOP);
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        registerReceiver(mReceiver, filter);
    }

    private SingleReceiver mSingleReceiver;

    /**
     * The null check stops repeated onResume calls from registering twice; onPause unregisters the
     * receiver and nulls the field, so each registration is paired with one unregistration.
     */
    private void regSingleReceiver(){
        if(mSingleReceiver == null){
            mSingleReceiver = new SingleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.ACTION_START_PLAYER);
            registerReceiver(mSingleReceiver, filter);
        }
    }

    private static View createStatusView(Activity activity) {
        // get status bar height
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        // create the view
        View statusBarView = new View(activity);
        statusBarView.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight) );
        statusBarView.setBackgroundColor(Color.parseColor("#373747"));
        return statusBarView;
    }

    /**
     * Repaints from the current song each time the screen comes forward. Only then does it listen
     * for ACTION_START_PLAYER, so only the resumed screen answers a player request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyseUtil.onResume(this);
        updateGui();
        regSingleReceiver();
    }

    /**
     * Layout id that onCreate inflates into the shared frame's content container.
     */
    protected abstract int getContentView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(mReceiver);
        // A null token removes every pending callback and message, which ends the refresh
        // runnable's self-reposting loop.
        mHandler.removeCallbacksAndMessages(null);
        CSmartApplication.getInstance().removeActivity(this);
        if(imgCtr != null)
            imgCtr.clearAnimation();
        if(mAnimation != null)  mAnimation.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyseUtil.onPause(this);
        if(mSingleReceiver != null){
            unregisterReceiver(mSingleReceiver);
            mSingleReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_ctr:
                if(AppUtil.isInCall())  return;    //通话中，无效点击
                // The throttle applies only when a device exists, because lastTime is updated only
                // in that branch. For example, taps at 0 ms, 2500 ms and 3100 ms open the speech
                // screen at 0 and 3100. Without a device, the dialog appears on every tap.
                long currentTime = System.currentTimeMillis();
                if((currentTime - lastTime) > 3000){
                    logShow("operaSpeech");
                    if(CSmartApplication.getInstance().getHasDevice()) {
                        if(!CSmartApplication.getInstance().isHasBind()){
                            ToastDialogFragment dialogFragment = new ToastDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                            dialogFragment.setArguments(bundle);
                            // If showing the dialog throws, the exception is logged and no dialog
                            // appears, instead of the app crashing.
                            try {
                                dialogFragment.show(getSupportFragmentManager(), "");
                            }catch (Exception e){
                                logShow("ToastDialogFragment Exception ");
                            }
                        }else {
                            Intent intent = new Intent(this,SpeechCtrActivity.class);
                            startActivity(intent);
                        }
                        lastTime = currentTime;
                    }else {
                        ToastDialogFragment dialogFragment = new ToastDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                        dialogFragment.setArguments(bundle);
                        try {
                            dialogFragment.show(getSupportFragmentManager(), "");
                        }catch (Exception e){
                            logShow("ToastDialogFragment Exception ");
                        }
                    }
                }
                break;
            case R.id.rl_play:
                // When needShow is true, the tap shows a notice instead of toggling playback.
                // Otherwise it toggles the selected manager, and the icon follows within a second
                // through the refresh loop.
                if(needShow()){
                    showNoMode();
                }else{
                    if(TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 1
                            || TulingsMusic.getInstatnce().getIsTuringMusicIndex() == 2){
                        if(OnlineMediaManager.getInstance().isPlaying()){
                            OnlineMediaManager.getInstance().pauseMusicUser();
                        }else {
                            OnlineMediaManager.getInstance().startMusicUser();
                        }
                    }else {
                        if(!MediaManager.getInstance().isPlaying()){
                            MediaManager.getInstance().startMusicUser();
                        }else {
                            MediaManager.getInstance().pauseMusicUser();
                        }
                    }
                }
                break;
        }
    }

    private void showNoMode() {
        ToastDialogFragment dialogFragment = new ToastDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * True only when cloud music is on and the audio mode is MODE_IN_COMMUNICATION.
     */
    private boolean needShow(){
        return CSmartApplication.getInstance().getCloudMusic() && MusicUtils.getInstance().getAudioMode()==AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * Decides in onCreate whether the mini player bar is visible.
     */
    protected abstract boolean showPlayer();

    /**
     * 设定沉浸式样式
     */
    private void setTranslucentTitleBar() {
        if (isImmersive) 	return;
        isImmersive = false;

        // On API 23 and above, this clears the translucent flags set in onCreate, lays content out
        // behind a transparent status bar and requests dark icons. Then, as on older versions, it
        // tries the vendor dark modes and adds FLAG_TRANSLUCENT_STATUS again if one of them
        // succeeds.
        if (hasM()) {
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            isImmersive = true;
            setDarkStatusIcon(true);
            if (StatusBarLightMode(this) != -1) {
                isImmersive = true;
                if (hasKitKat()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }

        }else if (StatusBarLightMode(this) != -1) {
            isImmersive = true;
            if (hasKitKat()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 设置状态栏图标为深色
     *
     * @param activity
     * @return 1 为 MIUI，2 为 Flyme，-1 为未设置
     */
    private int StatusBarLightMode(Activity activity) {
        // MIUI is tried first and Flyme only if MIUI fails; below KitKat nothing is attempted and
        // -1 is returned.
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity.getWindow(), true)) {
                result = 1;
            } else if (FlymeSetStatusBarLightMode(activity.getWindow(), true)) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * 设置 Flyme 状态栏图标和字体颜色
     *
     * @param window     需要设置的窗口
     * @param dark       是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     */
    private boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // For example, bit 0b100 with value 0b001 gives 0b101 when dark, and clearing
                // brings it back to 0b001.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    /**
     * 设置 MIUI 状态栏图标和字体颜色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     */
    private boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        // Loads the MIUI layout-params class by name and reads its dark-mode flag. It then calls
        // the window's setExtraFlags(value, mask): passing the flag as both value and mask sets
        // it, and passing 0 with the flag as the mask clears it. Any failure leaves the result
        // false.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;

            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 修改状态栏图标颜色
     *
     * @param dark 是否设置为深色图标
     */
    private void setDarkStatusIcon(boolean dark) {
        // Toggles only the light status bar bit, so the fullscreen and stable layout flags set by
        // setTranslucentTitleBar stay in place.
        if (hasKitKat()) {
            View decor = getWindow().getDecorView();
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (dark) {
                    // The platform honours the light status bar flag from API 23.
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }

    private boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * startToPlayer uses this to choose the shared-element transition path, which needs API 21.
     */
    private boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Registered only while the activity is resumed; see regSingleReceiver and onPause.
     */
    private class SingleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: "+action.toString());
            if(action != null && action.equals(Constants.ACTION_START_PLAYER)){
                startToPlayer();
            }
        }
    }

    /**
     * On API 21 and above, the album image is passed as a shared element named "sharedAlbum",
     * which a view in PlayerActivity must carry for the transition to pair. Older versions start
     * the activity plainly.
     */
    private void startToPlayer(){
        if(hasLollipop()) {
            ActivityCompat.startActivity(this, new Intent(this, PlayerActivity.class),
                    ActivityOptions.makeSceneTransitionAnimation(this, imgAblum, "sharedAlbum").toBundle());
        }else {
            startActivity(new Intent(this,PlayerActivity.class));
        }
    }

    private CSmartReceiver mReceiver;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it also updates screens that are
     * not in the foreground.
     */
    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: "+action.toString());
            logShow("mReceiver: "+mReceiver.hashCode());
            if(action.equals(Constants.ACTION_UPDATE_GUI)) {
                updateGui();
            }else if(action.equals(Constants.ACTION_UPDATE_ABLUM)){
                // This branch always reads MediaManager and shows the bitmap carried by its
                // current song, or album_default when there is none.
                MusicInfo info = MediaManager.getInstance().getMusicInfo();
                if(info != null && info.getBitmap() != null){
                    imgAblum.setImageBitmap(info.getBitmap());
                }else {
                    imgAblum.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.album_default));
                }
            }else if(action.equals(Constants.ACTION_ANIM_START)){
                animSpeechPicture();
            }else if(action.equals(Constants.ACTION_ANIM_STOP)){
                if(mAnimation != null)  mAnimation.stop();
                // Stops the running speech animation and puts back the mic selector image.
                imgCtr.setImageResource(R.drawable.mic_speech_bg_selector);
            }else if(action.equals(Constants.ACTION_UPDATE_DEVICE)){
                // Clears the player bar to placeholders only when no device is present and cloud
                // music is on.
                if(!CSmartApplication.getInstance().getHasDevice() && CSmartApplication.getInstance().getCloudMusic()){
                    imgAblum.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.album_default));
                    tvName.setText(R.string.nosong);
                    tvArtist.setText(R.string.nosinger);
                }
            }
        }
    }
    /**
     * Logs at error level under the class's simple name.
     */
    private void logShow(String info){
        Log.e(TAG,info);
    }
}
