/*
 * Turns a spoken destination phrase into an AMap POI search, lists the hits in a RecyclerView and
 * lets voice commands page through them or pick one. initData chooses either a 3000 m radius
 * search or a city search, and both are answered asynchronously in onPoiSearched. That callback
 * filters the hits, measures distances and fills the adapter, then either navigates to a single
 * hit or speaks a prompt. Later EventBus commands repeat the same keyword with a changed pageIndex
 * in the mode recorded by boundSearch, or pick an entry by number. A broadcast receiver animates
 * the speech icon.
 */
package com.quavidex.btsmartlittedream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.ChoseNaviAdapter;
import com.quavidex.btsmartlittedream.aliyun.AlinkUtils;
import com.quavidex.btsmartlittedream.bean.ChoseBean;
import com.quavidex.btsmartlittedream.bean.EventBusMessage;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.GaodeUtils;
import com.quavidex.btsmartlittedream.utils.ParseCity;
import com.quavidex.btsmartlittedream.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoseNaviActivity extends BaseSettingActivity implements PoiSearch.OnPoiSearchListener {
    private static final String TAG = ChoseNaviActivity.class.getSimpleName();
    @Bind(R.id.rv_result)
    RecyclerView rvResult;
    @Bind(R.id.iv_ctr)
    ImageView ivCtr;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    @Bind(R.id.lay_root)
    LinearLayout layRoot;
    private ChoseNaviAdapter mAdapter;
    private CSmartReceiver mReceiver;
    private AnimationDrawable animation;
    /**
     * Time of the last accepted speech-icon tap in milliseconds; taps within 3000 ms of it are
     * ignored.
     */
    private long lastTime = 0;

    /**
     * Results requested per page; nextSearch also compares lastPageSize against this value to
     * decide whether another page exists.
     */
    private final int pageSize = 10;
    private AMapLocation location;
    /**
     * One-based page number sent with each query; initData resets it to 1, and it is reset again
     * whenever the search switches between radius and city mode.
     */
    private int pageIndex = 1;

    /**
     * Number of items the last POI query returned, before any were filtered out.
     */
    private int lastPageSize = 0;

    /**
     * True while paging applies to the radius search and false for the city search; nextSearch and
     * preSearch read it to repeat the same kind of query.
     */
    private boolean boundSearch = false;
    /**
     * Search text shared by both query kinds, and inserted into the no-result messages.
     */
    private String keyWord = "";
    private Handler mHandler = new Handler();
    /**
     * Marker phrases from the round_search array; a spoken text that contains any of them is a
     * candidate for the radius search.
     */
    private String[] roundStr;
    /**
     * Broadcasts ACTION_RESET_TASK_STATUS through the application context; initData and
     * onPoiSearched post it with a 2000 ms delay after each failure message they speak.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            CSmartApplication.getInstance().sendBroadcast(new Intent(Constants.ACTION_RESET_TASK_STATUS));
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_chose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(new Intent(Constants.ACTION_NAVI_STOP));

        CSmartApplication.getInstance().setNaviOrPhoneOnClick(false);
        EventBus.getDefault().post(new EventBusMessage(Constants.ACTION_CLOSE_PHONE));
        LinearLayoutManager verticalChoseLayout = new LinearLayoutManager(this);
        rvResult.setHasFixedSize(true);
        rvResult.setLayoutManager(verticalChoseLayout);
        mAdapter = new ChoseNaviAdapter(this);
        rvResult.setAdapter(mAdapter);
        regReceiver();
        // roundStr has to be loaded before initData runs, because initData loops over it.
        roundStr = getResources().getStringArray(R.array.round_search);
        String searchStr = getIntent().getStringExtra(Constants.INTENT_RESULT);
        layRoot.setPadding(0, AppUtil.createStatusView(this), 0, 0);
        // The search starts before the EventBus registration below, and EventBus only delivers
        // messages posted after registration, so voice commands posted in between do not reach
        // getEventBus.
        initData(searchStr);
        EventBus.getDefault().register(this);
    }

    /**
     * Resets paging and chooses the query kind for searchStr. With no cached location it only
     * starts locating, shows and speaks the no-permission text and schedules the reset, and sends
     * no query.
     */
    private void initData(String searchStr) {
        location = GaodeUtils.getInstance().getaMapLocation();
        if (location == null) {
            GaodeUtils.getInstance().startLocation();
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.chose_no_navi_permission);
            rvResult.setVisibility(View.GONE);
            AlinkUtils.playTTSText(getString(R.string.chose_no_navi_permission), false);
            mHandler.postDelayed(resetRunnable, 2000);
            return;
        }
        tvEmpty.setVisibility(View.GONE);
        rvResult.setVisibility(View.VISIBLE);
        logShow("city: " + location.getCity());
        pageIndex = 1;

        // Radius mode needs both a marker phrase and a split on '的' that yields a second piece; in
        // every other case the whole phrase goes to the city search.
        boolean hasRount = false;
        for (String roundS : roundStr) {
            if (searchStr.contains(roundS)) {
                hasRount = true;
                break;
            }
        }
        if (hasRount) {
            // Only the piece after the first '的' is kept: "A的B" gives keyWord "B", and "A的B的C"
            // also gives "B", since result[1] is the second piece.
            String[] result = searchStr.split("的");
            if (result.length > 1) {
                keyWord = result[1];
                boundSearch();
            } else {
                keyWord = searchStr;
                poiSearch();
            }
        } else {
            keyWord = searchStr;
            poiSearch();
        }
    }

    /**
     * Queries keyWord around the cached location. pageIndex is reset only when coming from city
     * mode, so repeated calls from nextSearch or preSearch keep the page they set.
     */
    public void boundSearch() {
        if (!boundSearch) {
            pageIndex = 1;
        }
        boundSearch = true;
        // The category and city are left empty; the search bound set below limits the area
        // instead.
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(pageSize);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(ChoseNaviActivity.this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 3000));
        // 设置搜索区域为以当前位置为圆心，其周围3000米范围
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * City-mode counterpart of boundSearch with the reset rule reversed: pageIndex drops to 1 only
     * when the previous query was a radius search.
     */
    private void poiSearch() {
        if (boundSearch) {
            pageIndex = 1;
        }
        boundSearch = false;
        PoiSearch.Query query = null;
        // A keyword that ParseCity recognises as a city name becomes the search city itself; any
        // other keyword, including an empty one, is searched in the city of the cached location.
        if (TextUtils.isEmpty(keyWord) || !ParseCity.isCityName(keyWord)) {
            query = new PoiSearch.Query(keyWord, "", location.getCity());
        } else {
            query = new PoiSearch.Query(keyWord, "", keyWord);
        }
        query.setPageSize(pageSize);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = new PoiSearch(ChoseNaviActivity.this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (mAdapter != null) {
                // Empties the list shown for the previous phrase before initData starts the search
                // for the new one.
                mAdapter.setData(new ArrayList<ChoseBean>());
                mAdapter.notifyDataSetChanged();
            }
            initData(intent.getStringExtra(Constants.INTENT_RESULT));
        }
    }

    private void animSpeechCtrPicture() {
        // Switches the icon to the anim_ctr drawable, casts it to AnimationDrawable, and keeps it
        // in the animation field so the stop broadcast can halt it.
        ivCtr.setImageResource(R.drawable.anim_ctr);
        animation = (AnimationDrawable) ivCtr.getDrawable();
        animation.start();
    }

    @OnClick({R.id.lay_left, R.id.iv_ctr})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_ctr:
                // Taps are ignored while isInCall reports true.
                if (AppUtil.isInCall()) return;
                long clickTime = System.currentTimeMillis();
                // With lastTime at 10000, a tap at 12500 (a gap of 2500) is ignored and one at
                // 13001 is taken. lastTime moves only when a device is present, so the no-device
                // toast can appear on every tap.
                if (clickTime - lastTime > 3000) {
                    logShow("operaSpeech");
                    if (CSmartApplication.getInstance().getHasDevice()) {
                        if (CSmartApplication.getInstance().isHasBind()) {
                            SpeechManager.getInstance().switchRecModeType(401);
                            sendBroadcast(new Intent(Constants.ACTION_START_OPERA));
                        } else {
                            ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(Constants.INTENT_TOAST, getString(R.string.toast_no_bind));
                            toastDialogFragment.setArguments(bundle);
                            toastDialogFragment.show(getSupportFragmentManager(), "");
                        }
                        lastTime = clickTime;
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

    /**
     * A page for which the search returned fewer than pageSize items means there is nothing
     * further, and no further page is requested.
     */
    private void nextSearch() {
        // lastPageSize counts the raw hits before the adCode filter, so a full page of 10 from
        // which 3 were dropped still allows the next page to be fetched.
        if (mAdapter != null && lastPageSize < pageSize) {
            AlinkUtils.playTTSText(getString(R.string.chose_no_result), true);
        } else {
            // Advances one page and repeats the current kind of query; the reset in boundSearch
            // and poiSearch does not fire because the mode is unchanged.
            pageIndex++;
            if (boundSearch) {
                boundSearch();
            } else {
                poiSearch();
            }
        }
    }

    /**
     * Steps back one page in the current mode; on page 1 it only speaks the already-first prompt,
     * so pageIndex never goes below 1.
     */
    private void preSearch() {
        if (pageIndex > 1) {
            pageIndex--;
            if (boundSearch) {
                boundSearch();
            } else {
                poiSearch();
            }
        } else {
            AlinkUtils.playTTSText(getString(R.string.chose_isfirst_pleaseagain), true);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        logShow("code: " + code);
        // ButterKnife.unbind in onDestroy nulls rvResult, so an answer that arrives after that is
        // ignored.
        if (rvResult == null) return;
        // Recorded before filtering. A null result or a null list counts as 0, which makes a later
        // nextSearch speak the no-result prompt.
        lastPageSize = (poiResult == null || poiResult.getPois() == null) ? 0 : poiResult.getPois().size();
        if (poiResult == null || poiResult.getPois() == null) {
            AlinkUtils.playTTSText(getString(R.string.toast_no_loaction, keyWord), false);
            mHandler.postDelayed(resetRunnable, 2000);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.toast_no_loaction, keyWord));
            rvResult.setVisibility(View.GONE);
            return;
        }
        ArrayList<PoiItem> poiItemList = poiResult.getPois();
        logShow("poiResult: " + poiItemList.toString());
        ArrayList<ChoseBean> choseList = new ArrayList<>();
        int size = poiItemList.size();
        // Without a location no distance can be computed, so no items are kept and the empty
        // branch below runs.
        if (size != 0 && location != null) {
            for (int i = 0; i < size; i++) {
                PoiItem poiItem = poiItemList.get(i);
                // Null entries are skipped, and so are items with an empty adCode.
                if (poiItem != null && !TextUtils.isEmpty(poiItem.getAdCode())) {
                    double latPoint = poiItem.getLatLonPoint().getLatitude();
                    double lonPoint = poiItem.getLatLonPoint().getLongitude();
                    String title = poiItem.getTitle();
                    // Straight-line distance from the cached position; the int cast drops the
                    // fraction, so 1234.9 becomes 1234.
                    int distance = (int) AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(latPoint, lonPoint));
                    ChoseBean choseBean = new ChoseBean(title, poiItem.getSnippet(), distance, latPoint, lonPoint);
                    choseList.add(choseBean);
                }
            }
        }
        // A list left empty after filtering is handled the same way as a search with no result at
        // all.
        if (choseList.size() == 0) {
            AlinkUtils.playTTSText(getString(R.string.toast_no_loaction, keyWord), false);
            mHandler.postDelayed(resetRunnable, 2000);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(getString(R.string.toast_no_loaction, keyWord));
            rvResult.setVisibility(View.GONE);
        } else if (choseList.size() == 1) {
            mAdapter.setData(choseList);
            mAdapter.notifyDataSetChanged();
            rvResult.smoothScrollToPosition(0);
            if (mAdapter != null)
                mAdapter.startNavi(0);
            tvEmpty.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setData(choseList);
            mAdapter.notifyDataSetChanged();
            rvResult.smoothScrollToPosition(0);
            AlinkUtils.playTTSText(getString(R.string.chose_navi_normal, choseList.get(0).getResult()), true);
            tvEmpty.setVisibility(View.GONE);
            rvResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        logShow("poiItem: " + poiItem);
        logShow("poiItem: " + i);
    }

    /**
     * Listens for the two animation actions; onDestroy unregisters this receiver.
     */
    private void regReceiver() {
        mReceiver = new CSmartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_ANIM_START);
        intentFilter.addAction(Constants.ACTION_ANIM_STOP);
        registerReceiver(mReceiver, intentFilter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusMessage eventBusMessage) {
        logShow("eventBusMessage: " + eventBusMessage);
        String message = eventBusMessage.message;
        if (Constants.ACTION_CLOSE_NAVI.equals(message) || Constants.ACTION_CHOOSE_STOP.equals
                (message)) {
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
                // The spoken choice is turned into digits by StringUtils.changeNumber and taken as
                // a one-based list position. The pattern needs at least one digit.
                String result = (String) eventBusMessage.value;
                result = StringUtils.changeNumber(result);
                Pattern pattern = Pattern.compile("[0-9]+");
                if (pattern.matcher(result).matches()) {
                    if (mAdapter != null) {
                        // A spoken "3" selects index 2 and scrolls the list to it.
                        mAdapter.startNavi(Integer.parseInt(result) - 1);
                        mAdapter.notifyDataSetChanged();
                        rvResult.smoothScrollToPosition(Integer.parseInt(result) - 1);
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
                    // Confirm takes the first entry of the list.
                    mAdapter.startNavi(0);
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
            // Uses the adapter's no-argument startNavi, without the isCanPlayTTS check that the
            // other choice commands make.
            mAdapter.startNavi();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate (view binding, EventBus and the receiver),
        // then clears naviOrPhoneOnClick again, as onCreate did.
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        animation = null;
        CSmartApplication.getInstance().setNaviOrPhoneOnClick(false);
    }

    /**
     * Every message is logged at error level under the class's simple name.
     */
    private void logShow(String message) {
        Log.e(TAG, message);
    }

    /**
     * Starts the icon animation on ACTION_ANIM_START. On ACTION_ANIM_STOP it stops the animation
     * and restores ic_speech_one, but only if an animation was started earlier.
     */
    private class CSmartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logShow("action: " + action);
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
}
