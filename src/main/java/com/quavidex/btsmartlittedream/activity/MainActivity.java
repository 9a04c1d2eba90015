/*
 * Runs the main screen and the phone's BLE link to the speaker. Binding BleApiConfig creates the
 * ConnectPresenter. Tapping the connect icon checks the runtime Bluetooth permissions, then opens
 * a dialog that starts a scan and fills with results pushed by the presenter. Choosing a row asks
 * the presenter to connect. Its success and disconnect callbacks update the app-wide MAC and
 * device flag in CSmartApplication, start or stop ALinkManager and switch the icon. Each presenter
 * callback posts its work with runOnUiThread.
 */
package com.quavidex.btsmartlittedream.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btota.bean.DeviceScanBean;
import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btota.presenter.ConnectPresenter;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.BannerRequestResult;
import com.quavidex.btsmartlittedream.cloudhttp.Banner;
import com.quavidex.btsmartlittedream.fragment.CloudFragment;
import com.quavidex.btsmartlittedream.fragment.LocalNewFragment;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.utils.ToastUI;
import com.quavidex.btsmartlittedream.weidge.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Main screen: title bar, banner and the cloud / local tabs (CloudFragment, LocalNewFragment) in
 * lay_content, above the mini player of BaseActivity. It also holds the BLE link to the speaker:
 * img_right_connect shows whether it is connected, and a tap scans, lists the speakers found and
 * connects to the chosen one through ConnectPresenter. The connected speaker is the Alink device of the
 * cloud tab: its link starts on connect and stops on disconnect, and its uuid gets the cloud list.
 */
public class MainActivity extends BaseActivity implements ALinkManager.onDeviceEventListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Fragment tags used to find the two tab fragments again after the activity is recreated.
     */
    private static final String TAG_CLOUD = "cloud";
    private static final String TAG_LOCAL = "local";
    /**
     * Bundle key for the selected tab index, written in onSaveInstanceState and read in onCreate.
     */
    private static final String STATE_TAB = "tab";
    /**
     * Request code that separates this activity's own BLE permission result from results handed on
     * to fragments.
     */
    private static final int REQUEST_BLE_PERMISSION = 106;
    /** The speaker's product in the Alink cloud: its key, secret and device model. */
    public static final String ALINK_PRODUCT_KEY = "YOUR_ALINK_PRODUCT_KEY";
    public static final String ALINK_PRODUCT_SECRET = "YOUR_ALINK_PRODUCT_SECRET";
    public static final String ALINK_DEVICE_MODEL = "YOUR_ALINK_DEVICE_MODEL";

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.lay_content)
    FrameLayout layContent;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.img_right_connect)
    ImageView imgRightConnect;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.banner_view)
    BannerView mBannerView;
    @Bind(R.id.iv_banner)
    ImageView ivBanner;
    @Bind(R.id.ll_scroll)
    LinearLayout mLl_scroll;

    /**
     * Created or recovered in initTabs; both live in lay_content, and showTab shows one and hides
     * the other.
     */
    private CloudFragment mCloudFragment;
    private LocalNewFragment mLocalFragment;

    /**
     * Null until the BLE service binds and again after it drops, so showScanDialog and onDestroy
     * check it first.
     */
    private ConnectPresenter mPresenter;
    /**
     * Scan results in the same order as the rows of mScanAdapter, so a dialog row index picks its
     * device here; also used to look up a name on connect.
     */
    private final ArrayList<DeviceScanBean> mScanDevices = new ArrayList<>();
    /**
     * Rows of the open scan dialog; null while no dialog is shown, which
     * notifyScanAdapterDataChange checks.
     */
    private ArrayAdapter<String> mScanAdapter;

    private final Handler mBannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only this message code is handled; the banner result arrives as a serializable under
            // "result", and only its first image is shown.
            if (msg.what == 40014) {
                BannerRequestResult result = (BannerRequestResult) msg.getData().getSerializable("result");
                if (result.getData() != null && !result.getData().isEmpty()) {
                    ImageLoader.getInstance().displayImage(result.getData().get(0).getImg(), ivBanner);
                    ivBanner.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final ServiceConnection mBleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's local binder, so the presenter gets the service object
            // directly.
            mPresenter = new ConnectPresenter(MainActivity.this, ((BleApiConfig.LocalBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPresenter = null;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.app_name);
        // The icon's selected state shows whether the app already has a connected speaker.
        imgRightConnect.setSelected(CSmartApplication.getInstance().getHasDevice());
        imgRightConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are checked on every tap, since the scan dialog opens only once they
                // are granted.
                requestBlePermission();
            }
        });
        // A fresh start opens the cloud tab (0); a recreated activity reopens the tab saved in
        // onSaveInstanceState.
        initTabs(savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_TAB));
        // The application sets up the BLE service before this activity binds to it; mPresenter
        // stays null until onServiceConnected runs.
        CSmartApplication.getInstance().initBleService();
        bindService(new Intent(this, BleApiConfig.class), mBleConnection, BIND_AUTO_CREATE);
        // This activity receives ALinkManager's device events until onDestroy clears the listener.
        ALinkManager.getInstance().setDeviceEventListener(this);
        try {
            // The banner request reports back through mBannerHandler.
            new Banner(mBannerHandler).getBanner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveDeviceUUID(String uuid) {
        // The event is handled on the UI thread, and the isAdded check skips the list request
        // while the cloud fragment is not attached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCloudFragment.isAdded()) {
                    mCloudFragment.getMusicList();
                }
            }
        });
    }

    @Override
    public void onMusicEvent(int which, int play) {
    }

    @Override
    public void onMusicInfo(int which, String info) {
    }

    /** The connected speaker as the Alink device: its name and MAC under the product's key and secret. */
    private AlinkParams alinkParams(String name, String mac) {
        AlinkParams params = new AlinkParams();
        params.context = getApplicationContext();
        params.alinkKey = ALINK_PRODUCT_KEY;
        params.alinkSecret = ALINK_PRODUCT_SECRET;
        params.devModel = ALINK_DEVICE_MODEL;
        params.devName = name;
        params.mac = mac;
        return params;
    }

    private void initTabs(int selected) {
        FragmentManager fm = getSupportFragmentManager();
        mCloudFragment = (CloudFragment) fm.findFragmentByTag(TAG_CLOUD);
        mLocalFragment = (LocalNewFragment) fm.findFragmentByTag(TAG_LOCAL);
        // Both fragments are created and added only when a lookup misses; after recreation the
        // fragment manager already holds them, and adding them again would stack duplicates.
        if (mCloudFragment == null || mLocalFragment == null) {
            mCloudFragment = new CloudFragment();
            mLocalFragment = new LocalNewFragment();
            fm.beginTransaction()
                    .add(R.id.lay_content, mCloudFragment, TAG_CLOUD)
                    .add(R.id.lay_content, mLocalFragment, TAG_LOCAL)
                    .commit();
        }
        // The second argument marks the restored tab as selected when it is added, before the
        // listener exists.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_cloud), selected == 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_local), selected == 1);
        // Called directly because the listener below is added after the tabs, so it never fires
        // for the first selection.
        showTab(selected);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        Fragment show = position == 0 ? mCloudFragment : mLocalFragment;
        Fragment hide = position == 0 ? mLocalFragment : mCloudFragment;
        // commitAllowingStateLoss lets a tab switch commit even after the activity state has been
        // saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
    }

    /**
     * Called when playback moves between the phone and the speaker; when the speaker takes over
     * (false), music playing on the phone is paused.
     */
    public void setLocal(boolean local) {
        // Only a move to the speaker pauses local playback; a move back to the phone does nothing
        // here.
        if (!local) {
            MediaManager.getInstance().pauseLocalMusic();
        }
    }

    @OnClick(R.id.lay_left)
    public void onViewClicked(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void requestBlePermission() {
        // API 31 and later need the scan and connect permissions; older versions need fine
        // location for BLE scanning.
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to request the whole set; the dialog then opens
                // from onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_BLE_PERMISSION);
                return;
            }
        }
        showScanDialog();
    }

    private void showScanDialog() {
        // Nothing happens before the BLE service has bound.
        if (mPresenter == null) {
            return;
        }
        // A cleared list and a new adapter keep rows from an earlier dialog out of this one.
        mScanDevices.clear();
        mScanAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        new AlertDialog.Builder(this)
                .setTitle(R.string.ble_scan_title)
                .setAdapter(mScanAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index matches mScanDevices because both are filled from the same
                        // copy in notifyScanAdapterDataChange.
                        mPresenter.connectDevice(mScanDevices.get(which).getMacAddress());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dropping the adapter keeps late scan results from filling a closed
                        // dialog; the scan stops on every dismissal, whether by cancel or by
                        // choosing a device.
                        mScanAdapter = null;
                        if (mPresenter != null) {
                            mPresenter.stopScan();
                        }
                    }
                })
                .show();
        // The presenter's own list is cleared and the scan starts only after the dialog and its
        // adapter exist to receive results.
        mPresenter.clearScanDevices();
        mPresenter.startScan();
    }

    /**
     * Scan results from ConnectPresenter; it may call from a scan thread.
     */
    public void notifyScanAdapterDataChange(ArrayList<DeviceScanBean> list) {
        // Copied before posting, so the presenter can keep changing its list while the UI thread
        // reads this snapshot.
        final ArrayList<DeviceScanBean> devices = new ArrayList<>(list);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanDevices.clear();
                mScanDevices.addAll(devices);
                // Results that arrive after the dialog closes still refresh mScanDevices but add
                // no rows.
                if (mScanAdapter != null) {
                    mScanAdapter.clear();
                    for (DeviceScanBean device : devices) {
                        // Each row shows the device name, a line break, then the MAC.
                        mScanAdapter.add(device.getDeviceName() + "\n" + device.getMacAddress());
                    }
                }
            }
        });
    }

    public void connectDeviceFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUI.showShort(R.string.ble_connect_fail);
            }
        });
    }

    public void connectDeviceSuccess(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logShow("connectDeviceSuccess: " + address);
                // The name falls back to the MAC when the device is not in the scan list; if the
                // MAC appears more than once, the last match wins.
                String name = address;
                for (DeviceScanBean device : mScanDevices) {
                    if (device.getMacAddress().equals(address)) {
                        name = device.getDeviceName();
                    }
                }
                // connectDisDevice compares against this stored MAC, so it has to be set before
                // any disconnect for this device is handled.
                CSmartApplication.getInstance().setMac(address);
                CSmartApplication.getInstance().setHasDevice(true, name);
                ALinkManager.getInstance().setAudioManager((AudioManager) getSystemService(AUDIO_SERVICE));
                // The audio manager is handed to ALinkManager before the link starts with this
                // speaker's name and MAC.
                ALinkManager.getInstance().startALink(alinkParams(name, address));
                if (imgRightConnect != null) {
                    imgRightConnect.setSelected(true);
                }
                ToastUI.showShort(R.string.ble_connected);
            }
        });
    }

    public void connectDisDevice(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logShow("connectDisDevice: " + address);
                // Disconnects of any device other than the stored one are ignored; with no stored
                // MAC, every disconnect is ignored.
                if (!address.equals(CSmartApplication.getInstance().getMac())) {
                    return;
                }
                // Clears the app-wide link state and stops the ALink session started in
                // connectDeviceSuccess.
                CSmartApplication.getInstance().setMac(null);
                CSmartApplication.getInstance().setHasDevice(false, null);
                ALinkManager.getInstance().stopALink();
                if (imgRightConnect != null) {
                    imgRightConnect.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLE_PERMISSION) {
            // A single denial ends the request without opening the dialog.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            showScanDialog();
        } else if ((requestCode >> 16) == 0) {
            // Requests made by a fragment through the activity (e.g. LocalFragment's 103) come back
            // here only, so they are handed on to the fragments.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initTabs restores this tab index when onCreate runs again.
        outState.putInt(STATE_TAB, tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter's receiver is removed only if the service had bound.
            mPresenter.unRegistBroadCastReceive();
        }
        // Unbinding and clearing the ALink listener undo the ties made in onCreate.
        unbindService(mBleConnection);
        ALinkManager.getInstance().setDeviceEventListener(null);
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
