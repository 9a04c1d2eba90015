/*
 * Shows the contacts that match a spoken phone query and lets voice commands page through them and
 * dial one. onCreate reads the query from the launching intent and asks for the call permission;
 * on grant, initData runs on a worker thread, fills resultAll and posts the first page of up to
 * ten entries to the adapter on the UI thread. EventBus messages then drive preSearch, nextSearch,
 * number selection and confirmation, with index holding the current one-based page, and
 * onNewIntent restarts the same flow for a new query. A broadcast receiver toggles the speech
 * button animation, and most failures speak a TTS prompt and broadcast a task reset two seconds
 * later.
 */
package com.quavidex.btsmartlittedream.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.ChosePhoneAdapter;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.ChoseBean;
import com.quavidex.btsmartlittedream.bean.ContactInfo;
import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.ContactUtils;
import com.quavidex.btsmartlittedream.utils.PinyinUtils;
import com.quavidex.btsmartlittedream.utils.StringUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChosePhoneActivity extends BaseSettingActivity {

    private static final String TAG = ChosePhoneActivity.class.getSimpleName();
    /**
     * Message code handled by mHandler to close the progress dialog; showDialog queues it
     * TIME_DELAY ms (5 s) later, so the dialog closes even if the search never dismisses it.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final int TIME_DELAY = 5000;
    @Bind(R.id.rv_result)
    RecyclerView rvResult;
    @Bind(R.id.iv_ctr)
    ImageView ivCtr;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    @Bind(R.id.lay_root)
    LinearLayout layRoot;
    private Context mContext;
    private AnimationDrawable animation;
    private CSmartReceiver mReceiver;
    /**
     * Time of the last accepted speech button press; onViewClicked drops presses that come less
     * than 3 s after it.
     */
    private long lastTime = 0L;
    private int pageIndex = 1;
    private ChosePhoneAdapter mAdapter;
    /**
     * Raw query text from the intent extra. searchRunnable reads it on the worker thread, and
     * onNewIntent replaces it.
     */
    private String result;
    private ArrayList<ContactInfo> contactInfos = new ArrayList<>();
    /**
     * Non-null only while the loading dialog is open; showDialog and dismissDialog both decide
     * what to do from it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * One-based number of the page shown. Page n covers resultAll positions (n-1)*pageSize to
     * n*pageSize-1, so page 2 holds entries 10 to 19.
     */
    private int index = 1;
    /**
     * Size of resultAll, cached when a search finishes; nextSearch uses it to tell whether another
     * page exists.
     */
    private int resultAllSize;
    /**
     * 查找的结果总数据
     */
    private ArrayList<ChoseBean> resultAll = new ArrayList<>();
    /**
     * 查找的结果显示数据
     */
    private ArrayList<ChoseBean> resultAdapterData = new ArrayList<>();
    /**
     * Entries shown per page by the paging in initData, nextSearch and preSearch.
     */
    private final int pageSize = 10;
    /**
     * Created on the main thread along with the activity, so its messages and the posted
     * resetRunnable run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE_DIALOG) {
                logShow("MSG_CLOSE_DIALOG");
                dismissDialog();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_chose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Clears the navigation/phone click flag and posts ACTION_CLOSE_NAVI to EventBus
        // subscribers before this screen sets itself up.
        CSmartApplication.getInstance().setNaviOrPhoneOnClick(false);
        EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_CLOSE_NAVI));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvResult.setHasFixedSize(true);
        rvResult.setLayoutManager(mLayoutManager);
        mAdapter = new ChosePhoneAdapter(this);
        rvResult.setAdapter(mAdapter);
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        regReceiver();
        result = getIntent().getStringExtra(Constants.INTENT_RESULT);
        // Contact list from the ContactUtils singleton; initData searches only this list.
        contactInfos = ContactUtils.getInstance().getContactInfos();
        // The search starts only from the permission callback, so nothing is loaded until
        // CALL_PHONE is granted.
        initPremission(result);

        // Registered after mAdapter exists, because getEventBus uses it; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        layRoot.setPadding(0,AppUtil.createStatusView(this),0,0);
    }

    /**
     * requestEach emits a Permission for CALL_PHONE. On grant, it shows the loading dialog and
     * runs the search off the UI thread. On denial, both branches act the same whether or not a
     * rationale would be shown: they speak the no-permission prompt, show it in tvEmpty, hide the
     * list and schedule resetRunnable 2 s later.
     */
    private void initPremission(final String result) {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        rxPermissions.requestEach(
                Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            showDialog();
                            new Thread(searchRunnable).start();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        } else {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        }
                    }
                });
    }

    /**
     * Same permission check as initPremission, but on grant it only shows a page that is already
     * built, through initDataNew. nextSearch and preSearch use it and pass resultAdapterData
     * itself.
     */
    private void initPremissionNew(final ArrayList<ChoseBean> resultNew) {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        rxPermissions.requestEach(
                Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            initDataNew(resultNew);
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        } else {
                            AlinkUtils.playTTSText(getString(R.string.chose_no_phone_permission), false);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText(R.string.chose_no_phone_permission);
                            rvResult.setVisibility(View.GONE);
                            mHandler.postDelayed(resetRunnable, 2000);
                        }
                    }
                });
    }

    /**
     * Sends ACTION_RESET_TASK_STATUS as a broadcast from the application context; every failure
     * path posts it 2 s after its prompt.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            CSmartApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
        }
    };

    /**
     * Body of the worker thread started by initPremission; it reads the field result when it runs,
     * so a query set by onNewIntent is picked up.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            initData(result);
        }
    };


    /**
     * Builds the match list off the UI thread, then hands every view change to runOnUiThread. If
     * the query has more than two digits once non-digits are stripped, it keeps contacts whose
     * phone equals those digits exactly; for "call 138 0000" the digits are "1380000", and only a
     * contact stored as exactly "1380000" matches. Otherwise it matches by name through
     * PinyinUtils.getPhone.
     */
    private void initData(String result) {
        final ArrayList<ChoseBean> results = new ArrayList<>();
        String num = result.replaceAll("\\D", "");
        if (num.length() > 2) {
            for (ContactInfo info : contactInfos) {
                if (!results.toString().contains(info.getPhone())) {
                    if (info.getPhone().equals(num)) {
                        results.add(new ChoseBean(info.getName(), info.getPhone()));
                    }
                }
            }
            // No contact has this number, so the digits themselves become the entry's name with an
            // empty phone; the read-out later then speaks the number alone.
            if (results.size() == 0) {
                results.add(new ChoseBean(num, ""));
            }
        } else {
            // A name search with no contacts at all is reported on the UI thread, and the method
            // returns before resultAll is touched, so the previous result lists stay as they were.
            if (contactInfos.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy sets mContext to null, so this skips UI work after the
                        // activity is gone.
                        if (mContext == null) {
                            return;
                        }
                        AlinkUtils.playTTSText(getString(R.string.no_contact), false);
                        mHandler.postDelayed(resetRunnable, 2000);
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText(R.string.no_contact);
                        rvResult.setVisibility(View.GONE);
                        dismissDialog();
                    }
                });
                return;
            } else {
                ArrayList<ContactInfo> contactInfosResult = PinyinUtils.getPhone(contactInfos, result);
                // getPhone may return null or an empty list; then results stays empty and the UI
                // step reports the query as not found.
                if (contactInfosResult != null && contactInfosResult.size() != 0) {
                    for (ContactInfo info : contactInfosResult) {
                        results.add(new ChoseBean(info.getName(), info.getPhone()));
                    }
                }
            }
        }

        // Both lists are rewritten here on the worker thread and read later on the UI thread by
        // the paging methods.
        resultAll.clear();
        resultAdapterData.clear();
        resultAll.addAll(results);
        resultAllSize = resultAll.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    // No match: speak the not-found text with the query, show it in place of the
                    // list, then reset the task.
                    if (results.size() == 0) {
                        AlinkUtils.playTTSText(getString(R.string.connect_no_number, result), false);
                        mHandler.postDelayed(resetRunnable, 2000);
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText(getString(R.string.connect_no_number, result));
                        rvResult.setVisibility(View.GONE);
                    } else {
                        // Exactly one match: show it and call startCall(0) on the adapter straight
                        // away, without reading out choices.
                        if (results.size() == 1) {
                            mAdapter.setData(results);
                            mAdapter.notifyDataSetChanged();
                            rvResult.smoothScrollToPosition(0);
                            if (mAdapter != null) {
                                mAdapter.startCall(0);
                            }
                            tvEmpty.setVisibility(View.GONE);
                            rvResult.setVisibility(View.VISIBLE);

                        } else {
                            // Two to pageSize matches fit on one page, so all of them are shown.
                            if (resultAll.size() <= pageSize) {
                                //显示全部
                                resultAdapterData.addAll(resultAll);
                                tvEmpty.setVisibility(View.GONE);
                                rvResult.setVisibility(View.VISIBLE);
                                mAdapter.setData(resultAdapterData);
                                mAdapter.notifyDataSetChanged();
                                rvResult.scrollToPosition(0);
                                Handler handler = new Handler();
                                // After 1 s the first entry is read out: its name alone when it
                                // has no phone, otherwise the name plus the digits of its phone.
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        if (TextUtils.isEmpty(results.get(0).getPhone())) {
                                            AlinkUtils.playTTSText(getString(R.string.chose_phone_normal, results.get(0).getResult()), true);
                                        } else {
                                            String phone = results.get(0).getPhone().replaceAll("\\D", "");
                                            AlinkUtils.playTTSText(getString(R.string.chose_phone_normal, results.get(0).getResult() + " " + phone), true);
                                        }
                                    }
                                }, 1000);
                            } else {
                                logShow("5: " + System.currentTimeMillis());
                                // More than pageSize matches: only the first ten go on page one,
                                // and nextSearch serves the rest from resultAll.
                                for (int i = 0; i < 10; i++) {
                                    resultAdapterData.add(resultAll.get(i));
                                }
                                tvEmpty.setVisibility(View.GONE);
                                rvResult.setVisibility(View.VISIBLE);
                                mAdapter.setData(resultAdapterData);
                                mAdapter.notifyDataSetChanged();
                                rvResult.scrollToPosition(0);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        if (TextUtils.isEmpty(results.get(0).getPhone())) {
                                            AlinkUtils.playTTSText(getString(R.string.chose_phone_normal, results.get(0).getResult()), true);
                                        } else {
                                            String phone = results.get(0).getPhone().replaceAll("\\D", "");
                                            AlinkUtils.playTTSText(getString(R.string.chose_phone_normal, results.get(0).getResult() + " " + phone), true);
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                    // Whatever the outcome above, the loading dialog is dismissed 200 ms after the
                    // list is updated.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dismissDialog();
                        }
                    }, 200);
                }
            }
        });

    }

    /**
     * Replaces the adapter data with a ready page and reads out its first entry after 1 s, the
     * same way initData does. resultNew must hold at least one entry, because get(0) is read. It
     * does not change the visibility of tvEmpty or rvResult.
     */
    private void initDataNew(final ArrayList<ChoseBean> resultNew) {
        mAdapter.setData(resultNew);
        mAdapter.notifyDataSetChanged();
        rvResult.scrollToPosition(0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (TextUtils.isEmpty(resultNew.get(0).getPhone())) {
                    AlinkUtils.playTTSText(getString(R.string.chose_phone_normal, resultNew.get(0).getResult()), true);
                } else {
                    String phone = resultNew.get(0).getPhone().replaceAll("\\D", "");
                    AlinkUtils.playTTSText(getString(R.string.chose_phone_normal, resultNew.get(0).getResult() + " " + phone), true);
                }
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the shown list, returns to page 1 and reruns the permission check and search for
        // the new query.
        if (intent != null) {
            if (mAdapter != null) {
                mAdapter.setData(new ArrayList<ChoseBean>());
                mAdapter.notifyDataSetChanged();
            }
            result = intent.getStringExtra(Constants.INTENT_RESULT);
            index = 1;
            initPremission(result);
        }
    }

    /**
     * The cast needs anim_ctr to be an animation drawable. animation is kept so that
     * ACTION_ANIM_STOP can stop it later.
     */
    private void animSpeechCtrPicture() {
        ivCtr.setImageResource(R.drawable.anim_ctr);
        animation = (AnimationDrawable) ivCtr.getDrawable();
        animation.start();
    }

    /**
     * The speech button is ignored during a call and when pressed less than 3 s after the last
     * accepted press. lastTime advances only when a device is present, so with no device the toast
     * shows on every press. The left layout just closes the screen.
     */
    @OnClick({R.id.iv_ctr, R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_ctr:
                // Ignore the speech button while isInCall reports true.
                if (AppUtil.isInCall()) {
                    return;
                }
                // 防抖
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > 3000L) {
                    logShow("operaSpeech");
                    if (CSmartApplication.getInstance().getHasDevice()) {
                        if (CSmartApplication.getInstance().isHasBind()) {
                            // Switches the speech manager's recognition mode, then broadcasts
                            // ACTION_START_OPERA.
                            SpeechManager.getInstance().switchRecModeType(401);
                            sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                        } else {
                            ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                            toastDialogFragment.setArguments(bundle);
                            toastDialogFragment.show(getSupportFragmentManager(), "");
                        }
                        lastTime = currentTime;
                    } else {
                        ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_device));
                        toastDialogFragment.setArguments(bundle);
                        toastDialogFragment.show(getSupportFragmentManager(), "");
                    }
                }
                break;
            case R.id.lay_left:
                finish();
                break;
        }
    }


    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_ANIM_START);
        filter.addAction(Constants.ACTION_ANIM_STOP);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Handles the two animation actions registered in regReceiver. Stop acts only if a start has
     * set animation, and it restores the ic_speech_one image.
     */
    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_ANIM_START.equals(action)) {
                animSpeechCtrPicture();

            } else if (Constants.ACTION_ANIM_STOP.equals(action)) {
                if (animation != null) {
                    animation.stop();
                    ivCtr.setImageResource(R.drawable.ic_speech_one);
                }
            }
        }
    }

    /**
     * Advances index and builds that page from resultAll if entries remain past the earlier pages;
     * otherwise it speaks the no-more-results prompt and moves index back. With 23 results: index
     * 2 leaves 13, so entries 10 to 19 are copied; index 3 leaves 3, so entries 20 to 22 are
     * copied; index 4 leaves -7, so index returns to 3.
     */
    private void nextSearch() {
        index++;
        if (resultAllSize - (index - 1) * pageSize > 0) {
            resultAdapterData.clear();
            int size = resultAllSize - (index - 1) * pageSize;
            if (size <= pageSize) {
                for (int i = 0; i < resultAllSize - (index - 1) * pageSize; i++) {
                    resultAdapterData.add(resultAll.get((index - 1) * pageSize + i));
                }
            } else {
                for (int i = 0; i < pageSize; i++) {
                    resultAdapterData.add(resultAll.get((index - 1) * pageSize + i));
                }
            }

            initPremissionNew(resultAdapterData);
        } else {
            AlinkUtils.playTTSText(getString(R.string.chose_no_result), true);
            index--;
        }
    }

    /**
     * Moves index back one page. From page 1 it speaks that this is the first page and keeps index
     * at 1; otherwise it copies pageSize entries of the earlier page and shows them through
     * initPremissionNew.
     */
    private void preSearch() {
        index--;
        if (index < 1) {
            AlinkUtils.playTTSText(getString(R.string.chose_isfirst_pleaseagain), true);
            index = 1;
        } else {
            resultAdapterData.clear();
            for (int i = 0; i < pageSize; i++) {
                resultAdapterData.add(resultAll.get((index - 1) * pageSize + i));
            }
            initPremissionNew(resultAdapterData);
        }
    }

    /**
     * Releases what onCreate set up: the view fields, the EventBus registration and the receiver.
     * Once mContext is null, initData's UI runnables and the dialog methods, which check it, do
     * nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        animation = null;
        mContext = null;
        CSmartApplication.getInstance().setNaviOrPhoneOnClick(false);
    }

    /**
     * Creates the loading dialog only when none is open, and queues MSG_CLOSE_DIALOG so mHandler
     * dismisses it after 5 s if it is still showing.
     */
    private void showDialog() {

        if (mProgressDialog == null && mContext != null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.cloud_data_loading), true);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        }
    }

    /**
     * Dismisses the dialog and forgets it so that showDialog can create a new one; does nothing
     * when no dialog is open.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mContext != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Runs on the main thread for each EventBusMessage. Stop and close finish the screen. Start
     * calls the adapter's CallNumber without the TTS check. Every other choice command acts only
     * when isCanPlayTTS is true and otherwise broadcasts ACTION_RESET_TASK_STATUS.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMessage eventBusMessage) {
        logShow("eventBusMessage: " + eventBusMessage);
        String message = eventBusMessage.message;
        if (Constants.ACTION_CLOSE_PHONE.equals(message) || Constants.ACTION_CHOOSE_STOP.equals(message)) {
            finish();
        } else if (Constants.ACTION_CHOOSE_PRE.equals(message)) {
            if (CSmartApplication.getInstance().isCanPlayTTS()) {
                preSearch();
            } else {
                sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
            }
        } else if (Constants.ACTION_CHOOSE_NEXE.equals(message)) {
            if (CSmartApplication.getInstance().isCanPlayTTS()) {
                nextSearch();
            } else {
                sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
            }
        } else if (Constants.ACTION_CHOOSE_NUM.equals(message)) {
            if (CSmartApplication.getInstance().isCanPlayTTS()) {
                // The spoken number is normalised by StringUtils.changeNumber and accepted only if
                // the result is all digits. It is one-based, so "3" selects and scrolls to adapter
                // position 2.
                String number = (String) eventBusMessage.value;
                String changeNumber = StringUtils.changeNumber(number);
                Pattern pattern = Pattern.compile("[0-9]+");
                if (pattern.matcher(changeNumber).matches()) {
                    if (mAdapter != null) {
                        mAdapter.startCall(Integer.parseInt(changeNumber) - 1);
                        mAdapter.notifyDataSetChanged();
                        rvResult.smoothScrollToPosition(Integer.parseInt(changeNumber) - 1);
                    }
                } else {
                    AlinkUtils.playTTSText(getString(R.string.opera_invalid), true);
                }
            } else {
                sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
            }
        } else if (Constants.ACTION_CHOOSE_CONFIRM.equals(message)) {
            if (CSmartApplication.getInstance().isCanPlayTTS()) {
                if (mAdapter != null) {
                    // Confirm starts a call to the first entry shown.
                    mAdapter.startCall(0);
                }
            } else {
                sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
            }
        } else if (Constants.ACTION_CHOOSE_CANCEL.equals(message)) {
            if (CSmartApplication.getInstance().isCanPlayTTS()) {
                AlinkUtils.playTTSText(getString(R.string.choose_other_tip), true);
            } else {
                sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
            }
        } else if (Constants.ACTION_CHOOSE_START.equals(message)) {
            mAdapter.CallNumber();
        }
    }


    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
