package com.ixderex.module.lq.caseview;

import android.content.Intent;

import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.lq.common.FeedbackInfo;

// 待上报
public class UnreportedCaseListFragment extends CaseListFragment {

    @Override
    protected void onListItemClick(FeedbackInfo data) {
        Intent intent = new Intent(getActivity(), CaseReportActivity.class);
        intent.putExtra("caseItem", data);
        // CACHE_ONLY marks a case not yet reported; unlike the reported list, a result is awaited.
        intent.putExtra("what", CaseReportActivity.CACHE_ONLY);
        getActivity().startActivityForResult(intent, 0);
    }

    @Override
    protected String getSQLWhere() {
        return " and status=1 and type='案件上报'";
    }
}
