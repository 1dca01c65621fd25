/*
 * Home-screen navigation entry for the illegal-building notice. Selecting its item starts
 * IllegalReportActivity from the hosting NavigationActivity, and the entry supplies its own icons.
 */
package com.ixderex.module.lq.illegalreport;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

/**
 * 执法主页 违建告知书
 *
 *
 */
public class IllegalReportNavigationMenu
        extends BaseNavigationMenu {
    public IllegalReportNavigationMenu(NavigationActivity navigationActivity, NavigationItem item) {
        super(navigationActivity, item);
    }

    @Override
    public void onItemSelected() {
        navigationActivity.startActivity(new Intent(navigationActivity, IllegalReportActivity.class));
    }

    @Override
    public int[] getIcons() {
        // Three drawable resource ids, returned in this fixed order on every call.
        return new int[]{
                R.drawable.main_menu_map,
                R.drawable.t_icon_casereport,
                R.drawable.home_circle_relation
        };
    }

}
