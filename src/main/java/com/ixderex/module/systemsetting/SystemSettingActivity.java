/*
 * Hosts the system settings screen. onCreate hides the soft keyboard, sets the title, and adds a
 * SystemSettingFragment to the R.id.baseFragment container.
 */
package com.ixderex.module.systemsetting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixderex.BaseActivity;
import com.ixderex.R;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception, even from super.onCreate, is only logged, and the screen keeps whatever
        // setup finished before it.
        try {
            super.onCreate(savedInstanceState);
            // 控制输入法的显示
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getBaseTextView().setText("系统设置");
            SystemSettingFragment systemSettingFragment = SystemSettingFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction
                    .add(R.id.baseFragment, systemSettingFragment);
            fragmentTransaction.show(systemSettingFragment);
            // Avoids the IllegalStateException that commit() throws after state is saved, at the
            // cost that this transaction may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
