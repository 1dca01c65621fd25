/*
 * When selected, shows a list dialog of drawing types and opens FindGISActivity with the chosen
 * one. The types come from the draw_items string resource, split on commas. The picked text is
 * passed unchanged as the "drawType" extra, so it must equal a label FindGISActivity compares
 * against, such as "点类型", or taps on its map do nothing.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;

import com.ixderex.R;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class FindGISNavigationMenu extends BaseNavigationMenu {
    public FindGISNavigationMenu(NavigationActivity activity, NavigationItem item) {
        super(activity, item);
    }

    @Override
    public void onItemSelected() {
        String str = navigationActivity.getResources().getString(R.string.draw_items);
        // A resource like "点类型,线类型,区类型" yields three list rows in that order.
        String[] drawItems = str.split(",");

        final ListDialogFragment dialogFragment =
                new ListDialogFragment("请选择上报类型", drawItems);

        dialogFragment.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
            @Override
            public void onListItemClick(int position, String item) {
                Intent intent=new Intent(navigationActivity,FindGISActivity.class);
                // The visible row text itself, not its position, selects the drawing mode.
                intent.putExtra("drawType",item);
                navigationActivity.startActivity(intent);
            }
        });

        dialogFragment.show(navigationActivity.getSupportFragmentManager(), "");
    }

    @Override
    public int[] getIcons() {
        return new int[]{R.drawable.main_menu_map, R.drawable.t_icon_casereport, R.drawable.home_circle_relation};
    }
}
