/*
 * Navigation menu entry that opens a three-field sign-in form. signIn builds a GDFormBean with one
 * group of controls in code and starts the sign-in dialog for a result, so any FragmentActivity
 * can trigger it, not only the navigation screen.
 */
package com.ixderex.module.lq.signin;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.List;

public class SignInNavigationMenu extends BaseNavigationMenu {
    public SignInNavigationMenu(NavigationActivity fragmentActivity, NavigationItem navigationItem) {
        super(fragmentActivity, navigationItem);
    }

    @Override
    public void onItemSelected() {
        signIn(navigationActivity);
    }

    public static void signIn(FragmentActivity fa) {
        GDFormBean gdFormBean = new GDFormBean();
        GDGroup gdGroup = new GDGroup();
        List<GDControl> controlList = new ArrayList<>();
        controlList.add(new GDControl("当前位置", "当前地址"));
        controlList.add(new GDControl("备注信息", "短文本"));
        controlList.add(new GDControl("现场图片", "图片"));
        // The form bean holds arrays, not lists, so the list is copied into a GDControl array of
        // exactly its size.
        gdGroup.Controls = controlList.toArray(new GDControl[controlList.size()]);
        gdFormBean.Groups = new GDGroup[]{gdGroup};
        // The target is the SignInActivity in the module.signin package, not the one in this
        // package.
        Intent intent = new Intent(fa, com.ixderex.module.signin.SignInActivity.class);
        intent.putExtra("Title", "电子打卡");
        intent.putExtra("GDFormBean", gdFormBean);
        // Request code 0; the result comes back to fa's onActivityResult.
        fa.startActivityForResult(intent, 0);
    }
}
