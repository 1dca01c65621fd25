/*
 * Lists the current user's stored records with status 1 and the TYPE_JYZFSB type, and opens a
 * tapped record in the report activity as CACHE_ONLY, which adds the delete button before the
 * report button.
 */
package com.ixderex.module.lq.simplelawhistory;

import android.content.Intent;

import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.lq.simplelaw.SimpleLawFeedbackInfo;
import com.ixderex.module.lq.simplelaw.SimpleLawReportActivity;

public class UnreportedSimpleLawListFragment extends SimpleLawHistoryListFragment {

	@Override
	protected String getSQLWhere() {
		return " and status=1 and type='"+ReportInBackEntity.TYPE_JYZFSB+"'";
	}

	@Override
	protected void onListItemClick(SimpleLawFeedbackInfo item) {
		Intent intent = new Intent(getActivity(), SimpleLawReportActivity.class);
		intent.putExtra("caseItem", item);
		intent.putExtra("what", SimpleLawReportActivity.CACHE_ONLY);
		// Started from the host activity with request code 0, so the result goes to that
		// activity's onActivityResult.
		getActivity().startActivityForResult(intent, 0);
	}

}
