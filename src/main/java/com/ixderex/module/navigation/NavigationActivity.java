/*
 * Builds the menu grid from the registered labels, creating one menu object per label by
 * reflection and dropping labels whose class cannot be built. The grid position indexes the menus
 * list, so a tap calls onItemSelected on the matching menu. While the screen is in the foreground,
 * refreshTips redraws the grid every 10 seconds, and each redraw re-reads the to-do counts from
 * the config table for the badges. onResume starts this cycle and onPause stops it.
 */
package com.ixderex.module.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.config.Product;
import com.ixderex.constant.NavigationMenuRegistry;
import com.ixderex.module.systemsetting.SystemSettingActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The menu grid: one tile per label registered in NavigationMenuRegistry. The to-do counts that
 * MyGuardService keeps in the config table are shown on the 我的任务 and 案件上报 tiles.
 */
public class NavigationActivity extends BaseActivity {
    /** MyGuardService refreshes the counts every 10 seconds. */
    private static final long TIP_REFRESH_MILLIS = 10000;

    /**
     * Kept in registry label order without gaps, so a grid position is also the index of its menu
     * here.
     */
    private final List<BaseNavigationMenu> menus = new ArrayList<>();
    private final Handler handler = new Handler();
    private NavigationAdapter adapter;

    /**
     * Redrawing makes getView call getTipCount again; the runnable then reschedules itself, so it
     * repeats until removed.
     */
    private final Runnable refreshTips = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            handler.postDelayed(this, TIP_REFRESH_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = Product.getInstance().Title;
        // Falls back to the app name when Login has not set a title.
        getBaseTextView().setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        ImageView settings = getBaseRightImageView();
        settings.setImageResource(R.drawable.navigation_setting);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NavigationActivity.this, SystemSettingActivity.class));
            }
        });

        // Inflated with a null root, so the layout attributes on the XML root are not applied; the
        // view is then added to the base container.
        View content = getLayoutInflater().inflate(R.layout.activity_navigation, null);
        ((ViewGroup) findViewById(R.id.baseFragment)).addView(content);

        // A label whose menu cannot be created is left out, so the grid can have fewer tiles than
        // registered labels.
        for (String label : NavigationMenuRegistry.getInstance().getLabels()) {
            BaseNavigationMenu menu = createMenu(label);
            if (menu != null) {
                menus.add(menu);
            }
        }
        adapter = new NavigationAdapter();
        GridView gridView = (GridView) content.findViewById(R.id.gvNavigation);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter is built from the same menus list.
                menus.get(position).onItemSelected();
            }
        });
    }

    private BaseNavigationMenu createMenu(String label) {
        try {
            // The menu class needs a public (NavigationActivity, NavigationItem) constructor,
            // since getConstructor finds public constructors only.
            Class<? extends BaseNavigationMenu> menuClass = NavigationMenuRegistry.getInstance().getMenuClass(label);
            Constructor<? extends BaseNavigationMenu> constructor =
                    menuClass.getConstructor(NavigationActivity.class, NavigationItem.class);
            return constructor.newInstance(this, new NavigationItem(label));
        } catch (Exception e) {
            // Any failure, such as a missing constructor or one that throws, is logged and the
            // tile is skipped.
            Log.e(getClass().getSimpleName(), "菜单[" + label + "]创建失败", e);
            return null;
        }
    }

    /**
     * The count shown on a tile, 0 for tiles without one.
     */
    static long getTipCount(String label) {
        if ("我的任务".equals(label)) {
            // Both keys default to 0 when the service has not stored a count yet.
            return MyApplication.getInstance().getConfigValue("tip_MyCaseNum", 0L);
        }
        if ("案件上报".equals(label)) {
            return MyApplication.getInstance().getConfigValue("tip_ReportCaseNum", 0L);
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single refresh chain; running at once updates the badges as soon
        // as the screen returns.
        handler.removeCallbacks(refreshTips);
        refreshTips.run();
    }

    @Override
    protected void onPause() {
        // Stops the cycle so no refresh runs while the screen is not shown.
        handler.removeCallbacks(refreshTips);
        super.onPause();
    }

    private class NavigationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public BaseNavigationMenu getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(NavigationActivity.this)
                        .inflate(R.layout.navigation_item, parent, false);
            }
            BaseNavigationMenu menu = menus.get(position);
            String label = menu.getNavigationItem().getTitle();
            int[] icons = menu.getIcons();
            // getIcons must return at least three ids, used as background, icon and circle.
            convertView.findViewById(R.id.layoutNavigationTile).setBackgroundResource(icons[0]);
            ((ImageView) convertView.findViewById(R.id.ivNavigationIcon)).setImageResource(icons[1]);
            ((ImageView) convertView.findViewById(R.id.ivNavigationCircle)).setImageResource(icons[2]);
            ((TextView) convertView.findViewById(R.id.tvNavigationLabel)).setText(label);
            TextView tip = (TextView) convertView.findViewById(R.id.tvNavigationTip);
            long count = getTipCount(label);
            tip.setText(String.valueOf(count));
            // A count of 0 hides the badge; e.g. 3 shows "3".
            tip.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
