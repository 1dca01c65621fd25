/*
 * Lists the current user's stored records with status 3 and the ReportInBackEntity.TYPE_WZJZSB
 * type, and opens a tapped record in the report screen in VIEW_ONLY mode.
 */
package com.ixderex.module.lq.illegalhistory;

import android.content.Intent;

import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;
import com.ixderex.module.lq.illegalreport.IllegalReportActivity;

public class ReportedIllegalListFragment extends IllegalHistoryListFragment {

	@Override
	protected String getSQLWhere() {
		// The type constant is placed inside single quotes, and the leading " and " joins this
		// filter to the base userId condition.
		return " and status=3 and type='" + ReportInBackEntity.TYPE_WZJZSB +  "'";
	}

	@Override
	protected void onListItemClick(IllegalCaseInfo item) {
		Intent intent = new Intent(getActivity(),IllegalReportActivity.class);
		intent.putExtra("caseItem",item);
		intent.putExtra("what",IllegalReportActivity.VIEW_ONLY);
		// This list opens the report screen with VIEW_ONLY through startActivity, so no result
		// comes back.
		getActivity().startActivity(intent);
	}

}
