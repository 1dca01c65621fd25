/*
 * Menu entry for the navigation screen that supplies three icon resources and, when chosen, opens
 * ArcGISFrame with the "fromMapScan" extra set to true, then finishes the navigation activity.
 */
package com.ixderex.module.gis;

import android.content.Intent;

import com.ixderex.AppManager;
import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class ArcgisMapNavigationMenu extends BaseNavigationMenu {
	public ArcgisMapNavigationMenu(NavigationActivity navigationActivity,
			NavigationItem navigationItem) {
		super(navigationActivity, navigationItem);
	}
	@Override
	public int[] getIcons() {
		return new int[] { R.drawable.main_menu_map, R.drawable.t_icon_map,R.drawable.home_circle_relation };
	}
	@Override
	public void onItemSelected() {
		try {			
			Intent intent = new Intent(navigationActivity, ArcGISFrame.class);
			intent.putExtra("fromMapScan", true);
			// REORDER_TO_FRONT brings an existing ArcGISFrame to the top instead of stacking a
			// second copy; any launch error is only printed.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			navigationActivity.startActivity(intent);
			AppManager.finishActivity(navigationActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
