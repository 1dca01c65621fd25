package com.ixderex.module.navigation;

import com.ixderex.R;

/**
 * A tile of the menu grid. NavigationActivity builds each registered menu class through its
 * (NavigationActivity, NavigationItem) constructor and calls onItemSelected when it is tapped.
 */
public abstract class BaseNavigationMenu {
    protected NavigationActivity navigationActivity;
    protected NavigationItem navigationItem;

    public BaseNavigationMenu(NavigationActivity navigationActivity, NavigationItem navigationItem) {
        this.navigationActivity = navigationActivity;
        this.navigationItem = navigationItem;
    }

    public NavigationItem getNavigationItem() {
        return navigationItem;
    }

    public abstract void onItemSelected();

    /**
     * Drawable ids of the tile: [0] tile background, [1] entry icon, [2] circle behind the icon.
     */
    public int[] getIcons() {
        return new int[]{R.drawable.main_menu_gps, R.drawable.navigation_default_icon, R.drawable.home_circle_gps_state};
    }
}
