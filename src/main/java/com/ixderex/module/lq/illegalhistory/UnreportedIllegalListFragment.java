package com.ixderex.module.lq.illegalhistory;

import android.content.Intent;

import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;
import com.ixderex.module.lq.illegalreport.IllegalReportActivity;

public class UnreportedIllegalListFragment extends IllegalHistoryListFragment {

	@Override
	protected String getSQLWhere() {
		// The same TYPE_WZJZSB rows as the reported list, but with status 1. The clause must begin
		// with " and ".
		return " and status=1 and type='" + ReportInBackEntity.TYPE_WZJZSB +  "'";
	}

	@Override
	protected void onListItemClick(IllegalCaseInfo item) {
		Intent intent = new Intent(getActivity(),IllegalReportActivity.class);
		intent.putExtra("caseItem",item);
		intent.putExtra("what",IllegalReportActivity.CACHE_ONLY);
		// Here the report screen opens with CACHE_ONLY and is started for a result, unlike the
		// reported list.
		getActivity().startActivityForResult(intent, 0);
	}

}
