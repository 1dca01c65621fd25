/*
 * Navigation menu entry that, when selected, starts SimpleLawReportActivity from the hosting
 * NavigationActivity.
 */
package com.ixderex.module.lq.simplelaw;

import android.content.Intent;

import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class SimpleLawNavigationMenu extends BaseNavigationMenu {

    public SimpleLawNavigationMenu(NavigationActivity context, NavigationItem item) {
        super(context, item);
    }

    @Override
    public void onItemSelected() {
        // No "what" extra is set, so the report activity's getIntExtra("what",0) reads 0.
        Intent intent = new Intent(navigationActivity, SimpleLawReportActivity.class);
        navigationActivity.startActivity(intent);
    }
}
