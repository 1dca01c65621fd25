/*
 * Home-screen navigation entry for general enforcement. Selecting its item starts
 * NormalLawListActivity from the hosting NavigationActivity.
 */
package com.ixderex.module.lq.normallaw;

import android.content.Intent;

import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

/**
 * 执法主页 一般执法
 *
 *
 */
public class NormalLawNavigationMenu
        extends BaseNavigationMenu {
    public NormalLawNavigationMenu(NavigationActivity navigationActivity, NavigationItem item) {
        super(navigationActivity, item);
    }

    @Override
    public void onItemSelected() {
        navigationActivity.startActivity(new Intent(navigationActivity, NormalLawListActivity.class));
    }

}
