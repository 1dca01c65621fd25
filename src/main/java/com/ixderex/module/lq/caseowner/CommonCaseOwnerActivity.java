/*
 * Hosts a CaseOwnerListFragment under the "my cases" title with CASE_REPORTED as its "what"
 * argument. Activity results are passed on to each fragment so the list can reload after the
 * detail screen returns.
 */
package com.ixderex.module.lq.caseowner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;
import com.ixderex.common.widget.fragment.BackHandledFragment;

import java.util.List;

public class CommonCaseOwnerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseTextView().setText("我的案件");
		BackHandledFragment fragment = new CaseOwnerListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("what", CaseOwnerListFragment.CASE_REPORTED);
		fragment.setArguments(bundle);
		addFragment(fragment);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list fragment starts its detail screen through this activity, so results arrive here
		// first and reach the fragment only through this loop.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		for(Fragment fragment : list) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
