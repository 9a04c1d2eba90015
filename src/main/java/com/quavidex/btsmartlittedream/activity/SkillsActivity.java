/*
 * Shows one web page inside the app, chosen by the ACTION_WEB_STATUS intent extra; values 0 to 3
 * each set their own title and URL, and any other value acts like 0. onCreate reads the extra
 * before initUI, which sets the title, turns on JavaScript, DOM storage and caching, attaches a
 * client that drives the loading overlay, and loads the URL. Both the back view and the hardware
 * back key step back through the WebView's history and finish the activity only when there is
 * none. onDestroy dismantles the WebView before the base class runs.
 */
package com.quavidex.btsmartlittedream.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.utils.Constants;

public class SkillsActivity extends BaseActivity {

    private static final String TAG = "SkillsActivity";

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.wv_skills)
    WebView mWebView;
    @Bind(R.id.lay_loading)
    FrameLayout layLoading;

    /**
     * Page selector from the intent. It is 0 when the extra is absent, and values outside 0 to 3
     * fall to the default case, which matches case 0.
     */
    private int web_status;


    @Override
    protected int getContentView() {
        return R.layout.activity_skills;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web_status = getIntent().getIntExtra(Constants.ACTION_WEB_STATUS, 0);
        initUI();
    }

    private void initUI() {
        switch (web_status) {
            case 0:
                tvTitle.setText(R.string.setting_skills);
                break;
            case 1:
                tvTitle.setText(R.string.setting_prblemfeekback);
                break;
            case 2:
                tvTitle.setText(R.string.user_agreement_title);
                break;
            case 3:
                tvTitle.setText(R.string.privacypolicy_title);
                break;
            default:
                tvTitle.setText(R.string.setting_skills);
                break;
        }

        imgLeft.setImageResource(R.drawable.icon_back);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 使能JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 使能storage
        webSettings.setDomStorageEnabled(true);
        // 禁用多WebView
        webSettings.setSupportMultipleWindows(false);
        // The loading overlay is shown from onPageStarted until onPageFinished.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logShow("onPageStarted");
                layLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logShow("onPageFinished");
                layLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                logShow("onLoadResource url ：" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logShow("shouldOverrideUrlLoading url ：" + url);
                view.loadUrl(url);// 使用当前WebView处理跳转
                return false;
            }

        });
        switch (web_status) {
            case 0:
                mWebView.loadUrl("https://app.vendor.example:9443/instruction");
                break;
            case 1:
                // problem_feedback_url is a format string, filled with the logged-in user ID
                // followed by two fixed values.
                mWebView.loadUrl(getString(R.string.problem_feedback_url,
                        CustomLoginBusiness.getInstance().getUserID(), "fb1844", "CN"));
                break;
            case 2:
                mWebView.loadUrl("http://static.vendor.example:8080/files/xiaomeng/zh/agreement/index.html");
                break;
            case 3:
                mWebView.loadUrl("http://static.vendor.example:8080/files/xiaomeng/zh/privacy/index.html ");
                break;
            default:
                mWebView.loadUrl("https://app.vendor.example:9443/instruction");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The client is removed first so the blank load below sends no callbacks to layLoading.
        // The view is then blanked, its history cleared, detached from its parent, destroyed and
        // nulled, and the back handlers check for that null.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.lay_left)
    public void onViewClicked(View view) {
        // Only lay_left is bound to this handler, through the view binder.
        switch (view.getId()) {
            case R.id.lay_left:
                if (mWebView != null) {  // 跳转到浏览历史
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the down event of the back key and consumes it; any other key returns false
        // without calling the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebView != null) {  // 跳转到浏览历史
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
