/*
 * Builds the personalised-settings screen. After the base activity setup, it hides the soft
 * keyboard, sets the title bar text and places a new CustomSettingFragment in the baseFragment
 * container. Any exception during creation is printed and swallowed, so a failure leaves a partly
 * built screen instead of a crash.
 */
package com.ixderex.module.systemsetting.customsetting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.ixderex.BaseActivity;
import com.ixderex.R;

/**
 * 个性化设置Activity
 */
public class CustomSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 隐藏软键盘
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// 设置标题栏
			getBaseTextView().setText("个性化设置");

			// 设置界面
			CustomSettingFragment customSettingFragment = new CustomSettingFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.baseFragment, customSettingFragment);
			fragmentTransaction.show(customSettingFragment);
			// Committing while allowing state loss lets the fragment add go through even after the
			// activity's state has been saved, but that change may be lost if the activity is
			// later restored.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
