/*
 * Lists stored reports with status 3 and type 核查反馈, and opens CaseOwnerDetailActivity in history
 * mode for a tapped one.
 */
package com.ixderex.module.lq.caseview;

import android.content.Intent;

import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lq.common.FeedbackInfo;

public class CheckedCaseListFragment extends CaseListFragment {
	@Override
	protected String getSQLWhere() 
	{
		return " and status=3 and type='核查反馈'";
	}
	
	@Override
	protected void onListItemClick(FeedbackInfo item) 
	{
        CaseInfo caseInfo = new CaseInfo();
        caseInfo.form = item.Form;
        
        Intent intent = new Intent(getActivity(), CaseOwnerDetailActivity.class);
        intent.putExtra("caseInfo", caseInfo);
        intent.putExtra("isHistory", true);
        // Started through the activity, so the result goes to the hosting activity, which forwards
        // it to this fragment.
        getActivity().startActivityForResult(intent, 0);
	}
}
