/*
 * A navigation menu entry. Selecting it starts EnvironmentReportActivity from the host
 * NavigationActivity, and getIcons supplies three drawable resources for the entry.
 */
package com.ixderex.module.lq.environmentreport;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class EnvironmentReportNavigationMenu extends BaseNavigationMenu {
    public EnvironmentReportNavigationMenu(NavigationActivity activity, NavigationItem item) {
        super(activity, item);
    }

    @Override
    public void onItemSelected() {
        navigationActivity.startActivity(new Intent(navigationActivity, EnvironmentReportActivity.class));
    }

    @Override
    public int[] getIcons() {
        return new int[] {R.drawable.main_menu_map, R.drawable.t_icon_casereport, R.drawable.home_circle_relation};
    }
}
