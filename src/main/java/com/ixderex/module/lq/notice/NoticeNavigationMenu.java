/*
 * Adds a navigation menu entry for notices. Selecting it opens NoticeListActivity, and getIcons
 * supplies three drawable resource ids for the entry.
 */
package com.ixderex.module.lq.notice;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class NoticeNavigationMenu extends BaseNavigationMenu {

    public NoticeNavigationMenu(NavigationActivity navigationActivity,
                                         NavigationItem mainMenuInfo) {
        super(navigationActivity, mainMenuInfo);
    }

    @Override
    public void onItemSelected() {
        // A plain startActivity is used here, so this launch returns no result to the navigation
        // screen.
        Intent intent = new Intent(navigationActivity, NoticeListActivity.class);

        navigationActivity.startActivity(intent);
    }

    @Override
    public int[] getIcons() {
        return new int[] { R.drawable.main_menu_gps, R.drawable.t_icon_notice,
                R.drawable.home_circle_gps_state };
    }

}
