/*
 * Hosts a WebView that loads the address supplied by ARSUtil and keeps it on pages whose address
 * contains "tuling", showing a spinning loading image while pages load and an error panel on
 * failure. onCreateView binds the views, records the fragment as the static instance and calls
 * init, which configures the WebView, installs page and chrome callbacks, and starts the first
 * load when the network is up. onPageStarted arms the loading image and a 15-second timeout
 * through initDialog; onPageFinished, onReceivedError and the timeout handler all call
 * dismissDialog and pick which of page, loader or error panel stays visible. Page titles after the
 * first are broadcast to the activity, and setReload toggles the page's play bar by injecting
 * script.
 */
package com.quavidex.tuling.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.DoubleClick;
import com.demo.sisyphus.hellorobot.Util.ARSUtil;

/**
 * 图灵
 */
public class MyFragment extends Fragment {

    private static final String TAG = MyFragment.class.getSimpleName();
    private View mViewRoot;
    /**
     * Filled by ButterKnife.bind in onCreateView; these four bound views are null until then.
     */
    @Bind(R.id.webview)
    WebView mWebView;

    @Bind(R.id.img_loading)
    ImageView mImg_loading;

    @Bind(R.id.rl_neterror)
    RelativeLayout mRl_neterror;

    @Bind(R.id.img_refresh)
    ImageView mImg_refresh;

    /**
     * Static handle for the activity; set in onCreateView and cleared in onDestroy only while it
     * still points at this fragment, so a newer fragment's registration survives an older one's
     * destruction.
     */
    private static MyFragment mInstance;
    private ARSUtil mArsUtil;
    private String playUrl;
    @SuppressLint("HandlerLeak")
    private Animation animation;
    /**
     * Message code for the loading timeout that initDialog posts and dismissDialog removes.
     */
    private final int MSG_CLOSE_DIALOG = 101;

    /**
     * fragment进行初始化操作
     */
    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logShow("onCreateView ");
        mViewRoot = inflater.inflate(R.layout.fragment_my, container, false);
        // Must run before any bound field is used, because the click listener and init below read
        // them.
        ButterKnife.bind(this, mViewRoot);
        mInstance = this;
        mArsUtil = ARSUtil.getInstatnce(getActivity());
        // The refresh button does not reload the page here: with a network it hides the error
        // panel and broadcasts ACTION_NETERROR_REPLACEFRAGMENT for the activity to act on; without
        // one it keeps the error panel up and the loader hidden.
        mImg_refresh.setOnClickListener(new DoubleClick.onNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (AppUtil.isNetworkConnected()) {
                    mRl_neterror.setVisibility(View.GONE);
                    getActivity().sendBroadcast(new Intent(Constants.ACTION_NETERROR_REPLACEFRAGMENT));
                } else {
                    mRl_neterror.setVisibility(View.VISIBLE);
                    mImg_loading.setVisibility(View.GONE);
                }
            }
        });
        init();
        return mViewRoot;
    }

    /**
     * 提供给Activity访问
     */
    public static MyFragment getInstance() {
        return mInstance;
    }

    /**
     * 返回该Fragment持有的WebView
     */
    public WebView getWebView() {
        return mWebView;
    }

    private boolean isFrist = true;
    private void init() {
        WebSettings webSettings = mWebView.getSettings();
        //是否开启应用缓存（一般添加会提高h5加载）还有就是localStorage和sessionStorage数据能不能存储
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);//开启数据库存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//资源加载模式
        webSettings.setJavaScriptEnabled(true);//是否开启JavaScript
        webSettings.setDomStorageEnabled(true);//打开DOM存储
        webSettings.setSupportMultipleWindows(false);//不允许多重窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Images stay blocked while a page loads; onPageStarted blocks them again and
        // onPageFinished lifts the block, so text renders first.
        webSettings.setBlockNetworkImage(true);//优化
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished( WebView view,  String url) {
                Log.e(TAG, "mReload: " + mReload);
                // Only the first finished page gets the script that hides the .play-container
                // element; later toggles go through setReload.
                if (isFirst) {
                    view.loadUrl("javascript:function setTop(){document.querySelector('.play-container').style.display=\"none\";}setTop();");
                    isFirst = false;
                }
                Log.e(TAG, "onPageFinished==" + url);
                webSettings.setBlockNetworkImage(false);
                if (!webSettings.getLoadsImagesAutomatically()) {
                    webSettings.setLoadsImagesAutomatically(true);
                }
                dismissDialog();
                // After an earlier onReceivedError the page is hidden behind the error panel;
                // otherwise, unless the timeout has already fired, the loader is hidden, and the
                // error panel too, but only while fewer than four redirects back to the start
                // address have been made.
                if (isError) {
                    mWebView.setVisibility(View.GONE);
                    mRl_neterror.setVisibility(View.VISIBLE);
                } else {
                    if (!isOverTime) {
                        if (mRl_neterror != null) {
                            if (countFalse < 4) {
                                mRl_neterror.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (mImg_loading != null) {
                            mImg_loading.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError( WebView view,  SslErrorHandler handler,  SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view,  String uri) {
                Log.e(TAG, "shouldOverrideUrlLoading String==" + uri);
                // 非图灵页面时重新加载图灵地址，超过次数则显示网络错误
                if (!uri.contains("tuling")) {
                    if (countFalse < 4) {
                        String aurl = mArsUtil.getUrl();
                        view.loadUrl(aurl);
                        Log.e(TAG, "url==" + aurl);
                        countFalse++;
                    } else {
                        mRl_neterror.setVisibility(View.VISIBLE);
                        mWebView.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view,  WebResourceRequest request) {
                // Same rule as the String overload; the check only runs from Lollipop on, and
                // otherwise false lets the WebView load the request itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e(TAG, "shouldOverrideUrlLoading WebResourceRequest==" + request.getUrl().toString());
                    if (!request.getUrl().toString().contains("tuling")) {
                        if (countFalse < 4) {
                            String aurl = mArsUtil.getUrl();
                            view.loadUrl(aurl);
                            Log.e(TAG, "url==" + aurl);
                            countFalse++;
                        } else {
                            mRl_neterror.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.GONE);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted( WebView view,  String url,  Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted==" + url);
                // Every new page re-blocks images and arms the loading image and its timeout.
                webSettings.setBlockNetworkImage(true);
                initDialog();
            }

            @Override
            public void onReceivedError( WebView view, int errorCode,  String description,  String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissDialog();
                Log.e(TAG, "onReceivedError=" + errorCode + ",,,failingUrl==" + failingUrl);
                // Records the failure for onPageFinished, which decides the visibility.
                isError = true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged( WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle( WebView view,  String title) {
                super.onReceivedTitle(view, title);
                Log.e(TAG, "title=" + title);
                // The first title callback only clears isFrist_title, even when that title is
                // empty; each later non-empty title is broadcast with ACTION_TURINGTITLE_NAME.
                if (!TextUtils.isEmpty(title)) {
                    if (!isFrist_title) {
                        Intent intent = new Intent();
                        intent.setAction(Constants.ACTION_TURINGTITLE_NAME);
                        intent.putExtra(Constants.ACTION_TURINGTITLE_NAME_CONTENT, title);
                        getActivity().sendBroadcast(intent);
                    }
                }
                if (isFrist_title) {
                    isFrist_title = false;
                }
            }
        });

        // Without a network nothing is loaded and the error panel is shown at once; recovery goes
        // through the refresh button.
        if (AppUtil.isNetworkConnected()) {
            mWebView.clearHistory();
            String url = mArsUtil.getUrl();
            mWebView.loadUrl(url);
            Log.e(TAG, "url==" + url);
        } else {
            mRl_neterror.setVisibility(View.VISIBLE);
            mImg_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Runs 15 seconds after initDialog unless dismissDialog removed the message: it shows the
     * error panel, hides loader and page, and sets isOverTime so later onPageFinished calls leave
     * the error panel in place.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_CLOSE_DIALOG) {
                if (mRl_neterror!=null) {
                    mRl_neterror.setVisibility(View.VISIBLE);
                }
                if (mImg_loading!=null) {
                    mImg_loading.setVisibility(View.GONE);
                }
                if (mWebView!=null) {
                    mWebView.setVisibility(View.GONE);
                }
                dismissDialog();
                isOverTime=true;
            }
        }
    };
    /**
     * Number of redirects back to the ARSUtil address; four is the limit checked in the navigation
     * callbacks and in onPageFinished.
     */
    private int countFalse = 0;
    private boolean isOverTime = false;

    //释放WebView、动画和Handler资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        if (mInstance == this) {
            mInstance = null;
        }
        if (mWebView != null) {
            // Detaching the client first keeps page callbacks from touching views while the
            // WebView is torn down.
            mWebView.setWebViewClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // The WebView is removed from its parent before destroy is called, and the field is
            // then cleared.
            mWebView.destroy();
            mWebView = null;
        }
        // Dropping pending messages keeps the timeout from running against a destroyed fragment.
        mHandler1.removeCallbacksAndMessages(null);
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
        try {
            if (mImg_loading != null) {
                mImg_loading.clearAnimation();
                mImg_loading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        mHandler_music.removeCallbacksAndMessages(null);
    }

    private boolean mReload = true;
    private boolean isFirst = true;

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    private void initDialog() {
        // The animation field doubles as an armed flag: while it is non-null, further page starts
        // neither restart the animation nor post a second timeout.
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
            if (mImg_loading != null) {
                try {
                    mImg_loading.startAnimation(animation);
                    mImg_loading.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (mImg_loading != null) {
                    mImg_loading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
            // 15 * 1000 = 15000 ms until the timeout handler shows the error panel.
            mHandler1.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, 15 * 1000);
        }
    }

    public void dismissDialog() {
        if (mImg_loading != null) {
            mImg_loading.clearAnimation();
            mImg_loading.setVisibility(View.GONE);
        }
        if (animation != null) {
            // Nulling the animation lets the next initDialog arm the loader and timeout again.
            animation = null;
        }
        mHandler1.removeMessages(MSG_CLOSE_DIALOG);
    }

    /**
     * 控制页面中播放栏的隐藏或显示
     */
    public void setReload(boolean reload) {
        // true hides the page's .play-container element by injected script and false shows it;
        // mWebView is used directly, so the view must already be created, and the flag itself is
        // only read for logging in onPageFinished.
        mReload = reload;
        if (mReload) {
            mWebView.loadUrl("javascript:function setTop(){document.querySelector('.play-container').style.display=\"none\";}setTop();");
        } else {
            mWebView.loadUrl("javascript:function setTop(){document.querySelector('.play-container').style.display=\"block\";}setTop();");
        }
    }
    /**
     * Set by onReceivedError and checked in onPageFinished.
     */
    private boolean isError = false;

    private Handler mHandler_music = new Handler();
    /**
     * True until the first onReceivedTitle call.
     */
    private boolean isFrist_title = true;
}
