package com.ixderex.module.lq.caseview;

import android.content.Intent;

import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.lq.common.FeedbackInfo;

// 上报反馈
public class ReportedCaseListFragment extends CaseListFragment {

    @Override
    protected void onListItemClick(FeedbackInfo data) {
        Intent intent = new Intent(getActivity(), CaseReportActivity.class);
        intent.putExtra("caseItem", data);
        // VIEW_ONLY tells the report screen this is an already reported case; no result is awaited.
        intent.putExtra("what", CaseReportActivity.VIEW_ONLY);
        getActivity().startActivity(intent);
    }

    @Override
    protected String getSQLWhere() {
        // The leading " and" means this is appended to an existing condition.
        return " and status=3 and type='案件上报'";
    }
}
