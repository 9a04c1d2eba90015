/*
 * Hosts two fragments, one for adding a device and one for recommended products, in a single
 * container and switches between them with a two-tab TabLayout. Each fragment is created and added
 * once with its class name as tag, and later switches only hide and show the existing instances.
 * After state restore, onCreate finds those instances by tag, so they are reused rather than added
 * a second time. onCreate shows the add-device fragment first, which matches the first tab.
 */
package com.quavidex.btsmartlittedream.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.fragment.IntelligentControlAddDeviceFragment;
import com.quavidex.btsmartlittedream.fragment.IntelligentControlRecommentProductFragment;

public class IntelligentControlActivity extends BaseActivity {
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.lay_left)
    FrameLayout lay_left;
    /**
     * Every switch opens a new transaction from this manager, because each transaction is
     * committed once.
     */
    private FragmentManager fm;
    private IntelligentControlAddDeviceFragment mAddDeviceFragment;
    private IntelligentControlRecommentProductFragment mRecommentProductFragment;

    @Override
    protected int getContentView() {
        return R.layout.activity_intelligent_control;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        // Fragments that were restored are still attached after recreation; finding them by tag
        // keeps the null checks in the replace methods from adding a second copy.
        if (savedInstanceState != null) {
            mAddDeviceFragment = (IntelligentControlAddDeviceFragment) fm.findFragmentByTag(
                    IntelligentControlAddDeviceFragment.class.getName());
            mRecommentProductFragment = (IntelligentControlRecommentProductFragment) fm.findFragmentByTag(
                    IntelligentControlRecommentProductFragment.class.getName());
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // The first fragment is shown directly here; the tab listener below only handles
        // selections made after it is attached.
        replaceAddDeviceFragment(transaction);
        initUI();
    }

    private void initUI() {
        // The tab strip is the TabLayout's first child, a LinearLayout, and the divider drawable
        // is drawn only between tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.intelligentcontrol_adddevice), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.intelligentcontrol_recommendproduct), 1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction transaction = fm.beginTransaction();
                // Position 0 is the add-device tab and position 1 the recommended-products tab,
                // matching the order addTab used above.
                switch (tab.getPosition()) {
                    case 0:
                        replaceAddDeviceFragment(transaction);
                        break;
                    case 1:
                        replaceRecommentProductFragment(transaction);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Hides whichever fragments exist, then adds the products fragment on first use or shows the
     * existing one. commitAllowingStateLoss still commits after state has been saved, at the cost
     * of losing the change if state is restored.
     */
    private void replaceRecommentProductFragment(FragmentTransaction transaction) {
        hideAllFragment(transaction);
        if (mRecommentProductFragment == null) {
            mRecommentProductFragment = new IntelligentControlRecommentProductFragment();
            transaction.add(R.id.lay_content, mRecommentProductFragment,
                    IntelligentControlRecommentProductFragment.class.getName());
        } else {
            transaction.show(mRecommentProductFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same steps as replaceRecommentProductFragment, applied to the add-device fragment.
     */
    private void replaceAddDeviceFragment(FragmentTransaction transaction) {
        hideAllFragment(transaction);
        if (mAddDeviceFragment == null) {
            mAddDeviceFragment = new IntelligentControlAddDeviceFragment();
            transaction.add(R.id.lay_content, mAddDeviceFragment,
                    IntelligentControlAddDeviceFragment.class.getName());
        } else {
            transaction.show(mAddDeviceFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides each fragment that has been created; a null field means that fragment was never added,
     * so there is nothing to hide.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (mRecommentProductFragment != null) {
            transaction.hide(mRecommentProductFragment);
        }
        if (mAddDeviceFragment != null) {
            transaction.hide(mAddDeviceFragment);
        }
    }

    @OnClick({R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
        }
    }
}
