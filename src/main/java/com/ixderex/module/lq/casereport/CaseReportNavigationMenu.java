/*
 * Menu entry that lets the user pick a report type and then opens the screen for that type. The
 * choices come from one comma-separated string resource and are shown in a list dialog. The picked
 * item's text decides the target: one value goes to the environment report screen, and any other
 * value goes to the general case report screen, which receives that text as its type.
 */
package com.ixderex.module.lq.casereport;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.module.lq.environmentreport.EnvironmentReportActivity;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class CaseReportNavigationMenu extends BaseNavigationMenu {
    public CaseReportNavigationMenu(NavigationActivity navigationActivity, NavigationItem navigationItem) {
        super(navigationActivity, navigationItem);
    }

    @Override
    public void onItemSelected() {
        // Splits the resource on plain commas, so each comma-separated piece, spaces included,
        // becomes one list entry and later the caseType value.
        String[] items=navigationActivity.getResources().getString(R.string.report_items).split(",");
        ListDialogFragment listDialogFragment = new ListDialogFragment("请选择上报类型", items);
        listDialogFragment.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
            @Override
            public void onListItemClick(int position, String item) {
                // Matching ignores case; this value opens its own activity and passes no caseType
                // extra.
                if (item.equalsIgnoreCase("环卫案件")) {
                    navigationActivity.startActivity(new Intent(navigationActivity, EnvironmentReportActivity.class));
                }else{
                    Intent intent = new Intent(navigationActivity, CaseReportActivity.class);
                    // Passes the chosen label unchanged, so CaseReportActivity receives exactly
                    // the text shown in the list.
                    intent.putExtra("caseType", item);
                    navigationActivity.startActivity(intent);
                }
            }
        });
        listDialogFragment.show(navigationActivity.getSupportFragmentManager(), "");
    }

    @Override
    public int[] getIcons() {
        return new int[]{R.drawable.main_menu_map, R.drawable.t_icon_casereport, R.drawable.home_circle_relation};
    }
}
