/*
 * Hosts the general enforcement list: onCreate sets the title bar text and adds
 * NormalLawListFragment, and activity results are passed on to each attached fragment.
 */
package com.ixderex.module.lq.normallaw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;

import java.util.List;

/**
 * 一般执法列表
 * 
 *
 */
public class NormalLawListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseTextView().setText("一般执法");
		addFragment(new NormalLawListFragment());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// getFragments can hold null slots for removed fragments, so those are skipped; any
			// exception is only printed.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				if (fragment == null) {
					continue;
				}
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
