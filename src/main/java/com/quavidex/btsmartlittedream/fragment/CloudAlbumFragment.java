/*
 * Shows a paged list of albums for one category and tag, taken from the "id" and "name" arguments.
 * Pages of ten are fetched through HotAlbums, which reports back to mHandler. When the view is
 * created, page 1 is requested. Pulling up from the end of the list requests the next page as long
 * as the computed limit allows it. Message 20050 appends a page, records the page number and total
 * count, and shows the list. Message 20051 shows a network error. Both then schedule
 * REFRESH_COMPLETED to stop the pull indicator. Tapping a row opens XmlyTrackActivity for that
 * album.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.XmlyTrackActivity;
import com.quavidex.btsmartlittedream.adapter.CloudAlbumsAdapter;
import com.quavidex.btsmartlittedream.bean.CloudAlbumsEntity;
import com.quavidex.btsmartlittedream.cloudhttp.HotAlbums;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudAlbumFragment extends Fragment {
    private static final String TAG = "CloudAlbumFragment";
    private Activity activity;
    /**
     * Local message code for ending the pull animation. It is kept distinct from the 20050 and
     * 20051 codes that arrive with album results.
     */
    private static final int REFRESH_COMPLETED = 100;
    private PullToRefreshListView mListViewAlbums;

    private List<CloudAlbumsEntity> mCategoryAlbumsList = new ArrayList<CloudAlbumsEntity>();
    private CloudAlbumsAdapter mAlbumsAdapter = null;

    /**
     * Page number reported by the most recent successful response. It is 0 until the first page
     * arrives.
     */
    private int mCurAlbumPager;
    /**
     * Total album count reported by the most recent successful response. The refresh listener uses
     * it to decide whether another page exists.
     */
    private int mAlbumNumTotal;
    private static final int PAGER_NUM = 10;
    private int mCategoryId;
    private String mTagName;
    private View mLoading;
    private View mLoadingHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate...");
        Bundle arg = getArguments();
        // Without arguments the request goes out with category id 0 and a null tag name.
        if (arg != null) {
            mTagName = arg.getString("name");
            mCategoryId = arg.getInt("id");
            log("onCreate..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        log("onAttach ... ");
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView ... mTagName:" + mTagName);

        View view = inflater.inflate(R.layout.fragment_cloud_album, container, false);
        mListViewAlbums = (PullToRefreshListView) view.findViewById(R.id.listview_album);
        mLoading = view.findViewById(R.id.progressbar_loading);
        mLoadingHint = view.findViewById(R.id.tv_loadinghint);

        // initUI must run before loadData: it creates mAlbumsAdapter, which the success branch of
        // the handler uses.
        initVariable();
        initUI();
        loadData();

        return view;
    }


    private void initVariable() {

    }

    private void initUI() {
        mAlbumsAdapter = new CloudAlbumsAdapter(activity, mCategoryAlbumsList);
        //设置Adapter
        mListViewAlbums.setAdapter(mAlbumsAdapter);
        mListViewAlbums.setClickable(true);

        mListViewAlbums.setOnItemClickListener(mItemClickListener);

        // Only pulling at the bottom of the list triggers a load, so the list can only grow by
        // appending pages.
        mListViewAlbums.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //设置刷新监听事件
        mListViewAlbums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("onRefresh = mCurAlbumPager:" + mCurAlbumPager);

                int index = (mCurAlbumPager + 1);
                log("onRefresh = mCurAlbumPager:" + mCurAlbumPager + "  index:" + index);
                // Example with a total of 25: after page 2, index 3 gives 30 <= 35, so page 3 is
                // fetched. After page 3, index 4 gives 40 <= 35, which fails, so nothing is
                // fetched.
                if (index * PAGER_NUM <= mAlbumNumTotal + PAGER_NUM) {
                    getMoreData(index);

                } else {
                    // The indicator still needs a completion message even when no request is made,
                    // or it keeps spinning.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                }

            }
        });
        // The list stays hidden behind the loading views until the first success or failure
        // message arrives.
        setLoadingShown(true);
    }

    private void getMoreData(int index) {
        try {
            HotAlbums hotAlbums = new HotAlbums(activity, mHandler);
            hotAlbums.getHotAlbumsByTag(mCategoryId, mTagName, index, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Clearing first keeps a re-created view from appending page 1 again to albums left over
        // from earlier.
        mCategoryAlbumsList.clear();
        try {
            HotAlbums hotAlbums = new HotAlbums(activity, mHandler);
            hotAlbums.getHotAlbumsByTag(mCategoryId, mTagName, 1, PAGER_NUM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            switch (message.what) {

                // album page loaded
                case 20050:
                    log("MSG_GET_CATEGORY_ALBUM_SUCC");
                    Bundle bundle = message.getData();
                    // The success message carries the page number under "pager", the total under
                    // "count" and the page's albums under "album".
                    mCurAlbumPager = bundle.getInt("pager");
                    mAlbumNumTotal = bundle.getInt("count");
                    ArrayList<CloudAlbumsEntity> albums = (ArrayList<CloudAlbumsEntity>) bundle.getSerializable("album");
                    mCategoryAlbumsList.addAll(albums);
                    mAlbumsAdapter.refresh(albums);
                    if (mCategoryAlbumsList != null) {
                        log("mHandler..mCurAlbumPager:" + mCurAlbumPager + " mAlbumNumTotal:" + mAlbumNumTotal);
                        log("mHandler..mCategoryId:" + mCategoryId + " mTagName:" + mTagName);
                        log("mHandler mCategoryAlbumsList sizeof:" + mCategoryAlbumsList.size());
                    }
                    updateUI();
                    // The pull indicator is stopped 100 ms later through the handler instead of
                    // directly.
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;

                // album page request failed
                case 20051:
                    log("MSG_GET_CATEGORY_ALBUM_FAIL");
                    // Hiding the loading views shows the list, which is empty if no page has
                    // loaded yet, behind the error toast.
                    setLoadingShown(false);
                    showNetworkErrorToast();
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETED, 100);
                    break;

                case REFRESH_COMPLETED:
                    mListViewAlbums.onRefreshComplete();
                    break;

                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    private void updateUI() {
        setLoadingShown(false);
        // notifyDataSetChanged is posted to the UI thread. The activity is checked again inside
        // the runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    mAlbumsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            log("mItemClickListener  arg2:" + position + "  arg3:" + id);
            // The row id, not the position, is used as the index into mCategoryAlbumsList. This
            // depends on the adapter giving each row an id equal to its list index.
            goToStartTrackActivity((int) id);
        }
    };

    private void goToStartTrackActivity(int index) {
        log("goToStartTrackActivity");
        log("albumId:" + mCategoryAlbumsList.get(index).getId());
        log("albumName:" + mCategoryAlbumsList.get(index).getTitle());
        Intent intent = new Intent();
        intent.setClass(activity, XmlyTrackActivity.class);
        // "track_id" carries the album's id. count, title and the large cover URL complete the
        // extras read by the next screen.
        intent.putExtra("count", mCategoryAlbumsList.get(index).getTracks_count());
        intent.putExtra("track_id", mCategoryAlbumsList.get(index).getId());
        intent.putExtra("title", mCategoryAlbumsList.get(index).getTitle());
        intent.putExtra("url", mCategoryAlbumsList.get(index).getCover_url_large());
        startActivity(intent);
    }

    /**
     * The list and the loading views are always toggled opposite to each other, so exactly one of
     * them is visible.
     */
    public void setLoadingShown(boolean shown) {
        if (shown) {
            mListViewAlbums.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoadingHint.setVisibility(View.VISIBLE);

        } else {
            mListViewAlbums.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoadingHint.setVisibility(View.GONE);
        }
    }

    private void showNetworkErrorToast() {
        Toast.makeText(activity,
                activity.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Every message is logged at error level under the fragment's tag.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
