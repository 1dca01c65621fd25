package com.ixderex.module.lq.environmenthistory;

import android.content.Intent;

import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.lq.environmentreport.EnvironmentCaseInfo;
import com.ixderex.module.lq.environmentreport.EnvironmentReportActivity;

public class UnreportedEnvironmentListFragment extends EnvironmentHistoryListFragment {
    @Override
    protected String getSQLWhere() {
        // Records with status 1 of type TYPE_HWKHSB.
        return " and status=1 and type='" + ReportInBackEntity.TYPE_HWKHSB + "'";
    }

    @Override
    protected void onListItemClick(final EnvironmentCaseInfo item) {
        Intent intent = new Intent(getActivity(), EnvironmentReportActivity.class);
        intent.putExtra("caseItem", item);
        // CACHE_ONLY tells EnvironmentReportActivity which list opened it. Unlike the reported
        // list, this one is started for a result.
        intent.putExtra("what", EnvironmentReportActivity.CACHE_ONLY);
        getActivity().startActivityForResult(intent, 0);
    }
}
