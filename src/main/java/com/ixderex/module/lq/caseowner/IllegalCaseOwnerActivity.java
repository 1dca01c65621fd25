/*
 * Hosts IllegalDoingCaseListFragment under the illegal-construction case title. It passes
 * CaseOwnerListFragment.CASE_REPORTED as "what" and sends activity results on to each fragment in
 * the same way as CommonCaseOwnerActivity.
 */
package com.ixderex.module.lq.caseowner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.module.lq.illegaldoingcase.IllegalDoingCaseListFragment;

import java.util.List;

public class IllegalCaseOwnerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseTextView().setText("违建案件");
		BackHandledFragment fragment = new IllegalDoingCaseListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("what", CaseOwnerListFragment.CASE_REPORTED);
		fragment.setArguments(bundle);
		addFragment(fragment);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so fragments that start screens through this activity still
		// receive them.
		List<Fragment> list = getSupportFragmentManager().getFragments();
		for(Fragment fragment : list) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
