/*
 * Fetches a paged list of playable items for the paired device's UUID through ALinkBusinessEx and
 * shows it six at a time in a grid. It also resolves a fixed row of named categories to server
 * category entities. Requests finish asynchronously. List replies are parsed straight into the
 * GridViewAdapter and then announced by broadcasts, which this fragment's own CSmartReceiver
 * handles to switch the grid and error views. Category and tag replies arrive as numbered messages
 * on mHandler. One ProgressDialog is shared by every request and closed by a reply, a broadcast or
 * a 15 second timeout; mContext is set on attach, cleared in onDestroyView, and checked by several
 * callbacks before they touch the UI.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.pal.business.ALinkManager;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.KMusicActivity;
import com.quavidex.btsmartlittedream.activity.MainActivity;
import com.quavidex.btsmartlittedream.activity.XmlyCategoryAlbumActivity;
import com.quavidex.btsmartlittedream.adapter.GridViewAdapter;
import com.quavidex.btsmartlittedream.bean.AliData;
import com.quavidex.btsmartlittedream.bean.CloudCategoriesEntity;
import com.quavidex.btsmartlittedream.bean.CloudCategoriesTagEntity;
import com.quavidex.btsmartlittedream.cloudhttp.Categories;
import com.quavidex.btsmartlittedream.cloudhttp.CategoriesTag;
import com.quavidex.btsmartlittedream.dialog.ToastDialogFragment;
import com.quavidex.btsmartlittedream.utils.Constants;
import com.quavidex.btsmartlittedream.utils.MusicUtils;
import com.quavidex.btsmartlittedream.weidge.GridScrollView;
import com.quavidex.tuling.activity.TulingMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the click listener for its own views and the item listener for the grid; initUI must
 * run before getMusicList or the receiver, since both use mGviewAdpter and the views it looks up.
 */
public class CloudFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CloudFragment.class.getSimpleName();

    /**
     * Positions follow the order of the strings built in initVariable, so index i in mConTag and
     * mConCategory refers to the same category.
     */
    private static final int CATEGORY_AUDIOBOOK = 0;//有声
    private static final int CATEGORY_MUSIC = 1;//音乐
    private static final int CATEGORY_ENTERTAINMENT = 2;//娱乐
    private static final int CATEGORY_CROSSTALK = 3;//相声评书
    private static final int CATEGORY_CHILDREN = 4;//儿童
    private static final int CATEGORY_FIX_NUM = 5;

    /**
     * what-code for the timeout that showDialog schedules; it must not collide with the numeric
     * codes sent by Categories and CategoriesTag.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    /**
     * 1000 * 15 = 15000 ms, the longest a loading dialog stays open if no reply or broadcast
     * closes it.
     */
    private static final int TIME_DELAY = 1000 * 15;

    private GridScrollView gvCategory;
    private ImageView tvCrosstalk, tvChildren;

    /**
     * Localized category names, built in initVariable and compared with server category names when
     * the 20000 reply arrives.
     */
    private String[] mConTag;

    /**
     * Slot i holds the server category whose name equals mConTag[i]; a slot stays null until the
     * category reply matches it, and getCategoryTags ignores taps on null slots.
     */
    private CloudCategoriesEntity[] mConCategory = new CloudCategoriesEntity[CATEGORY_FIX_NUM];

    /**
     * Tag names of the last tapped category, passed to the album screen as the "list" extra.
     */
    private ArrayList<String> mTagList = new ArrayList<String>();

    private List<CloudCategoriesEntity> mCategoryALLList = new ArrayList<>();
    private List<CloudCategoriesEntity> mDynaCategoryList = new ArrayList<>();
    private List<CloudCategoriesTagEntity> mCategoryTagList = new ArrayList<>();

    private Context mContext;
    /**
     * mCategoryId and mTagName are set by getCategoryTags and read later, when the tag reply opens
     * the album screen.
     */
    private int mCategoryId;
    private String mTagName;
    private ImageView mImg_deviceStatus, mImg_refresh;
    private TextView tvError;
    /**
     * Refreshed on every getMusicList call and reused by onItemClick's play request.
     */
    private String mBluetoothUUID = "";
    /**
     * Non-null only while a dialog is showing; showDialog and dismissDialog use null as the "no
     * dialog" flag, so at most one is open.
     */
    private ProgressDialog mProgressDialog;

    private CSmartReceiver mReceiver;
    private GridViewAdapter mGviewAdpter;
    private int select_statue = 0;

    /**
     * Each reply carries its payload in the message's data Bundle under "list"; messages that
     * arrive after onDestroyView are dropped by the mContext check.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null) return;
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;

                // Numeric what-codes are sent by Categories (loadData) and CategoriesTag
                // (getCategoryTags); the log text names each one.
                case 20040:
                    log("MSG_GET_CATEGORY_TAG_SUCC");
                    // The tag reply is handled one second later; by then dismissDialog may find
                    // the dialog already closed by the timeout, which it treats as nothing to do.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();

                            mCategoryTagList.clear();
                            mCategoryTagList = (ArrayList<CloudCategoriesTagEntity>) data.getSerializable("list");

                            getTagData();

                            // Opens the album screen only if none is running, so repeated taps
                            // while one is open do not stack copies.
                            if (!CSmartApplication.getInstance().isActivityExist(XmlyCategoryAlbumActivity.class)) {
                                goToStartCategoryAlbumActivity();
                            }
                        }
                    }, 1 * 1000);
                    break;

                case 20041:
                    log("MSG_GET_CATEGORY_TAG_FAIL");
                    dismissDialog();
                    break;

                case 20000:
                    log("MSG_GET_CATEGORY_SUCC");
                    // The fixed categories are found by name among the server's categories.
                    mCategoryALLList = (List<CloudCategoriesEntity>) data.getSerializable("list");
                    // A category whose name matches no entry is skipped, and if two server
                    // categories share a name the later one overwrites the earlier in its slot.
                    for (CloudCategoriesEntity category : mCategoryALLList) {
                        for (int i = 0; i < mConTag.length; i++) {
                            if (mConTag[i].equals(category.getName())) mConCategory[i] = category;
                        }
                    }
                    // No dialog is closed on success because loadData runs without showing one.
                    break;

                case 20001:
                    log("MSG_GET_CATEGORY_FAIL");
                    dismissDialog();

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Paging cursor for the item list: "0" for the first page, the item id of the last shown item
     * to continue, and "-1" once a request came back empty.
     */
    String from = "0";//分页起始的item id，默认0
    private boolean hasDevice = false;

    /**
     * Copies tag names in list order, so the album screen receives them in the server's order.
     */
    private void getTagData() {
        mTagList.clear();
        for (int i = 0; i < mCategoryTagList.size(); i++) {
            mTagList.add(mCategoryTagList.get(i).getName());
        }
    }

    /**
     * 跳转到分类专辑列表
     */
    private void goToStartCategoryAlbumActivity() {

        // Called from a delayed runnable, so both the mContext check and isAdded guard against the
        // fragment having left its activity in the meantime.
        if (mContext == null) return;

        Intent intent = new Intent();
        intent.setClass(mContext, XmlyCategoryAlbumActivity.class);
        intent.putExtra("id", mCategoryId);
        intent.putExtra("name", mTagName);
        intent.putStringArrayListExtra("list", mTagList);
        if (isAdded()) {
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here because onDestroyView clears mContext, and a view recreated from the back
        // stack does not get onAttach again.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        hasDevice = CSmartApplication.getInstance().getHasDevice();
        // Order matters: initVariable fills mConTag before the category reply can arrive, and
        // initUI creates the adapter that getMusicList reads.
        initVariable();
        initUI(view);
        loadData();
        if (CSmartApplication.getInstance().getHasDevice()) {
            gvCategory.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.GONE);
            mImg_deviceStatus.setVisibility(View.GONE);
        } else {
            gvCategory.setVisibility(View.GONE);
            tvError.setText(R.string.please_connectdevice);
            mImg_deviceStatus.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.VISIBLE);
        }
        // Registered once per view and unregistered in onDestroyView, so each registration has one
        // matching removal.
        mReceiver = new CSmartReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(Constants.ACTION_UPDATE_DEVICE);
        intent.addAction(Constants.ACTION_ALIDATA_SUC);
        intent.addAction(Constants.ACTION_UPDATE_APP);
        intent.addAction(Constants.ACTION_NETERROR_SUCCESS);
        intent.addAction(Constants.ACTION_NETERROR_REFRESH);
        getActivity().registerReceiver(mReceiver, intent);
        // Called without showDialog, so the first page loads without a loading dialog.
        getMusicList();
        return view;
    }

    /**
     * 获取默认显示列表
     */
    public void getMusicList() {

        // Read afresh on each call, so a device paired after the screen opened is picked up on the
        // next load.
        mBluetoothUUID = ALinkManager.getInstance().getUUID();
        log("mBluetoothUUID: " + mBluetoothUUID);

        // Each early exit closes the dialog, so a refresh or next-page tap does not keep a spinner
        // until the timeout.
        if (!CSmartApplication.getInstance().getHasDevice()) {
            dismissDialog();
            return;
        }
        // While the audio mode is MODE_IN_COMMUNICATION, no list is requested and a toast dialog
        // is shown instead.
        if (MusicUtils.getInstance().getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
            dismissDialog();
            ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
            Bundle args = new Bundle();
            args.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
            toastDialogFragment.setArguments(args);
            toastDialogFragment.show(getActivity().getSupportFragmentManager(), "");
            return;
        }
        if (TextUtils.isEmpty(mBluetoothUUID)) {
            dismissDialog();
            return;
        }
        // Trace: with six items shown, the last having id "x", and from not "-1", from becomes
        // "x"; with an empty grid from stays as it is; with from "-1" it resets to "0".
        if (mGviewAdpter.getCount() > 0 && !from.equals("-1")) {//还有下一页时，从最后一项继续获取
            AliData aliData = (AliData) mGviewAdpter.getItem(mGviewAdpter.getCount() - 1);
            if (aliData != null) {
                from = aliData.getItemId();
            }
        } else if (from.equals("-1")) {//如果没有下一页，重置回0，刷新页面才进来会走这里
            from = "0";
        }
        tvError.setVisibility(View.GONE);
        // Because ParseMusicList clears the grid before adding, each successful request replaces
        // the shown items with the next page of six.
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.pal.channeldetaillist.get");
        transitoryRequest.putParam("uuid", mBluetoothUUID);
        transitoryRequest.putParam("from", from);
        transitoryRequest.putParam("size", "6");
        transitoryRequest.putParam("direct", "1");
        transitoryRequest.putParam("channelId", "1.0");
        transitoryRequest.putParam("channelType", "7");
        transitoryRequest.putParam("collectionId", "0");
        new ALinkBusinessEx().request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse transitoryResponse) {
                log("getMusicList: " + transitoryResponse.data.toString());
                // The dialog closes one second after the reply, while the list is parsed
                // immediately.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();

                    }
                }, 1000);
                // Parsing runs before the isAdded check, so the adapter is updated even if the
                // fragment has been detached.
                ParseMusicList(transitoryResponse.data.toString());
                // ACTION_ALIDATA_SUC is also registered by this fragment, so its own receiver
                // switches the grid to visible and hides the error views; ACTION_NETERROR_SUCCESS
                // closes a refresh's dialog.
                if (!isAdded()) return;
                Intent intent = new Intent(Constants.ACTION_ALIDATA_SUC);
                getActivity().sendBroadcast(intent);
                getActivity().sendBroadcast(new Intent(Constants.ACTION_NETERROR_SUCCESS));
            }

            @Override
            public void onFailed(TransitoryRequest request, AError aError) {
                log("getMusicList: " + aError.getMsg());
                log("getMusicList" + aError.getCode());
                log("getMusicList" + aError.getSubCode());
                // On failure the error text goes out on ACTION_UPDATE_DEVICE; if a device is still
                // present, the receiver clears the grid, shows the text and offers the refresh
                // button.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);
                if (!isAdded()) return;
                Intent intent = new Intent(Constants.ACTION_UPDATE_DEVICE);
                intent.putExtra(Constants.INTENT_ERROR, getString(R.string.get_music_error));
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * 解析默认列表
     */
    private void ParseMusicList(String data) {

        // Parsed with fastjson; a reply without a "datas" array returns here and leaves the
        // current grid and cursor unchanged.
        JSONObject jsonData = JSON.parseObject(data);
        JSONArray datas = jsonData.getJSONArray("datas");
        if (datas == null) {
            return;
        }
        if (datas.size() != 0) {//有数据
            // The grid is cleared only when the new page has items, so an empty reply never blanks
            // the items already shown.
            mGviewAdpter.clear();
            gvCategory.setVisibility(View.VISIBLE);
        } else {//无下一页
            // Setting "-1" before the recursive call makes getMusicList take the reset branch and
            // request from "0". An empty first page ends the paging here.
            if (from.equals("0")) {
                return;
            }
            from = "-1";//重置成-1
            getMusicList();
            return;
        }
        // Null entries are skipped; each item keeps its id, which later serves as the paging
        // cursor and as the play request's itemId.
        for (int i = 0; i < datas.size(); i++) {
            JSONObject jsonObject = datas.getJSONObject(i);
            if (jsonObject != null) {
                AliData aliData = new AliData();
                aliData.setTitle(jsonObject.getString("name"));
                aliData.setImageUrl(jsonObject.getString("logo"));
                aliData.setSongUrl(jsonObject.getString("playUrl"));
                aliData.setItemId(jsonObject.getString("id"));
                aliData.setOutId(jsonObject.getString("outId"));
                aliData.setCollectionId(jsonObject.getString("collectionId"));
                mGviewAdpter.addItem(aliData);
            }
        }
        mGviewAdpter.notifyDataSetChanged();
    }

    /**
     * Categories is obtained per call with this fragment's handler, and its reply arrives as
     * message 20000 or 20001; a JSONException is only printed, leaving every mConCategory slot
     * null.
     */
    private void loadData() {
        try {
            Categories categories = Categories.getInstance(mContext, mHandler);
            categories.getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initVariable() {
        // The order must match the CATEGORY_ indices and the numeric tags on the children of
        // lay_xmly_category.
        mConTag = new String[]{
                getResources().getString(R.string.cloud_category_audiobook),
                getResources().getString(R.string.cloud_category_music),
                getResources().getString(R.string.cloud_category_entertainment),
                getResources().getString(R.string.cloud_category_crosstalk),
                getResources().getString(R.string.cloud_category_children),
        };
    }

    private void initUI(View view) {

        tvError = view.findViewById(R.id.tv_error);
        tvCrosstalk = view.findViewById(R.id.tv_category_crosstalk);
        tvCrosstalk.setOnClickListener(this);
        tvChildren = view.findViewById(R.id.tv_category_children);
        tvChildren.setOnClickListener(this);

        gvCategory = view.findViewById(R.id.gview_category);

        mImg_refresh = view.findViewById(R.id.img_refresh);
        mImg_refresh.setOnClickListener(this);

        mImg_deviceStatus = view.findViewById(R.id.img_deviceStatus);
        // The adapter gets both the context and the activity; the grid reads and pages through
        // this one instance.
        mGviewAdpter = new GridViewAdapter(mContext, getActivity());
        gvCategory.setAdapter(mGviewAdpter);
        TextView tv_other = view.findViewById(R.id.tv_other);
        tv_other.setOnClickListener(this);

        gvCategory.setOnItemClickListener(this);
        // Ximalaya category row: each view's tag is its index in mConTag / mConCategory; a tap asks
        // for the category's tags, whose reply (20040) opens XmlyCategoryAlbumActivity.
        ViewGroup layCategory = view.findViewById(R.id.lay_xmly_category);
        for (int i = 0; i < layCategory.getChildCount(); i++) {
            layCategory.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each child's tag must be a numeric string that indexes mConTag, i.e. 0 to 4.
                    getCategoryTags(Integer.parseInt((String) v.getTag()));
                }
            });
        }
    }

    private void getCategoryTags(int index) {
        // A tap before the category reply, or on a name the server did not return, does nothing
        // and shows no dialog.
        if (mConCategory[index] == null) return;
        mCategoryId = mConCategory[index].getId();
        mTagName = mConTag[index];
        // This category's tags go into a new list, so a screen opened with an earlier one keeps its own.
        mTagList = new ArrayList<String>();
        // The dialog is closed by the 20040 or 20041 reply, or by the timeout.
        showDialog();
        try {
            CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mCategoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as online when either Wi-Fi or mobile reports CONNECTED; a missing NetworkInfo for a
     * type counts as not connected.
     */
    private boolean checkNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CSmartApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo moblieNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean isWifiConnected = wifiNetworkInfo != null ? (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED ? true : false) : false;
        boolean isMobileConnected = moblieNetworkInfo != null ? (moblieNetworkInfo.getState() == NetworkInfo.State.CONNECTED ? true : false) : false;
        return isWifiConnected || isMobileConnected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These two image views open their activities directly, with no device or network
            // check.
            case R.id.tv_category_crosstalk:
                Intent tulingintent = new Intent(getActivity(), KMusicActivity.class);
                startActivity(tulingintent);
                break;
            case R.id.tv_category_children:
                Intent intent = new Intent(getActivity(), TulingMainActivity.class);
                startActivity(intent);
                break;
            case R.id.img_refresh:
                tvError.setVisibility(View.GONE);
                mImg_refresh.setVisibility(View.GONE);
                // Refresh rechecks Bluetooth and asks for the list again via broadcast (received
                // below), and the dialog is closed by ACTION_NETERROR_SUCCESS or the 15 second
                // timeout.
                getActivity().sendBroadcast(new Intent(Constants.ACTION_NETERROR_REFRESH));
                SpeechManager.getInstance().checkBleStatus();
                showDialog();
                break;
            // Loads the next page, per the cursor in getMusicList, only when a device is present;
            // otherwise the tap does nothing.
            case R.id.tv_other:
                if (CSmartApplication.getInstance().getHasDevice()) {
                    showDialog();
                    getMusicList();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the application reports an animation in progress.
        if (CSmartApplication.getInstance().isAnimation()) {
            return;
        }
        // Same audio mode rule as getMusicList: in MODE_IN_COMMUNICATION no play request is sent.
        if (MusicUtils.getInstance().getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
            ToastDialogFragment toastDialogFragment = new ToastDialogFragment();
            Bundle args = new Bundle();
            args.putString(Constants.INTENT_TOAST, getString(R.string.audio_no_device));
            toastDialogFragment.setArguments(args);
            toastDialogFragment.show(getActivity().getSupportFragmentManager(), "");
            return;
        }
        // The dialog is shown before the request and closed 500 ms after either reply.
        showDialog();
        AliData aliData = (AliData) mGviewAdpter.getItem(position);
        if (aliData == null) return;
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        // Uses the UUID cached by the last getMusicList call with the tapped item's id and
        // collection id.
        transitoryRequest.setMethod("mtop.openalink.pal.quick.play");
        transitoryRequest.putParam("uuid", mBluetoothUUID);
        transitoryRequest.putParam("itemId", aliData.getItemId());
        transitoryRequest.putParam("collectionId", aliData.getCollectionId());
        transitoryRequest.putParam("auditionType", "4");
        new ALinkBusinessEx().request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest request, TransitoryResponse transitoryResponse) {
                log("播放歌曲指令发送成功");
                // Marks playback as not local on MainActivity and as cloud music in application
                // state before the player is started.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).setLocal(false);
                CSmartApplication.getInstance().setCloudMusic(true, true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Checked again inside the runnable because the view may be destroyed
                        // during the 500 ms delay.
                        if (mContext != null)
                            getActivity().sendBroadcast(new Intent(Constants.ACTION_START_PLAYER));
                    }
                }, 500);

            }

            @Override
            public void onFailed(TransitoryRequest request,AError aError) {
                log("播放歌曲指令发送失败" + aError.getMsg());
                log("播放歌曲指令发送失败" + aError.getCode());
                log("播放歌曲指令发送失败" + aError.getSubCode());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (mContext != null)
                            Toast.makeText(getActivity(), R.string.play_failed, Toast.LENGTH_SHORT).show();
                    }
                }, 500);

            }
        });
    }

    private void showDialog() {
        // Each shown dialog schedules one MSG_CLOSE_DIALOG 15000 ms later; a call while a dialog
        // is open does nothing.
        if (null == mProgressDialog && null != mContext) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.cloud_data_loading), true);
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        }
    }

    private void dismissDialog() {
        // Clearing the reference afterwards makes repeated calls harmless, since they find it
        // null.
        if (null != mProgressDialog && null != mContext) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void log(String msg) {
        // Every message from this screen is logged at error level under the class's simple name.
        Log.e(TAG, msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling mContext makes pending handler messages and delayed runnables that check it skip
        // their UI work.
        getActivity().unregisterReceiver(mReceiver);
        mContext = null;
    }

    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful list load shows the grid and hides the error text, refresh button and
            // device icon.
            if (action.equals(Constants.ACTION_ALIDATA_SUC)) {
                gvCategory.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                mImg_refresh.setVisibility(View.GONE);
                mImg_deviceStatus.setVisibility(View.GONE);
            } else if (action.equals(Constants.ACTION_UPDATE_DEVICE)) {
                // With a device present and no error text, only the device icon is hidden; with
                // error text the grid is emptied and the text shown.
                hasDevice = CSmartApplication.getInstance().getHasDevice();
                if (hasDevice) {
                    String error = intent.getStringExtra(Constants.INTENT_ERROR);
                    mImg_deviceStatus.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(error)) {
                        mGviewAdpter.clear();
                        mGviewAdpter.notifyDataSetChanged();
                        gvCategory.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(error);
                        // For this one error string the refresh button stays hidden; any other
                        // error shows it.
                        if (error.equals(getString(R.string.toast_no_applicationiserror))) {
                            mImg_refresh.setVisibility(View.GONE);
                        } else {
                            mImg_refresh.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Without a device the grid is emptied and the connect prompt and device icon
                    // are shown, matching the state set up in onCreateView.
                    mGviewAdpter.clear();
                    mGviewAdpter.notifyDataSetChanged();
                    gvCategory.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    mImg_refresh.setVisibility(View.GONE);
                    mImg_deviceStatus.setVisibility(View.VISIBLE);
                    tvError.setText(R.string.please_connectdevice);
                }

            } else if (action.equals(Constants.ACTION_NETERROR_SUCCESS)) {
                // Closes the loading dialog that a refresh tap opened.
                dismissDialog();
            } else if (action.equals(Constants.ACTION_NETERROR_REFRESH)) {
                // The refresh tap sends this action, so the list reload runs here through the
                // receiver.
                getMusicList();
            }
        }
    }
}
