/*
 * Shows four music apps and labels each one "open" when its package appears in the
 * application-wide installed-package list, or "download" otherwise. A tap launches the installed
 * app or opens its download link. packnames and downloadUrl are read from resources in onCreate
 * and share one index per app: 0 for tvQuan, 1 for tvChang, 2 for tvMai and 3 for tvKugou. A
 * receiver registered in onCreate and unregistered in onDestroy reloads the list and relabels the
 * entries whenever the app-update broadcast arrives. Tapping the close view or the top view, or
 * pressing back, makes the top view transparent and finishes.
 */
package com.quavidex.btsmartlittedream.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.PackageInfo;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.util.ArrayList;

public class KMusicActivity extends BaseSettingActivity {
    @Bind(R.id.v_kmusic_top)
    View v_kmusic_top;

    private Context mContent;
    /**
     * Holds the installed-package list from the application. updaAPPUI and the receiver replace it
     * rather than merge into it, and platform reads it to find the launch target.
     */
    private ArrayList<PackageInfo> listInstall = new ArrayList<>();
    private String[] packnames;
    private String[] downloadUrl;
    @Bind(R.id.tv_quan)
    TextView tvQuan;
    @Bind(R.id.tv_chang)
    TextView tvChang;
    @Bind(R.id.tv_mai)
    TextView tvMai;
    @Bind(R.id.tv_kugou)
    TextView tvKugou;
    private CSmartReceiver mReceiver;

    @Override
    protected int getContentView() {
        return R.layout.activity_k_music;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches the bound fields, because binding is what fills
        // v_kmusic_top and the four labels.
        ButterKnife.bind(this);
        mContent = this;
        packnames = getResources().getStringArray(R.array.packnames);
        downloadUrl = getResources().getStringArray(R.array.app_url);
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UPDATE_APP);
        registerReceiver(mReceiver, intentFilter);
        // Colours the top view 300 ms after creation rather than at once. The null check skips the
        // colour if the field has been cleared by then.
        v_kmusic_top.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v_kmusic_top != null) {
                    v_kmusic_top.setBackgroundColor(ContextCompat.getColor(mContent, R.color.kmusic_top_backgourd));
                }
            }
        }, 300);
        // Labels are set once here and again on each update broadcast, so they follow installs
        // made while this screen is open.
        updaAPPUI();
    }

    private void updaAPPUI() {

        listInstall = CSmartApplication.getInstance().getListInstall();
        // This is a substring search in the list's text form, not a per-element comparison, so it
        // passes if packnames[0] occurs anywhere in that text. packnames needs at least four
        // entries or the indexing throws.
        if (listInstall.toString().contains(packnames[0])) {
            tvQuan.setText(R.string.K_music_open);
        } else {
            tvQuan.setText(R.string.K_music_download);
        }

        if (listInstall.toString().contains(packnames[1])) {
            tvChang.setText(R.string.K_music_open);
        } else {
            tvChang.setText(R.string.K_music_download);
        }

        if (listInstall.toString().contains(packnames[2])) {
            tvMai.setText(R.string.K_music_open);
        } else {
            tvMai.setText(R.string.K_music_download);
        }

        if (listInstall.toString().contains(packnames[3])) {
            tvKugou.setText(R.string.K_music_open);
        } else {
            tvKugou.setText(R.string.K_music_download);
        }
    }

    @OnClick({R.id.tv_close, R.id.tv_quan, R.id.tv_chang, R.id.tv_kugou, R.id.tv_mai, R.id.v_kmusic_top})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_quan:
                platform(0);
                break;
            case R.id.tv_chang:
                platform(1);
                break;
            case R.id.tv_mai:
                platform(2);
                break;
            case R.id.tv_kugou:
                platform(3);
                break;
            // Both the close button and the top area dismiss the screen, and the top view is made
            // transparent before finish is called.
            case R.id.tv_close:
            case R.id.v_kmusic_top:
                v_kmusic_top.setBackgroundColor(ContextCompat.getColor(mContent, R.color.transparent));
                finish();
                break;
        }
    }

    private void platform(int type) {
        // Unlike updaAPPUI, this needs an exact package-name match. The first match wins; if none
        // is found, intentApp stays null and the download link is opened instead.
        PackageInfo intentApp = null;
        for (int i = 0; i < listInstall.size(); i++) {
            if (listInstall.get(i).getPackageName().equals(packnames[type])) {
                intentApp = listInstall.get(i);
                break;
            }
        }
        if (intentApp != null) {
            Intent intent0 = new Intent();
            intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent0.addCategory(intent0.CATEGORY_LAUNCHER);
            // Starts the stored launcher activity of that package directly by component. With a
            // negative request code, startActivityForResult behaves like startActivity, so no
            // result comes back.
            ComponentName cn = new ComponentName(intentApp.packageName, intentApp.packageActivity);
            intent0.setComponent(cn);
            startActivityForResult(intent0, -1);
            return;
        }
        // downloadUrl[type] is parsed as a Uri and handed to whichever app handles ACTION_VIEW for
        // it.
        Uri uri = Uri.parse(downloadUrl[type]);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        v_kmusic_top.setBackgroundColor(ContextCompat.getColor(mContent, R.color.transparent));
        finish();
    }

    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Constants.ACTION_UPDATE_APP.equals(action)) {
                listInstall = CSmartApplication.getInstance().getListInstall();
                updaAPPUI();
            }
        }
    }
}
