/*
 * Shows the case handling process by passing the launching intent's extras unchanged to
 * CaseHandleProcedureFragment as its arguments.
 */
package com.ixderex.module.lq.caseprocedure;

import android.os.Bundle;

import com.ixderex.BaseActivity;

public class CaseHandleProcedureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBaseTextView().setText("办理过程");
		CaseHandleProcedureFragment fragment = new CaseHandleProcedureFragment();
		// The extras must carry the "id" key that the fragment puts into its request URL.
		fragment.setArguments(getIntent().getExtras());
		addFragment(fragment);
	}
}
