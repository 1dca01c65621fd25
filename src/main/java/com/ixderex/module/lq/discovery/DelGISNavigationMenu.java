/*
 * Navigation menu entry that opens DelGISActivity when it is selected and supplies three drawable
 * icons for the item.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class DelGISNavigationMenu extends BaseNavigationMenu {

	public DelGISNavigationMenu(NavigationActivity navigationActivity,
			NavigationItem navigationItem) {
		super(navigationActivity, navigationItem);
	}

	@Override
	public void onItemSelected() {
		// No extras are passed, so DelGISActivity always starts with no feature selected.
		navigationActivity.startActivity(new Intent(navigationActivity,
				DelGISActivity.class));
	}

	@Override
	public int[] getIcons() {
		return new int[] { R.drawable.main_menu_map,
				R.drawable.t_icon_casereport, R.drawable.home_circle_relation
				};
	}
}
