/*
 * Lists cases with status 3 and type '核实反馈'. A tap wraps the item's form in a new CaseInfo and
 * opens CaseOwnerDetailActivity with isHistory set, started for a result through the host activity
 * rather than the fragment.
 */
package com.ixderex.module.lq.caseview;

import android.content.Intent;

import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lq.common.FeedbackInfo;

// 核实反馈
public class SureCaseListFragment extends CaseListFragment {
    @Override
    protected void onListItemClick(FeedbackInfo data) {
        CaseInfo info = new CaseInfo();
        info.form = data.Form;

        Intent intent = new Intent(getActivity(), CaseOwnerDetailActivity.class);
        intent.putExtra("caseInfo", info);
        intent.putExtra("isHistory", true);
        getActivity().startActivityForResult(intent, 0);
    }

    @Override
    protected String getSQLWhere() {
        return " and status=3 and type='核实反馈'";
    }
}
