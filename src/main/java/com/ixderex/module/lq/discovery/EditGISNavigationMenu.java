/*
 * Navigation menu entry that opens EditGISActivity when selected and supplies the three icon
 * resources used to draw the entry.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class EditGISNavigationMenu extends BaseNavigationMenu {
    public EditGISNavigationMenu(NavigationActivity activity, NavigationItem item) {
        super(activity, item);
    }

    @Override
    public void onItemSelected() {
        navigationActivity.startActivity(new Intent(navigationActivity, EditGISActivity.class));
    }

    @Override
    public int[] getIcons() {
        return new int[]{R.drawable.main_menu_map, R.drawable.t_icon_casereport, R.drawable.home_circle_relation};
    }
}
