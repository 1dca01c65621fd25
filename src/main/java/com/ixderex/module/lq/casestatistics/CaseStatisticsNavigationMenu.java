/*
 * Menu entry that opens the case statistics screen when selected, with no dialog or extras passed.
 */
package com.ixderex.module.lq.casestatistics;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class CaseStatisticsNavigationMenu extends BaseNavigationMenu {
    public CaseStatisticsNavigationMenu(NavigationActivity navigationActivity, NavigationItem navigationItem) {
        super(navigationActivity, navigationItem);
    }

    @Override
    public void onItemSelected() {
        // Starts StatisticsActivity directly, and that screen picks its own default month.
        navigationActivity.startActivity(new Intent(navigationActivity, StatisticsActivity.class));
    }

    @Override
    public int[] getIcons() {
        return new int[]{R.drawable.main_menu_map, R.drawable.t_icon_statistics, R.drawable.home_circle_relation};
    }
}
