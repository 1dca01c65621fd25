/*
 * Navigation entry for contacts: selecting it starts ContactsActivity from the hosting
 * NavigationActivity, and getIcons supplies three drawable ids for the entry.
 */
package com.ixderex.module.contact;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class ContactNavigationMenu extends BaseNavigationMenu {

	public ContactNavigationMenu(NavigationActivity activity, NavigationItem item) {
		super(activity, item);
	} 

	@Override
	public void onItemSelected() {
		// A new intent is built on every selection.
		Intent i = new Intent(navigationActivity,ContactsActivity.class);
		navigationActivity.startActivity(i);
	}

	@Override
	public int[] getIcons() {
		return new int[]{R.drawable.main_menu_map,R.drawable.t_icon_call,R.drawable.home_circle_relation};
	}
 

}
