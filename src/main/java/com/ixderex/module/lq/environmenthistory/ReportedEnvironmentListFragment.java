/*
 * Lists cached reports with status 3 and the TYPE_HWKHSB type, and opens a tapped one in
 * EnvironmentReportActivity for viewing.
 */
package com.ixderex.module.lq.environmenthistory;

import android.content.Intent;

import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.lq.environmentreport.EnvironmentCaseInfo;
import com.ixderex.module.lq.environmentreport.EnvironmentReportActivity;

public class ReportedEnvironmentListFragment extends EnvironmentHistoryListFragment {
    @Override
    protected String getSQLWhere() {
        // The leading " and " joins this condition onto the userId filter built in refreshAll.
        return " and status=3 and type='" + ReportInBackEntity.TYPE_HWKHSB + "'";
    }

    @Override
    protected void onListItemClick(final EnvironmentCaseInfo item) {
        Intent intent = new Intent(getActivity(), EnvironmentReportActivity.class);
        intent.putExtra("caseItem", item);
        // VIEW_ONLY tells EnvironmentReportActivity which list opened it. No result is expected, so
        // a plain start is used.
        intent.putExtra("what", EnvironmentReportActivity.VIEW_ONLY);
        getActivity().startActivity(intent);
    }
}
