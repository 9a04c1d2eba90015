/*
 * Hosts a web-based assistant page inside a fragment, with a title bar, a back control and a
 * network-error panel that has a refresh icon. On creation it registers a broadcast receiver,
 * starts the voice listener, shows either the fragment or the error panel depending on
 * connectivity, and turns the music helper's flag on. onDestroy unregisters the receiver and turns
 * that flag off. Broadcasts and the refresh icon rebuild the fragment through replaceFragment,
 * which also records a rebuild made while stopped so that onResume repeats it. Back navigation
 * walks the web view's history before closing.
 */
package com.quavidex.tuling.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.BaseActivity;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.tuling.fragment.MyFragment;
import com.quavidex.tuling.music.TulingVoiceListener;
import com.demo.sisyphus.hellorobot.Util.Cts;
import com.demo.sisyphus.hellorobot.Util.TulingsMusic;

public class TulingMainActivity extends BaseActivity {

    /**
     * Set in onStop and cleared in onResume, and replaceFragment reads it to decide whether the
     * rebuild must be repeated on return.
     */
    private boolean isStop = false;
    private static final String TAG = TulingMainActivity.class.getSimpleName();
    private FragmentManager fm;
    private MyFragment myFragment;
    private CbabyReceiver mReceiver;
    private Animation animation;
    private View mViewRoot;
    private String playUrl;
    @Bind(R.id.img_refresh)
    ImageView mImg_refresh;
    @Bind(R.id.rl_neterror)
    RelativeLayout mRl_neterror;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole activity, including while it is stopped.
        register();
        // Hands the assistant its key, device id, reply listener and push handler.
        TulingVoiceListener.start(this);
        init();
        TulingsMusic.getInstatnce().setTuringMusic(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        isStop = false;
        // A replacement committed while stopped is done again here, once, and the flag is reset so
        // that later resumes do not rebuild the page.
        if (isReplace) {
            replaceFragment(fm);
            isReplace = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        isStop = true;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.img_left)
    ImageView mImg_left;

    private void init() {
        tvTitle.setText(R.string.cloud_category_children1);
        mImg_left.setImageResource(R.drawable.icon_back);
        // Without a connection no fragment is added at all, and the page loads later through the
        // refresh icon or a bind-device broadcast.
        if (AppUtil.isNetworkConnected()) {
            replaceFragment(fm);
        } else {
            mRl_neterror.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.lay_left, R.id.img_refresh})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                // If no fragment instance or web view exists yet, there is no page history to
                // walk, so the tap just closes the screen. Otherwise it steps back one page at a
                // time until the history is empty.
                if (null == MyFragment.getInstance() || null == MyFragment.getInstance().getWebView()) {
                    finish();
                } else if (MyFragment.getInstance().getWebView().canGoBack()) {
                    MyFragment.getInstance().getWebView().goBack();
                } else {
                    finish();
                }
                break;
            case R.id.img_refresh:
                // Refresh hides the error panel only when the network is up. Offline, the panel
                // stays visible and nothing is rebuilt.
                if (AppUtil.isNetworkConnected()) {
                    mRl_neterror.setVisibility(View.GONE);
                    mTuling_content.setVisibility(View.VISIBLE);
                    replaceFragment(fm);
                } else {
                    mRl_neterror.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Bind(R.id.tuling_content)
    FrameLayout mTuling_content;
    private boolean isFrist = true;
    private final int MSG_CLOSE_DIALOG = 101;
    private boolean isSucceed = false;
    private int countFalse = 0;
    private boolean isReplace = false;

    /**
     * Builds a new fragment on every call and swaps it into the content frame, so the page reloads
     * from scratch each time.
     */
    public void replaceFragment(FragmentManager fragmentManager) {
        // The replacement below still runs while stopped, and the flag only makes onResume repeat
        // it. For example, a broadcast arriving after onStop gives one replacement now and one on
        // resume.
        if (isStop) {
            isReplace = true;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        myFragment = new MyFragment();
        // commitAllowingStateLoss lets the transaction go through after the activity state has
        // been saved, where plain commit would throw.
        transaction.replace(R.id.tuling_content, myFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (null != animation) {
            animation.cancel();
            animation = null;
        }
        TulingsMusic.getInstatnce().setTuringMusic(false);
    }

    private void logShow(String log) {
        Log.e(TAG, log);
    }

    private void register() {
        mReceiver = new CbabyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_BINDDEVICE);
        intentFilter.addAction(Constants.ACTION_UPDATE_RELOAD);
        intentFilter.addAction(Constants.ACTION_NETERROR_REPLACEFRAGMENT);
        intentFilter.addAction(Cts.ACTION_REPLACEFRAGMENT);
        intentFilter.addAction(Constants.ACTION_TURINGTITLE_NAME);
        registerReceiver(mReceiver, intentFilter);
    }

    private class CbabyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action=" + action);
            if (action.equals(Constants.ACTION_UPDATE_BINDDEVICE)) {
                mRl_neterror.setVisibility(View.GONE);
                //判断当前网络是否可连接网络，可连接网络则重新加载界面；如果不可连接网络，还继续显示断网界面
                if (AppUtil.isNetworkConnected()) {
                    if (mTuling_content.getVisibility() != View.VISIBLE) {
                        mTuling_content.setVisibility(View.VISIBLE);
                    }
                    replaceFragment(fm);
                } else {
                    mTuling_content.setVisibility(View.GONE);
                    mRl_neterror.setVisibility(View.VISIBLE);
                }
            } else if (action.equals(Constants.ACTION_NETERROR_REPLACEFRAGMENT)) {
                replaceFragment(fm);
            } else if (action.equals(Cts.ACTION_REPLACEFRAGMENT)) {
                replaceFragment(fm);
            } else if (action.equals(Constants.ACTION_UPDATE_RELOAD)) {
                // The flag is read from the "reload" extra, defaulting to false, and is forwarded
                // only if a fragment has been created. Before the first replacement it is dropped.
                boolean recording = intent.getBooleanExtra("reload", false);
                if (myFragment != null) {
                    myFragment.setReload(recording);
                }
            } else if (action.equals(Constants.ACTION_TURINGTITLE_NAME)) {
                String title_Name = intent.getStringExtra(Constants.ACTION_TURINGTITLE_NAME_CONTENT);
                // A missing title, the default page title and error page titles are replaced by
                // the fixed category title.
                if (title_Name == null
                        || title_Name.equals(getString(R.string.turingmusic_titlename_default_sourcepage))
                        || title_Name.contains(getString(R.string.turingmusic_titlename_neterrors_sourcepage))) {
                    tvTitle.setText(R.string.cloud_category_children1);
                } else {
                    tvTitle.setText(title_Name);
                }
            }
        }
    }

    private boolean isFrist_title = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is handled, using the same rule as the left area: go back
        // in the web history, then close. It is consumed by returning true, and any other key
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null == MyFragment.getInstance() || null == MyFragment.getInstance().getWebView()) {
                finish();
            } else if (MyFragment.getInstance().getWebView().canGoBack()) {
                MyFragment.getInstance().getWebView().goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_tuling_main;
    }
}
