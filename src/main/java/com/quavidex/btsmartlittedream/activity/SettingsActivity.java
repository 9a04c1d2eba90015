/*
 * Drives the settings screen: account name and avatar, app version, device connection state,
 * music-source label and a log-capture switch, plus taps on about a dozen rows. State shared with
 * the rest of the app lives in the CSmartApplication singleton (cached update URL, catch-log flag,
 * log path, device presence). At startup a broadcast receiver is registered to refresh the device
 * state or turn the switch off. If no update URL is cached, the server is asked for one. Turning
 * the switch off stops the log service and offers to upload the log. Logging out posts to the
 * server, clears local login data whatever the reply, and returns to the login screen.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.aliyun.CustomLoginBusiness;
import com.quavidex.btsmartlittedream.bean.QuaviDexUpdateApkMessage;
import com.quavidex.btsmartlittedream.bean.ServerRequestResult;
import com.quavidex.btsmartlittedream.cloudhttp.callback.BaseCallback;
import com.quavidex.btsmartlittedream.cloudhttp.manager.HttpReqManager;
import com.quavidex.btsmartlittedream.cloudhttp.manager.RequestServices;
import com.quavidex.btsmartlittedream.dialog.LoginOutDialogFragment;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.fragment.NewVersionFragment;
import com.quavidex.btsmartlittedream.fragment.UploadLogDialogFragment;
import com.quavidex.btsmartlittedream.music.MediaManager;
import com.quavidex.btsmartlittedream.service.LogObserverService;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;
import com.quavidex.btsmartlittedream.weidge.CircleRedDot;
import com.quavidex.btsmartlittedream.weidge.SwitchView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the logout dialog's listener; onLoginOutComplete below carries out the logout once
 * that callback fires.
 */
public class SettingsActivity extends BaseSettingActivity implements LoginOutDialogFragment.LoginOutListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.img_ali_cover)
    ImageView imgCover;
    @Bind(R.id.tv_ali_name)
    TextView tvName;
    @Bind(R.id.sv_sync)
    SwitchView svSync;
    @Bind(R.id.lay_sync_tip)
    LinearLayout laySyncTip;
    @Bind(R.id.tv_source)
    TextView tvSource;
    @Bind(R.id.tv_version)
    TextView tvVersion;
    @Bind(R.id.ble_tip)
    TextView bleTip;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.lay_reset_pwd)
    LinearLayout layResetPwd;
    @Bind(R.id.lay_firmware)
    LinearLayout layFirmware;
    @Bind(R.id.view_line)
    View viewLine;
    @Bind(R.id.circlereddot)
    CircleRedDot mCirclereddot;
    @Bind(R.id.lay_root)
    LinearLayout layRoot;
    private CsmartReceiver mReceiver;
    /**
     * Set in onCreate and nulled in onDestroy; the network callbacks and dialog-dismiss helpers
     * check it to skip toasts and dismissal once the screen is gone.
     */
    private Context mContext;
    /**
     * Kept so stopping the log service can reuse the intent that started it.
     */
    private Intent logObserverIntent;
    /**
     * mProgressDialog covers logout and mProgressLoadingDialog covers log upload; each is non-null
     * only while its dialog is showing.
     */
    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgressLoadingDialog;

    @Override
    protected int getContentView() {
        return R.layout.activity_settings;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI reads the @Bind fields, so it must run only after the superclass setup has bound
        // them.
        super.onCreate(savedInstanceState);
        mContext = this;
        initUI();


        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        mReceiver = new CsmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_UPDATE_DEVICE);
        filter.addAction(Constants.ACTION_LOG_STOP);
        registerReceiver(mReceiver, filter);

        // A non-empty cached URL means an earlier check already found a newer version, so the red
        // dot shows without a network call; otherwise the server is asked, and its reply may show
        // the dot later.
        if (!TextUtils.isEmpty(CSmartApplication.getInstance().getAppUrl())) {
            mCirclereddot.setVisibility(View.VISIBLE);
        } else {
            mCirclereddot.setVisibility(View.GONE);
            getQuaviDexUpdateMessage();
        }
    }


    private void initUI() {
        // Pads the root's top by the height AppUtil.createStatusView returns, so the content sits
        // below that view.
        layRoot.setPadding(0, AppUtil.createStatusView(this), 0, 0);
        tvTitle.setText(R.string.title_settings);
        // With versionName "1.2.3" this shows "V1.2.3"; if the package lookup fails, getVersion
        // returns "" and only "V" is shown.
        tvVersion.setText("V" + getVersion());
        imgLeft.setBackgroundResource(R.drawable.icon_back_white);
        // The reset-password row is offered only when the login platform is 0.
        if (CustomLoginBusiness.getInstance().getPlatform() == 0) {
            layResetPwd.setVisibility(View.VISIBLE);
        } else {
            layResetPwd.setVisibility(View.GONE);
        }
        updateUI();
        String nickName = CustomLoginBusiness.getInstance().getNickName();
        if (TextUtils.isEmpty(nickName))
            nickName = "unknown";
        tvName.setText(nickName);


        String avatarUrl = CustomLoginBusiness.getInstance().getAvatarUrl();
        logShow("avatarUrl: " + avatarUrl);

        // With no avatar URL the layout's own image stays; otherwise Glide loads it at 80 dp
        // square, caches it on disk and falls back to the default cover on error.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(mContext)
                    .load(avatarUrl)
                    .error(R.drawable.ic_default_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(AppUtil.Dp2Px(80), AppUtil.Dp2Px(80))
                    .into(imgCover);
        }
        setTvSource();
        // The switch starts out matching the application's catch-log flag, so it reflects a
        // capture already running from an earlier visit.
        if (CSmartApplication.getInstance().isCatchLog()) {
            svSync.setOpened(true);
        } else {
            svSync.setOpened(false);
        }
        svSync.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                svSync.setOpened(true);
                startLogObserverService();
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                // Switching off stops capture and clears the flag first, then offers to upload the
                // captured log.
                svSync.setOpened(false);
                stoptLogObserverService();
                CSmartApplication.getInstance().setCatchLog(false);
                UploadLogDialogFragment uploadLogDialogFragment = new UploadLogDialogFragment();
                FragmentManager fragmentsUpdate = getSupportFragmentManager();
                FragmentTransaction transactionUpdate = fragmentsUpdate.beginTransaction();
                transactionUpdate.add(uploadLogDialogFragment, "");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // was saved, where a plain commit would throw.
                transactionUpdate.commitAllowingStateLoss();
                // The listener is set after the commit, which is enough because the dialog's
                // buttons can only be pressed once it is showing.
                uploadLogDialogFragment.setOnClickListenr(new UploadLogDialogFragment.OnClickListenr() {
                    @Override
                    public void sure() {
                        uploadLogDialogFragment.dismiss();
                        showLoadingUploadDialog();
                        String logUrl = CSmartApplication.getInstance().getLogUrl();
                        Log.e("Upload", "logUrl==" + logUrl);
                        File file = new File(logUrl);
                        // The upload runs only when a file exists at the log path the application
                        // reports.
                        if (file.exists()) {
                            uploadLogFile(file);
                        }
                    }

                    @Override
                    public void cancel() {
                        uploadLogDialogFragment.dismiss();
                    }
                });
            }
        });

        laySyncTip.setVisibility(View.GONE);
    }

    /**
     * Sends the log as a multipart part named "file", together with the current user ID and a
     * URL-encoded info string. The result is reported asynchronously: a toast when the server
     * answers ret 0, or a failure toast when the call itself fails.
     */
    private void uploadLogFile(File file) {
        RequestServices service = HttpReqManager.createUploadService(RequestServices.class);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        try {
            // URLEncoder encodes to form syntax, so spaces become "+" (for example "a b" becomes
            // "a+b"); the checked UnsupportedEncodingException is what the outer catch handles.
            String info = URLEncoder.encode(new String(getString(R.string.upload_info).getBytes("UTF-8")), "UTF-8");
            Call<ResponseBody> call = service.uploadFile(fileBody, filePart, CustomLoginBusiness.getInstance().getUserID(), info);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.e("Upload", "success");
                    // The loading dialog is dismissed on every response, including non-2xx ones,
                    // before the body is looked at.
                    dismissLoadingDialogDialog();
                    if (response.isSuccessful()) {
                        ResponseBody result = response.body();
                        if (result != null) {
                            String jsonRes = null;
                            try {
                                // string() consumes the body and may throw IOException; that error
                                // and malformed JSON are only logged, with no toast.
                                jsonRes = result.string();
                                if (!TextUtils.isEmpty(jsonRes)) {
                                    JSONObject jsonObject = JSONObject.parseObject(jsonRes);
                                    // getInteger returns a boxed Integer, which is null if the
                                    // "ret" key is absent.
                                    Integer ret = jsonObject.getInteger("ret");
                                    logShow("ret: " + ret);
                                    // Only ret 0 counts as success; any other value, or a missing
                                    // key, shows nothing.
                                    if (ret != null && ret == 0) {
                                        if (mContext != null) {
                                            Toast.makeText(mContext, getString(R.string.file_upload_succee), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (IOException | com.alibaba.fastjson.JSONException e) {
                                logShow("IOException: " + e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // String.valueOf turns a null message into the text "null" so the log call
                    // always gets a string.
                    Log.e("Upload error:", String.valueOf(t.getMessage()));
                    dismissLoadingDialogDialog();
                    if (mContext != null) {
                        Toast.makeText(mContext, getString(R.string.file_upload_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dismissLoadingDialogDialog();
        }
    }

    private void updateUI() {
        if (CSmartApplication.getInstance().getHasDevice()) {
            bleTip.setVisibility(View.GONE);
            tvStatus.setText(R.string.ble_connected);
        } else {
            bleTip.setVisibility(View.VISIBLE);
            tvStatus.setText(R.string.ble_none);
        }
    }

    /**
     * Fetches the update list and looks for the entry whose project is "SmartLitteDream". If its
     * versionCode is above the installed one, it shows the red dot and caches the entry's file URL
     * for the update row. For example, a server code of "25" against an installed 24 shows the
     * dot, while 24 or lower changes nothing.
     */
    private void getQuaviDexUpdateMessage() {
        RequestServices service = HttpReqManager.createAPKUpdateService(RequestServices.class);
        Call<ResponseBody> call = service.getApkUpdateMessage();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody result = response.body();
                    if (result != null) {
                        String jsonRes = null;
                        try {
                            jsonRes = result.string();
                            if (!TextUtils.isEmpty(jsonRes)) {
                                Log.e(TAG, "result==" + jsonRes);
                                QuaviDexUpdateApkMessage mQuaviDexUpdateBeans = null;
                                try {
                                    Gson mGson = new Gson();
                                    // A Gson parse failure is logged and leaves the bean null, so
                                    // the rest of the handling is skipped.
                                    mQuaviDexUpdateBeans = mGson.fromJson(jsonRes, QuaviDexUpdateApkMessage.class);
                                } catch (Exception e) {
                                    String message = String.valueOf(e.getMessage());
                                    Log.e(TAG, "Exception==" + message);
                                }
                                if (mQuaviDexUpdateBeans != null) {
                                    List<QuaviDexUpdateApkMessage.UpdatesBean> mUpdates = mQuaviDexUpdateBeans.getUpdates();
                                    if (mUpdates != null && mUpdates.size() != 0) {
                                        for (int i = 0; i < mUpdates.size(); i++) {
                                            if ("SmartLitteDream".equals(mUpdates.get(i).getProject())) {
                                                String versionCode = mUpdates.get(i).getVersionCode();
                                                // Starts at 0, so a null or non-numeric versionCode
                                                // (the exception is caught) stays 0 and can never
                                                // exceed a positive installed code.
                                                Integer mNewVersionCode = 0;
                                                try {
                                                    mNewVersionCode = Integer.valueOf(versionCode);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "versionCode is integer");
                                                }
                                                // An installed code of 0 means the package lookup
                                                // failed, so no comparison is trusted; the null
                                                // check covers a reply arriving after the views were
                                                // unbound.
                                                if (mNewVersionCode > getVersionCode() && getVersionCode() != 0 && mCirclereddot != null) {
                                                    mCirclereddot.setVisibility(View.VISIBLE);
                                                    String file = mUpdates.get(i).getFile();
                                                    CSmartApplication.getInstance().setAppUrl(file);
                                                }
                                                // Stops at the first matching project entry; any
                                                // later entries with the same project are never
                                                // examined.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            logShow("IOException: " + e);
                        }
                    }
                }
            }

            // Network failures are ignored, so the red dot simply stays hidden.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void startLogObserverService() {
        logObserverIntent = new Intent(SettingsActivity.this, LogObserverService.class);
        startService(logObserverIntent);
    }

    private void stoptLogObserverService() {
        // Stopping may happen in a screen instance where start never ran; a fresh intent naming
        // the same service component stops it just the same.
        if (logObserverIntent == null) {
            logObserverIntent = new Intent(SettingsActivity.this, LogObserverService.class);
        }
        stopService(logObserverIntent);
    }

    /**
     * One handler serves every clickable row; the IDs listed here match those the ViewBinder
     * attaches listeners to.
     */
    @OnClick({R.id.lay_reset_pwd, R.id.lay_left,R.id.lay_problemfeedback, R.id.lay_update, R.id.lay_source, R.id.tv_login_out, R.id.lay_skills,R.id.lay_firmware,R.id.img_sync,R.id.lay_userprotocal,R.id.lay_privacypolicy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.lay_reset_pwd:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.lay_update:
                // ignore repeated clicks within one second
                if ((System.currentTimeMillis() - lastTime) > 1000) {
                    // Without a cached URL the tap opens nothing, yet lastTime is still updated
                    // below, so the one-second window applies either way.
                    String appUrl = CSmartApplication.getInstance().getAppUrl();
                    if(!TextUtils.isEmpty(appUrl)){
                        NewVersionFragment mNewVersionFragment = new NewVersionFragment();
                        FragmentManager manager = getSupportFragmentManager();
                        mNewVersionFragment.show(manager, "");
                        // The confirm action opens the cached URL in a browser; appUrl is captured
                        // from the moment of the tap.
                        mNewVersionFragment.setListener(() -> AppUtil.openUrlWithBrowser(mContext, appUrl));
                    }
                    lastTime = System.currentTimeMillis();
                }
                break;
            case R.id.lay_source:
                Intent intent = new Intent(this, SourceActivity.class);
                // Request code 1001 is what onActivityResult checks to refresh the source label.
                startActivityForResult(intent, 1001);
                break;
            case R.id.tv_login_out:
                loginout();
                break;
            case R.id.lay_skills:
                Intent intent1 = new Intent(this, SkillsActivity.class);
                // Four rows open SkillsActivity, and only the ACTION_WEB_STATUS value differs: 0
                // for skills, 1 for feedback, 2 for the user protocol and 3 for the privacy
                // policy.
                intent1.putExtra(Constants.ACTION_WEB_STATUS, 0);
                startActivity(intent1);
                break;
            case R.id.lay_problemfeedback:
                Intent intent3 = new Intent(this, SkillsActivity.class);
                intent3.putExtra(Constants.ACTION_WEB_STATUS, 1);
                startActivity(intent3);
                break;
            case R.id.lay_firmware:
                // The firmware row makes no device query; it only shows a toast dialog with the
                // fixed latest-firmware text.
                ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_lastest_firmware));
                toastDialogFragment.setArguments(bundle);
                FragmentManager fragments = getSupportFragmentManager();
                FragmentTransaction transaction = fragments.beginTransaction();
                transaction.add(toastDialogFragment, "");
                transaction.commitAllowingStateLoss();
                break;
            case R.id.lay_userprotocal:
                Intent intent2 = new Intent(this, SkillsActivity.class);
                intent2.putExtra(Constants.ACTION_WEB_STATUS, 2);
                startActivity(intent2);
                break;
            case R.id.lay_privacypolicy:
                Intent intent4 = new Intent(this, SkillsActivity.class);
                intent4.putExtra(Constants.ACTION_WEB_STATUS, 3);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Only shows the confirmation dialog; the actual logout happens in onLoginOutComplete.
     */
    private void loginout() {
        LoginOutDialogFragment dialogFragment = new LoginOutDialogFragment();
        FragmentManager manager = getSupportFragmentManager();
        dialogFragment.show(manager, "");
    }

    /**
     * Starts at 0, so the first update tap always passes the one-second check.
     */
    private long lastTime = 0;

    /**
     * Returns the installed versionName, or "" if the package lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the installed versionCode, or 0 on failure; getQuaviDexUpdateMessage treats 0 as
     * unknown and skips the update comparison.
     */
    public int getVersionCode() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1006 from the source screen refreshes the label; any other result
        // leaves it as it was.
        if (requestCode == 1001) {
            if (resultCode == 1006) {
                setTvSource();
            }
        }
    }

    private void setTvSource() {
        // Stored sources 0, 1 and 2 map to the default, network and local labels; any other value
        // leaves the current text untouched.
        int source = SharePreferecnceUtils.getSource();
        switch (source) {
            case 0:
                tvSource.setText(R.string.source_default);
                break;
            case 1:
                tvSource.setText(R.string.source_net);
                break;
            case 2:
                tvSource.setText(R.string.source_local);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Clearing the context lets late network callbacks see that the screen is gone and skip
        // their UI work.
        mContext = null;
    }

    /**
     * Registered through registerReceiver without a handler, so onReceive runs on the main thread
     * and may touch views directly.
     */
    private class CsmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                updateUI();
            } else if (action.equals(Constants.ACTION_LOG_STOP)) {
                // A log-stop broadcast only turns the switch off here; the service and the
                // catch-log flag are not touched in this handler.
                svSync.setOpened(false);
            }
        }
    }

    private void logShow(String s) {
        Log.e(TAG, s);
    }

    private void showDialog() {
        // A dialog is created only when none is showing, so repeated calls never stack dialogs;
        // the back key can cancel it.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_loginout), true);
            mProgressDialog.setCancelable(true);
        }
    }

    private void showLoadingUploadDialog() {
        if (mProgressLoadingDialog == null) {
            mProgressLoadingDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_upload), true);
            mProgressLoadingDialog.setCancelable(true);
        }
    }
    private void dismissDialog() {
        // After onDestroy has cleared mContext, the dialog is left alone and its reference is
        // kept.
        if (mProgressDialog != null && mContext != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void dismissLoadingDialogDialog() {
        if (mProgressLoadingDialog != null && mContext != null) {
            mProgressLoadingDialog.dismiss();
            mProgressLoadingDialog = null;
        }
    }

    /**
     * 关闭应用
     */
    private void closeApp() {
        // The login screen is started first, then music is stopped and the activities are closed,
        // this one last.
        Intent startLogin = new Intent(this, LoginActivity.class);
        startActivity(startLogin);

        MediaManager.getInstance().stopMusic();
        CSmartApplication.getInstance().finishActivity();
        SettingsActivity.this.finish();
    }

    @Override
    public void onLoginOutComplete() {
        // The server is told about the logout using the session ID, the user ID and the fixed
        // argument "14". Success and failure take the same path: local login data is cleared and
        // the app returns to login, so a failed server call never keeps the user signed in.
        showDialog();
        HttpReqManager.createService(RequestServices.class)
                .postLogout(CustomLoginBusiness.getInstance().getSessionID(),
                        CustomLoginBusiness.getInstance().getTaobaoUserID(),
                        "14")
                .enqueue(new BaseCallback<ServerRequestResult>() {
                    @Override
                    public void onSuccess(int statusCode, Response<ServerRequestResult> response) {
                        dismissDialog();
                        CustomLoginBusiness.getInstance().cleanLoginInfo();
                        // Logs out of AlinkLoginBusiness with the application context and a null
                        // second argument.
                        AlinkLoginBusiness.getInstance().logout(SettingsActivity.this.getApplicationContext(), null);
                        closeApp();
                    }

                    @Override
                    public void onFail(int statusCode, String message) {
                        dismissDialog();
                        CustomLoginBusiness.getInstance().cleanLoginInfo();
                        AlinkLoginBusiness.getInstance().logout(SettingsActivity.this.getApplicationContext(), null);
                        closeApp();
                    }
                });
    }
}
