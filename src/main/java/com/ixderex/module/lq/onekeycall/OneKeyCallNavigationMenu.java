/*
 * Navigation menu entry that places a phone call. Selecting it, or calling the static call from
 * any FragmentActivity, reads the call_center string resource and starts a call intent to that
 * number.
 */
package com.ixderex.module.lq.onekeycall;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.ixderex.R;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

public class OneKeyCallNavigationMenu extends BaseNavigationMenu {
    public OneKeyCallNavigationMenu(NavigationActivity fragmentActivity, NavigationItem navigationItem) {
        super(fragmentActivity, navigationItem);
    }

    @Override
    public void onItemSelected() {
        call(navigationActivity);
    }

    public static void call(FragmentActivity fa) {
        String callcenter = fa.getString(R.string.call_center);
        // ACTION_CALL dials straight away instead of opening the dialer, so the app needs the
        // CALL_PHONE permission. The number goes into the tel: URI unchanged.
        fa.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callcenter)));
    }

    @Override
    public int[] getIcons() {
        return new int[]{
                R.drawable.main_menu_map,
                R.drawable.t_icon_call,
                R.drawable.home_circle_relation
        };
    }
}
