/*
 * Runs a voice-control screen: it starts a recognition session when opened and when img_ctr is
 * tapped, and updates its status text and animation from broadcasts. onCreate registers
 * CSmartReceiver before initUI, so the receiver is in place before ACTION_START_OPERA is sent.
 * Both the start path in initUI and the img_ctr tap call SpeechManager.switchRecModeType(401) and
 * broadcast ACTION_START_OPERA. Result text passes through CSmartApplication's asr_ret and
 * tts_text, which are cleared before a session and again after ACTION_STATUS_PREPARED displays
 * them. onDestroy unregisters the receiver.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MusicUtils;

public class SpeechCtrActivity extends BaseSettingActivity {

    private static final String TAG = SpeechCtrActivity.class.getSimpleName();
    @Bind(R.id.img_ctr)
    ImageView imgCtr;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.tv_speech_content)
    TextView tvSpeechContent;
    @Bind(R.id.ll_speech_defalut)
    LinearLayout mLl_speech_defalut;
    @Bind(R.id.rl_speechCtrHistory)
    RelativeLayout mRl_speechCtrHistory;
    @Bind(R.id.img_right)
    ImageView mImg_right;
    @Bind(R.id.lay_root)
    LinearLayout layRoot;
    private AnimationDrawable animation;
    private CSmartReceiver mReceiver;
    /**
     * Time in ms of the last start attempt made while a device was present; img_ctr taps must be
     * more than 3000 ms after it to do anything.
     */
    private long lastTime = 0;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered first so that it is in place when initUI sends
        // ACTION_START_OPERA.
        regReceiver();
        initUI();
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    private void initUI() {
        layRoot.setPadding(0, AppUtil.createStatusView(this), 0, 0);
        // During a call no session starts and the stored texts are left as they are.
        if (!AppUtil.isInCall()) {
            SpeechManager.getInstance().switchRecModeType(401);
            sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
            // Clearing both texts stops an earlier result from showing when this session's
            // ACTION_STATUS_PREPARED arrives.
            CSmartApplication.getInstance().setAsr_ret("");
            CSmartApplication.getInstance().setTts_text("");
        }
        mImg_right.setImageResource(R.drawable.speechctrhistory_icon);
        // If the application reports the animation as active, the screen resumes it; otherwise it
        // shows the still image.
        if (CSmartApplication.getInstance().isAnimation()) {
            animSpeechCtrPicture();
        } else {
            imgCtr.setImageResource(R.drawable.ic_speech_one);
        }
    }

    private void animSpeechCtrPicture() {
        imgCtr.setImageResource(R.drawable.anim_ctr);
        // The cast expects anim_ctr to load as an AnimationDrawable; the reference is kept so
        // ACTION_ANIM_STOP can stop it.
        animation = (AnimationDrawable) imgCtr.getDrawable();
        animation.start();
    }

    private View createStatusView(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(Color.parseColor("#00000000"));
        return statusBarView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regReceiver in onCreate. Clearing the handler queue and nulling the fields
        // drops references held past destroy.
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        animation = null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_speech_ctr;
    }

    @OnClick({R.id.img_ctr, R.id.rl_speechCtrHistory, R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_ctr:
                // Checks run in this order: in a call it returns silently, in
                // MODE_IN_COMMUNICATION it shows a toast and returns, and only then comes the 3000
                // ms gate. Neither early return touches lastTime.
                if (AppUtil.isInCall()) {
                    return;
                }
                //判断播放设备
                if (MusicUtils.getInstance().getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
                    ToastDialogFragment dialog = new ToastDialogFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
                    dialog.setArguments(bundle2);
                    dialog.show(getSupportFragmentManager(), "");
                    return;
                }
                long l = System.currentTimeMillis();
                // Example: with a bound device, a tap at t=10000 starts a session and sets
                // lastTime=10000. A tap at 12000 gives 2000, which is not over 3000, so it is
                // ignored without feedback. A tap at 13001 starts again.
                if (l - lastTime > 3000) {
                    logShow("operaSpeech");
                    if (CSmartApplication.getInstance().getHasDevice()) {
                        if (CSmartApplication.getInstance().isHasBind()) {
                            SpeechManager.getInstance().switchRecModeType(401);
                            sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                        } else {
                            ToastDialogFragment dialog = new ToastDialogFragment();
                            Bundle bundle2 = new Bundle();
                            bundle2.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                            dialog.setArguments(bundle2);
                            dialog.show(getSupportFragmentManager(), "");
                        }
                        // lastTime advances whenever a device exists, even if it is not bound, so
                        // the no-bind toast also starts the gate. With no device it stays put, so
                        // the no-device toast can repeat on every tap.
                        lastTime = l;
                    } else {
                        ToastDialogFragment dialog = new ToastDialogFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                        dialog.setArguments(bundle2);
                        dialog.show(getSupportFragmentManager(), "");
                    }
                }
                break;
            case R.id.rl_speechCtrHistory:
                SpeechCtrActivity.this.startActivity(new Intent(SpeechCtrActivity.this, SpeechCtrHistoryActivity.class));
                break;
            case R.id.lay_left:
                finish();
                break;

        }
    }


    /**
     * Each of these five actions has its own branch in CSmartReceiver.onReceive; an action added
     * here needs a branch there too.
     */
    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Constants.ACTION_ANIM_START);
        mFilter.addAction(Constants.ACTION_ANIM_STOP);
        mFilter.addAction(Constants.ACTION_STATUS_PREPARED);
        mFilter.addAction(Constants.ACTION_STATUS_COMPLETE);
        mFilter.addAction(Constants.ACTION_TTS_STOP_PLAYMUSIC);
        registerReceiver(mReceiver, mFilter);

    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can update the views
     * directly.
     */
    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            logShow("action: " + mAction.toString());
            // Listening state: the reply text is hidden, the default hint is shown and
            // animSpeechCtrPicture reloads and restarts the animation.
            if (mAction.equals(Constants.ACTION_ANIM_START)) {
                tvStatus.setText(R.string.speech_status_listening);
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
                animSpeechCtrPicture();
            } else if (mAction.equals(Constants.ACTION_ANIM_STOP)) {
                tvStatus.setText(R.string.speech_status_checking);
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
                // animation is null until an animation has started on this screen; in that case
                // the image is left unchanged.
                if (animation != null) {
                    animation.stop();
                    imgCtr.setImageResource(R.drawable.ic_speech_one);
                }
            } else if (mAction.equals(Constants.ACTION_STATUS_PREPARED)) {
                // Shows the recognised text as the status and the reply below it, then clears both
                // so that a later PREPARED without new text shows empty strings rather than this
                // result.
                tvStatus.setText(CSmartApplication.getInstance().getAsr_ret());
                tvSpeechContent.setText(CSmartApplication.getInstance().getTts_text());
                tvSpeechContent.setVisibility(View.VISIBLE);
                mLl_speech_defalut.setVisibility(View.INVISIBLE);
                CSmartApplication.getInstance().setAsr_ret("");
                CSmartApplication.getInstance().setTts_text("");

            } else if (mAction.equals(Constants.ACTION_STATUS_COMPLETE)) {
                tvStatus.setText(R.string.speech_status_complete);
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
            } else if (mAction.equals(Constants.ACTION_TTS_STOP_PLAYMUSIC)) {
                // Returns the screen to the same state as ACTION_STATUS_COMPLETE.
                tvStatus.setText(R.string.speech_status_complete);
                tvSpeechContent.setVisibility(View.INVISIBLE);
                mLl_speech_defalut.setVisibility(View.VISIBLE);
            }
        }
    }
}
