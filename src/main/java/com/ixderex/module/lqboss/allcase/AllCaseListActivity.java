/*
 * Hosts one case-list fragment, titled by the "name" extra: names containing 当前超期 or 临近到期 get
 * DelayCaseListFragment, others get AllCaseListFragment with "what" set to CASE_REPORTED. Results
 * from started activities are forwarded to the hosted fragments.
 */
package com.ixderex.module.lqboss.allcase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixderex.BaseActivity;
import com.ixderex.common.widget.fragment.BackHandledFragment;

import java.util.List;

public class AllCaseListActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		getBaseTextView().setText(name);
		BackHandledFragment fragment;
		if(name.contains("当前超期")||name.contains("临近到期")){
			fragment=new DelayCaseListFragment();
		}else{
			fragment=new AllCaseListFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("what", AllCaseListFragment.CASE_REPORTED);
			fragment.setArguments(bundle);
		}
		addFragment(fragment);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Results of startActivityForResult calls made through this activity arrive here, so each
		// fragment is handed them to decide on a reload.
		List<Fragment> fragments=getSupportFragmentManager().getFragments();
		for(Fragment item:fragments){
			item.onActivityResult(requestCode, resultCode, data);
		}
	}

}
