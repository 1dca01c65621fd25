/*
 * Lists the current user's locally stored records with status 3 and type '违章处置', and opens a
 * tapped record in the case detail screen marked as history, started for a result with request
 * code 0.
 */
package com.ixderex.module.lq.illegalhistory;

import android.content.Intent;

import com.ixderex.module.lq.illegaldoingcase.IllegalDoingCaseDetailActivity;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;

public class ProcessedIllegalListFragment extends IllegalHistoryListFragment {

	@Override
	protected void onListItemClick(IllegalCaseInfo item) {
		Intent intent = new Intent(getActivity(),IllegalDoingCaseDetailActivity.class);
		intent.putExtra("caseInfo",item);
		intent.putExtra("isHistory", true);
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	protected String getSQLWhere() {
		return " and status=3 and type='违章处置'";
	}

}
