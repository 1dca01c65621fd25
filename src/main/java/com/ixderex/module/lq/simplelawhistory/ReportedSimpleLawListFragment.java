/*
 * Lists the current user's stored report records with status 3 and the TYPE_JYZFSB type. A tapped
 * record opens in the report activity as VIEW_ONLY, which gives only the print button, and no
 * result is requested back.
 */
package com.ixderex.module.lq.simplelawhistory;

import android.content.Intent;

import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.lq.simplelaw.SimpleLawFeedbackInfo;
import com.ixderex.module.lq.simplelaw.SimpleLawReportActivity;

public class ReportedSimpleLawListFragment extends SimpleLawHistoryListFragment {

	@Override
	protected String getSQLWhere() {
		return " and status=3 and type='"+ReportInBackEntity.TYPE_JYZFSB+"'";
	}

	@Override
	protected void onListItemClick(SimpleLawFeedbackInfo item) {
		Intent intent = new Intent(getActivity(), SimpleLawReportActivity.class);
		intent.putExtra("caseItem", item);
		intent.putExtra("what", SimpleLawReportActivity.VIEW_ONLY);
		getActivity().startActivity(intent);
	}

}
