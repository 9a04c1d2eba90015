/*
 * Runs a search screen that switches between a history panel and a two-page pager of track and
 * album search fragments. onCreate fixes the order of setup: initVariable sets the tab titles,
 * reuses any fragments the fragment manager restored and loads saved history, initUI wires the
 * views and listeners, and the phone-state permission is checked last so a device ID can be handed
 * to the application. The text length and isCancelStatus together decide whether tvCancel searches
 * or closes the screen. A search, typed or picked from history, refreshes both fragments, shows
 * the pager on its first page and stores the keyword once in history.
 */
package com.quavidex.btsmartlittedream.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.SearchTagAdapter;
import com.quavidex.btsmartlittedream.fragment.CloudAlbumSearchFragment;
import com.quavidex.btsmartlittedream.fragment.CloudTrackSearchFragment;
import com.quavidex.btsmartlittedream.utils.AppUtil;
import com.quavidex.btsmartlittedream.utils.SqlUtil;
import com.quavidex.btsmartlittedream.weidge.AndroidBug5497Workaround;
import com.quavidex.btsmartlittedream.weidge.ViewPagerTabs;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = "CloudSearchActivity";

    @Bind(R.id.activity_search)
    LinearLayout activity_search;

    private ViewPagerAdapter mPagerAdapter;

    /**
     * Pages in the same order as mTagList, so index 0 is the track search and index 1 the album
     * search; the adapter reads both lists by the same position.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private List<String> mTagList = new ArrayList<String>();
    /**
     * Both fragment fields may be replaced in initVariable by copies the fragment manager
     * restored, so refresh calls reach the fragments that are attached to the pager.
     */
    private CloudTrackSearchFragment mTrackFragment = new CloudTrackSearchFragment();
    private CloudAlbumSearchFragment mAlbumFragment = new CloudAlbumSearchFragment();
    private ScrollView mLayoutTag;
    private RelativeLayout mLayoutRecord;
    private LinearLayout mLayoutTitle;
    private ViewPagerTabs mViewPagerTabs;
    private ViewPager mViewPager;
    private GridScrollView mGridViewTag;
    private EditText etSearch;
    private TextView tvCancel, tvClean;
    private Context mContext;
    private SearchTagAdapter mTagAdapter;
    /**
     * History loaded by SqlUtil. The same list instance is passed to SearchTagAdapter, indexed by
     * the history tap handler, and refilled in place after each search.
     */
    private ArrayList<String> mSearchHistoryList = new ArrayList<>();

    /**
     * True once a search has run from the current text, so the next tap on tvCancel finishes the
     * activity; focusing the field while it holds text sets it back to false.
     */
    private boolean isCancelStatus = false;
    /**
     * Length of the field's text, kept by textWatcher; zero makes a tap on tvCancel close the
     * screen.
     */
    private int mContentLen = 0;
    /**
     * Page last selected or requested; it starts at 0, so initUI opens the track page.
     */
    private int mPresetPageIndex = 0;
    /**
     * Screen width in pixels, used in initUI to size each of the two tabs.
     */
    private int mScreenWidth = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    private void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initVariable must run before initUI, because initUI reads mScreenWidth,
        // mSearchHistoryList and the fragment lists that it fills.
        initVariable();
        initUI();
        // On API 23 and up without the grant this only asks, and the device ID is then set in
        // onRequestPermissionsResult.
        requestPermissions();
    }

    private void initVariable() {
        mScreenWidth = getWindowsWidth(this);
        log("onCreate: mScreenWidth:" + mScreenWidth);

        // Both lists are cleared before filling, so each holds exactly the two entries that
        // getCount and getItem rely on.
        mTagList.clear();
        mTagList.add(getResources().getString(R.string.cloud_track));
        mTagList.add(getResources().getString(R.string.cloud_album));

        mFragments.clear();
        // After a re-creation the fragment manager has put back the pages under the tags that
        // instantiateItem gives them; searches must reach those, not new unattached ones.
        FragmentManager fm = getSupportFragmentManager();
        Fragment restored = fm.findFragmentByTag(R.id.viewpager_content + ":" + mTagList.get(0));
        // If no fragment was found under the tag, or it has another type, the field keeps the
        // instance made when the activity was constructed.
        if (restored instanceof CloudTrackSearchFragment) {
            mTrackFragment = (CloudTrackSearchFragment) restored;
        }
        restored = fm.findFragmentByTag(R.id.viewpager_content + ":" + mTagList.get(1));
        if (restored instanceof CloudAlbumSearchFragment) {
            mAlbumFragment = (CloudAlbumSearchFragment) restored;
        }
        mFragments.add(mTrackFragment);
        mFragments.add(mAlbumFragment);
        // Fills mSearchHistoryList in place before initUI decides whether the clean button starts
        // enabled.
        SqlUtil.queryHistory(mContext, mSearchHistoryList);
        log("mSearchHistoryList size:" + mSearchHistoryList.size());
    }

    private void requestPermissions() {
        // Below API 23 the permission is granted at install, so the ID is read at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // 103 is the request code that onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 103);
                return;
            } else {
                // 有权限，去处理具体逻辑
                CSmartApplication.getInstance().setDeviceId(getDeviceID());
            }
        } else {
            CSmartApplication.getInstance().setDeviceId(getDeviceID());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103) {
            // Only the first entry is checked because the request asked for a single permission;
            // in any other outcome no device ID is set.
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CSmartApplication.getInstance().setDeviceId(getDeviceID());
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
            }
        }
    }

    private void initUI() {
        // The listener gets the keyboard's visibility. While the keyboard is up the cursor shows
        // and the player bar is gone; when it closes, both revert.
        AndroidBug5497Workaround.assistActivity(SearchActivity.this, AppUtil.createStatusView(SearchActivity.this),
                new AndroidBug5497Workaround.OnKeyboardChangeListening() {
                    @Override
                    public void isShow(boolean value) {
                        Log.e(TAG, "isShow: " + value);
                        if (value) {
                            etSearch.setCursorVisible(true);
                            layPlayer.setVisibility(View.GONE);
                        } else {
                            etSearch.setCursorVisible(false);
                            layPlayer.setVisibility(View.VISIBLE);
                        }
                    }
                });

        etSearch = (EditText) findViewById(R.id.search_src_text);
        etSearch.addTextChangedListener(textWatcher);
        // Gaining focus switches to history mode: the adapter gets the current history, the clean
        // button is enabled only when there is history, and the record and tag panels replace the
        // subtitle and pager. Losing focus does nothing here.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e(TAG, "hasFocus==" + hasFocus);
                if (hasFocus) {
                    // 执行获取焦点时的动作
                    if (mContentLen > 0) {
                        isCancelStatus = false;
                        tvCancel.setText(R.string.done);
                    }

                    mTagAdapter.SearchTagRefresh(mSearchHistoryList);
                    mTagAdapter.notifyDataSetChanged();
                    if (mSearchHistoryList.size() > 0) {
                        tvClean.setTextColor(getResources().getColor(R.color.color_pink));
                        tvClean.setEnabled(true);
                    } else {
                        tvClean.setTextColor(getResources().getColor(R.color.gray));
                        tvClean.setEnabled(false);
                    }
                    mLayoutRecord.setVisibility(View.VISIBLE);
                    mLayoutTag.setVisibility(View.VISIBLE);
                    mLayoutTitle.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                }
            }
        });

        tvCancel = (TextView) findViewById(R.id.tv_cancle);
        tvClean = (TextView) findViewById(R.id.tv_clean);
        // The clean button's starting state follows the history loaded in initVariable: pink and
        // enabled when there are entries, gray and disabled when there are none.
        if (mSearchHistoryList.size() > 0) {
            tvClean.setTextColor(getResources().getColor(R.color.color_pink));
            tvClean.setEnabled(true);
        } else {
            tvClean.setTextColor(getResources().getColor(R.color.gray));
            tvClean.setEnabled(false);
        }

        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_subtitle);
        mLayoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
        mLayoutTag = (ScrollView) findViewById(R.id.layout_tag_history);
        mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets half of the width left after 70dp. For example, a 1080px screen at density
        // 3 gives (1080 - 210) / 2 = 435px.
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70f)) / 2);
        // Page events come to this activity, which forwards them to mViewPagerTabs in the onPage
        // methods below.
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);
        setCurrentTab(mPresetPageIndex);

        mTagAdapter = new SearchTagAdapter(mContext, SearchActivity.this, mSearchHistoryList);
        mGridViewTag.setAdapter(mTagAdapter);
        setClickListener();

        // Focusing the field runs the focus listener, which uses mTagAdapter and the panels, so
        // this call has to come after they are set.
        etSearch.requestFocus();
    }

    private void setClickListener() {
        tvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the in-memory list, the adapter and the stored history, then disables
                // the button because nothing is left to clean.
                mSearchHistoryList.clear();
                mTagAdapter.SearchTagRefresh(mSearchHistoryList);
                mTagAdapter.notifyDataSetChanged();
                SqlUtil.deleteHistory(mContext);
                tvClean.setEnabled(false);
                tvClean.setTextColor(getResources().getColor(R.color.gray));
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text, or after a search has already run, the button acts as cancel
                // and closes the screen.
                if (mContentLen == 0 || isCancelStatus) {
                    //关闭搜索页面
                    finish();
                    return;
                }

                //关闭输入法
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                // The focus listener ignores focus loss, so the panels are switched to the results
                // view by hand below.
                etSearch.clearFocus();
                String keyWord = etSearch.getText().toString();
                tvCancel.setText(R.string.cancel);
                // Marks the search as done, so the next tap on this button closes the screen.
                isCancelStatus = true;
                mTrackFragment.refresh(keyWord);
                mAlbumFragment.refresh(keyWord);
                mLayoutRecord.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);

                // Any stored copy of the keyword is removed before inserting, so each keyword is
                // stored once; queryHistory then refills mSearchHistoryList in place, and the
                // adapter receives it on the next focus.
                if (SqlUtil.findHistory(SearchActivity.this, keyWord)) {
                    SqlUtil.deleteHistoryOne(SearchActivity.this, keyWord);
                }
                SqlUtil.insertHistory(mContext, keyWord);
                SqlUtil.queryHistory(SearchActivity.this, mSearchHistoryList);
                // Results always open on the track page.
                setCurrentTab(0);
            }
        });

        mGridViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                //关闭输入法
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                etSearch.clearFocus();
                // The keyword is read by the row id that the adapter reports for the tapped item.
                String keyWord = mSearchHistoryList.get((int) id);
                // setText fires textWatcher, which sets the button to done and updates
                // mContentLen; the lines after it then switch the button to cancel.
                etSearch.setText(keyWord);

                tvCancel.setText(R.string.cancel);
                isCancelStatus = true;
                // From here on this handler matches the done path in tvCancel's listener.
                mTrackFragment.refresh(keyWord);
                mAlbumFragment.refresh(keyWord);
                mLayoutRecord.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);

                if (SqlUtil.findHistory(SearchActivity.this, keyWord)) {
                    SqlUtil.deleteHistoryOne(SearchActivity.this, keyWord);
                }
                SqlUtil.insertHistory(mContext, keyWord);
                SqlUtil.queryHistory(SearchActivity.this, mSearchHistoryList);
                setCurrentTab(0);
            }
        });
    }

    /**
     * Updates only mContentLen and the button label, showing cancel for empty text and done
     * otherwise; isCancelStatus is reset in the focus listener instead.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyWord = etSearch.getText().toString();
            mContentLen = keyWord.length();
            if (keyWord.isEmpty() || mContentLen == 0) {
                tvCancel.setText(R.string.cancel);
            } else {
                tvCancel.setText(R.string.done);
            }
        }
    };

    /**
     * Pager adapter that tags each page with the container id and the page title, and attaches a
     * page the fragment manager already holds instead of adding a new one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so the two pages keep fixed ids.
            return position;
        }

        @Override
        public int getCount() {
            // The page count follows mTagList, which initVariable fills with two titles, so
            // mFragments must hold as many entries.
            return mTagList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentManager fManager = getSupportFragmentManager();
            FragmentTransaction ft = fManager.beginTransaction();
            // Same tag format that initVariable looks up after re-creation: the container id, a
            // colon, then the title, as in the container id followed by ":" and the cloud_track
            // string.
            String name = container.getId() + ":" + mTagList.get(position);
            Fragment fragment = fManager.findFragmentByTag(name);
            if (fragment != null) {
                // An existing fragment, restored or detached, is attached again rather than added
                // a second time.
                ft.attach(fragment);
            } else {
                fragment = getItem(position);
                ft.add(container.getId(), fragment, name);
            }
            // Committed at once with state loss allowed, so the call still goes through after the
            // activity's state has been saved.
            ft.commitAllowingStateLoss();
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTagList.get(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mViewPagerTabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mViewPagerTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mViewPagerTabs.onPageSelected(position);
        mPresetPageIndex = position;
    }

    /**
     * -1 shows page 0 without animation but still stores -1 in mPresetPageIndex; any other value
     * goes straight to setCurrentItem.
     */
    private void setCurrentTab(int position) {
        if (position == -1) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(position, false);
        }
        mPresetPageIndex = position;
    }

    //屏幕的像素宽度
    public final static int getWindowsWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;// 屏幕宽度（像素）
    }

    /**
     * dip转为PX
     */
    public static int dip2px(Context context, float dipValue) {
        // Scales dp by the display density and adds 0.5 before truncating, which rounds to the
        // nearest pixel. For example, 70dp at density 2.75 gives (int)(192.5 + 0.5) = 193.
        float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * fontScale + 0.5f);
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }

    @SuppressLint("MissingPermission")
    public String getDeviceID() {
        // The ID is cached in the csmart preferences under deviceID. The telephony service is
        // asked only when that entry is empty, and its answer is saved with a synchronous commit.
        SharedPreferences sp = getSharedPreferences("csmart", Context.MODE_PRIVATE);
        String localInfo = sp.getString("deviceID", "");
        if (localInfo.isEmpty()) {
            SharedPreferences.Editor edit = sp.edit();
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            localInfo = tm.getDeviceId();
            edit.putString("deviceID", localInfo);
            edit.commit();
        }
        return localInfo;
    }
}
