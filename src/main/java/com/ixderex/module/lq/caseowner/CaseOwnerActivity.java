/*
 * Shows the "我的案件" screen: a TabLayout bound to a ViewPager with two tabs, the general case list
 * and the illegal-building case list. Any activity result that reaches the screen is passed on to
 * every fragment the support fragment manager holds.
 */
package com.ixderex.module.lq.caseowner;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.module.lq.illegaldoingcase.IllegalDoingCaseListFragment;

import java.util.List;

public class CaseOwnerActivity extends BaseActivity {


    @Override
    protected void setDefaultContentView() {
        setContentView(R.layout.activity_tab_viewpager);
        setSwipeBackEnable(false);     // 设置是否可以侧滑返回
        addBackBtnListener(getBaseLeftImageView());
        getBaseTextView().setText("我的案件");
        initView();
    }


    private void initView() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new StateFragmentPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);  //将TabLayout和ViewPager关联起来
        // The limit of 3 is above the two pages, so once created both list fragments stay alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment receives the same request and result codes and decides for itself whether
        // they concern it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Supplies the two tab fragments and takes tab titles from items. getCount equals
     * items.length, so getItem is asked only for positions 0 and 1.
     */
    private class StateFragmentPagerAdapter extends FragmentPagerAdapter {

        private String[] items = {"一般案件", "违建案件"};

        StateFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment with its own arguments bundle; the adapter calls
            // getItem only when it has no fragment for that position yet.
            Bundle bundle = new Bundle();
            switch (position) {
                case 0: {
                    CaseOwnerListFragment fragment = new CaseOwnerListFragment();
                    // Both lists receive "what" = CASE_REPORTED.
                    bundle.putInt("what", CaseOwnerListFragment.CASE_REPORTED);
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 1: {
                    IllegalDoingCaseListFragment fragment = new IllegalDoingCaseListFragment();
                    bundle.putInt("what", IllegalDoingCaseListFragment.CASE_REPORTED);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }
            // Not reached while the count is two.
            return null;
        }

        @Override
        public int getCount() {
            return items.length;
        }
    }
}
