/*
 * Shows the four case history lists as swipeable tabs, titled from the items array and created by
 * position in getItem. Results of activities started from the lists are forwarded to every
 * fragment the manager holds, so the open lists can reload.
 */
package com.ixderex.module.lq.caseview;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixderex.BaseActivity;
import com.ixderex.R;

import java.util.List;

/**
 * 说明：处理件查看（个案）
 */
public class CaseViewActivity extends BaseActivity {
	
    @Override
	protected void setDefaultContentView() 
    {
    	//设置Activity的默认布局,并初始化控件和对应事件
        setContentView(R.layout.activity_tab_viewpager);
        setSwipeBackEnable(false);
        addBackBtnListener(getBaseLeftImageView());
        this.getBaseTextView().setText("历史记录");
        initView();
    }
    
    private void initView() 
    {
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        ViewPager viewpager = (ViewPager)findViewById(R.id.viewpager);
        viewpager.setAdapter(new StateFragmentPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewpager);

        // With four pages, a limit of 3 on each side keeps every created page alive. That means
        // all tabs receive forwarded results and no list reloads when a tab is revisited.
        viewpager.setOffscreenPageLimit(3);
    }
    
    private class StateFragmentPagerAdapter extends FragmentPagerAdapter 
    {
        /**
         * The title order must match the getItem switch, and the array length sets the tab count.
         */
        private String[] items = {"未上报", "已上报", "已核实", "已核查"};

        StateFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new UnreportedCaseListFragment();
                case 1:
                    return new ReportedCaseListFragment();
                case 2:
                    return new SureCaseListFragment();
                case 3:
                    return new CheckedCaseListFragment();
            }
            // Only positions 0 to 3 are requested, because getCount returns the array length of 4.
            return null;
        }

        @Override
        public int getCount() {
            return items.length;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each fragment gets the result, so whichever tab started the detail screen can reload its
		// list.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for(Fragment fragment : fragments)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
