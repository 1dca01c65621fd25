/*
 * Navigation menu entry that opens a case screen when selected and supplies its three icons. The
 * product title decides which screen: one specific title opens the illegal-construction case
 * screen, and every other title opens the general case screen.
 */
package com.ixderex.module.lq.caseowner;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.config.Product;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class CaseOwnerNavigationMenu extends BaseNavigationMenu {

	public CaseOwnerNavigationMenu(NavigationActivity navigationActivity,
			NavigationItem title) {
		super(navigationActivity, title);
	}

	@Override
	public void onItemSelected() {
		// Title is compared without case, and it must be non-null or this line throws.
		if(Product.getInstance().Title.equalsIgnoreCase("移动执法子系统")){
			navigationActivity.startActivity(new Intent(navigationActivity,
					IllegalCaseOwnerActivity.class));
		}else{
			navigationActivity.startActivity(new Intent(navigationActivity,
					CaseOwnerActivity.class));
		}
	}

	@Override
	public int[] getIcons() {
		return new int[] { R.drawable.main_menu_map,
				R.drawable.t_icon_mycase,
				R.drawable.home_circle_relation };
	}
}
