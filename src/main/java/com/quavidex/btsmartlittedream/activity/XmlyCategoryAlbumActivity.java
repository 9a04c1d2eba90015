/*
 * Shows the albums of one category as swipeable pages, one per tag string passed in the launching
 * Intent, with a tab strip above the pager and a foldable grid of all tags as a second way to pick
 * a page. onCreate reads the extras and measures the screen width, then initUI wires the views,
 * pager adapter and tab strip, and finally setClickListener. mPresetPageIndex is shared state:
 * page swipes, grid taps and the expand button all read or write it, so the grid highlights the
 * page being shown. Each page is a CloudAlbumFragment that receives its tag name and the category
 * id.
 */
package com.quavidex.btsmartlittedream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.TagGridViewAdapter;
import com.quavidex.btsmartlittedream.fragment.CloudAlbumFragment;
import com.quavidex.btsmartlittedream.weidge.GridScrollView;
import com.quavidex.btsmartlittedream.weidge.ViewPagerTabs;

import java.util.ArrayList;

public class XmlyCategoryAlbumActivity extends BaseActivity implements OnPageChangeListener {
    private static final String TAG = "CategoryAlbumActivity";
    private RelativeLayout layPlaystate;
    private AnimationDrawable animation;
    private boolean playState;
    RelativeLayout mLayoutColumn;
    private RelativeLayout layRight;
    private Context mContext;
    private TextView tvTitle;
    private ImageView imgBack, imgMore, imgRight;
    private LinearLayout mLayoutSubtitle;
    private RelativeLayout mLayoutMore, mLayoutTag;
    private GridScrollView mGridViewTag;
    private ScrollView mLayoutTagDetail;
    private RelativeLayout mLayoutFold;
    private TagGridViewAdapter mTagAdapter;
    private ArrayList<String> mTagList;
    private int mCategoryId;
    private String mTagName;
    private ViewPagerTabs mViewPagerTabs;
    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * Index of the current page; it starts at 0 and is updated by onPageSelected, grid taps and
     * setCurrentTab, and the expand button reads it.
     */
    private int mPresetPageIndex = 0;
    /**
     * Screen width in pixels, measured in onCreate before initUI because the tab width is derived
     * from it.
     */
    private int mScreenWidth = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_cloud_album;
    }

    @Override
    protected boolean showPlayer() {
        return true;
    }

    private void setClickListener() {
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XmlyCategoryAlbumActivity.this, SearchActivity.class));
            }
        });

        // Expanding hides the tab strip and pager, shows the tag grid, and highlights the tag of
        // the current page.
        mLayoutMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSubtitle.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mLayoutTag.setVisibility(View.VISIBLE);
                mLayoutTagDetail.setVisibility(View.VISIBLE);
                mTagAdapter.setSelectedPosition(mPresetPageIndex);
                mTagAdapter.notifyDataSetChanged();
            }
        });
        // Folding restores the collapsed state set at the end of initUI, without changing the
        // page.
        mLayoutFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });

        // The grid and the pager are both built from mTagList, so a grid position maps directly to
        // a page index; the jump is not animated and the grid collapses afterwards.
        mGridViewTag.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log("mGridViewTag onItemClick  position:" + position + "  id:" + id);
                mPresetPageIndex = position;
                setCurrentTab(mPresetPageIndex);
                mLayoutSubtitle.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mLayoutTag.setVisibility(View.GONE);
                mLayoutTagDetail.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        // A missing "id" extra gives category 0, which is passed on to every page fragment.
        mCategoryId = intent.getIntExtra("id", 0);
        mTagName = intent.getStringExtra("name");
        // The Intent must carry a "list" extra, because the next line and the adapter's getCount
        // read its size.
        mTagList = intent.getStringArrayListExtra("list");
        log("onCreate: mTagName:" + mTagName + "  mTagList size:" + mTagList.size());
        mScreenWidth = getWindowsWidth(this);
        log("onCreate: mScreenWidth:" + mScreenWidth);
        initUI();
    }

    private void initUI() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mTagName);
        tvTitle.setVisibility(View.VISIBLE);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);

        imgBack = (ImageView) findViewById(R.id.img_left);
        imgBack.setImageResource(R.drawable.icon_back);

        mLayoutSubtitle = (LinearLayout) findViewById(R.id.layout_subtitle);
        mLayoutMore = (RelativeLayout) findViewById(R.id.layout_more);
        mLayoutTag = (RelativeLayout) findViewById(R.id.layout_tag);
        mLayoutTagDetail = (ScrollView) findViewById(R.id.layout_tag_detail);
        mLayoutFold = (RelativeLayout) findViewById(R.id.layout_fold);
        mGridViewTag = (GridScrollView) findViewById(R.id.gview_tag);

        mLayoutColumn = (RelativeLayout) findViewById(R.id.layout_column);
        imgMore = (ImageView) findViewById(R.id.img_more);
        layRight = (RelativeLayout) findViewById(R.id.lay_right);
        imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setImageResource(R.drawable.ic_search_white);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPagerTabs = (ViewPagerTabs) findViewById(R.id.PagerTab_tag);
        // Each tab gets a third of the width left after 70dp. For example, at 1080 px and density
        // 3, 70dp is 210 px, so each tab is (1080 - 210) / 3 = 290 px.
        mViewPagerTabs.setPagerWidth((mScreenWidth - dip2px(mContext, 70)) / 3);
        // The activity listens to the pager and forwards each event to the tab strip, which keeps
        // the strip in step with swipes.
        mViewPager.setOnPageChangeListener(this);
        mViewPagerTabs.setViewPager(mViewPager);
        // Opens on the first page, because mPresetPageIndex is still 0 here.
        setCurrentTab(mPresetPageIndex);

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Starts in the collapsed state: tabs and pager are visible and the tag grid is hidden.
        mLayoutSubtitle.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mLayoutTag.setVisibility(View.GONE);
        mLayoutTagDetail.setVisibility(View.GONE);

        // setClickListener runs after this adapter exists, because the expand listener calls
        // mTagAdapter.
        mTagAdapter = new TagGridViewAdapter(mContext, this, mTagList);
        mGridViewTag.setAdapter(mTagAdapter);
        setClickListener();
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
        // The tab strip is updated first, then the index is stored so a later expand highlights
        // this tag.
        mViewPagerTabs.onPageSelected(position);
        mPresetPageIndex = position;
    }

    /**
     * An index of -1 shows page 0, but mPresetPageIndex still stores -1 in that case.
     */
    private void setCurrentTab(int index) {
        if (index == -1) {
            mViewPager.setCurrentItem(0, false);
        } else {
            mViewPager.setCurrentItem(index, false);
        }
        mPresetPageIndex = index;
    }

    /**
     * Gives one CloudAlbumFragment page per tag, titled with the tag string.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position past the list; getCount equals the list size, so the
            // pager stays within range.
            Fragment f = null;
            Bundle args = null;
            if (position < mTagList.size()) {
                args = new Bundle();
                args.putString("name", mTagList.get(position));
                args.putInt("id", mCategoryId);
                f = new CloudAlbumFragment();
                f.setArguments(args);
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment tag combines the container id and the tag name, for example
            // "2131:Stories". A fragment that already exists with that tag is reattached instead
            // of added again. Two equal tag names would resolve to the same fragment.
            final String name = container.getId() + ":" + mTagList.get(position);
            f = getSupportFragmentManager().findFragmentByTag(name);
            if (f != null) {
                transaction.attach(f);
            } else {
                f = getItem(position);
                transaction.add(container.getId(), f, name);
            }
            // Commits right away rather than batching the change in finishUpdate, and allows state
            // loss so the commit does not throw after the activity state has been saved.
            transaction.commitAllowingStateLoss();
            return f;
        }

        @Override
        public int getCount() {
            return mTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so the same position always yields the same id.
            return position;
        }
    }

    /**
     * Reads the default display's metrics and returns the width in pixels, not dp.
     */
    public static final int getWindowsWidth(Activity mActivity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        d.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 尺寸分辨率转像素
     */
    public static int dip2px(Context context, float dpValue) {
        // Multiplies by the density and adds 0.5 before truncating to round. For example, 70dp at
        // density 2.75 gives 192.5 + 0.5, which becomes 193 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void log(String text) {
        // Writes every message at error level under TAG, so these messages show up even when the
        // log is filtered to errors.
        Log.e(TAG, text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
