/*
 * Navigation entry that opens the history screen matching the product. It opens
 * GisHistoryListActivity when the product title is "部件在线更新子系统" and CaseHistoryActivity for any
 * other title.
 */
package com.ixderex.module.lq.caseview;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.config.Product;
import com.ixderex.module.lq.discoveryhistory.GisHistoryListActivity;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class CaseViewNavigationMenu extends BaseNavigationMenu {  
	
    public CaseViewNavigationMenu(NavigationActivity navigationActivity, NavigationItem navigationItem) {
        super(navigationActivity, navigationItem);
    }

	@Override
	public void onItemSelected() 
	{
		String title = Product.getInstance().Title;
		// Unlike the substring checks in CaseHistoryActivity, this needs the whole title to match,
		// ignoring case only.
		if(title.equalsIgnoreCase("部件在线更新子系统"))
		{
			Intent intent = new Intent(navigationActivity, GisHistoryListActivity.class);
	        navigationActivity.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(navigationActivity, CaseHistoryActivity.class);
	        navigationActivity.startActivity(intent);
		}
	}
    
    @Override
    public int[] getIcons() {
        return new int[]{R.drawable.main_menu_map,
        		R.drawable.t_icon_history,	//图标
                R.drawable.home_circle_relation
        };
    }
}
