/*
 * Shows the workers passed in the launching Intent across tabs, one tab for each entry of its
 * "checkedConditions" string list. The pager adapter reads the "workers" and "checkedConditions"
 * extras once, and each tab's WorkerListFragment receives only the workers whose role name appears
 * in that tab's label. Results from a started activity are handed on to every fragment the
 * fragment manager holds.
 */
package com.ixderex.module.lqboss.worker;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.ixderex.BaseActivity;
import com.ixderex.R;

import java.util.ArrayList;
import java.util.List;

public class WorkerListActivity extends BaseActivity {

    @Override
    protected void setDefaultContentView() {
        setContentView(R.layout.activity_tab_viewpager);
        setSwipeBackEnable(false);
        addBackBtnListener(getBaseLeftImageView());
        getBaseTextView().setText("人员列表");
        initView();
    }

    private void initView() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new RolePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * 下面Fragment的适配器
     */
    private class RolePagerAdapter extends FragmentPagerAdapter {
        ArrayList<WorkerInfo> workers;
        ArrayList<String> checkedConditions;

        /**
         * Both extras are read once, when the adapter is built; getCount and getPageTitle use
         * checkedConditions directly, so the tab count and titles come straight from that list.
         */
        RolePagerAdapter(FragmentManager fm) {
            super(fm);
            workers = getIntent().getParcelableArrayListExtra("workers");
            checkedConditions = getIntent().getStringArrayListExtra("checkedConditions");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return checkedConditions.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            WorkerListFragment fragment = new WorkerListFragment();
            Bundle bundle = new Bundle();
            ArrayList<WorkerInfo> list = new ArrayList<>();
            // The match is a substring test on the label: a tab labelled "A,B" takes a worker
            // whose roleName is "B".
            String checkedItem = checkedConditions.get(position);
            // A worker goes into every tab whose label contains its roleName, so one worker can
            // show under several tabs; one without a role name goes under none.
            for (WorkerInfo worker : workers) {
                if (!TextUtils.isEmpty(worker.roleName) && checkedItem.contains(worker.roleName))
                    list.add(worker);
            }
            // The filtered list goes under the same "workers" key that the fragment's refreshAll
            // reads back from its arguments.
            bundle.putParcelableArrayList("workers", list);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return checkedConditions.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to every fragment currently held by the manager, so live tab pages
        // can react to it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragments) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }
}
