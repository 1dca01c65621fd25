/*
 * Adapter that shows a list of plan strings, one row each with the text and a delete button. It
 * works over the list it was given. Deletes go through the SimpleLawReportActivity's
 * planListFragment, which receives the plan text, not its position.
 */
package com.ixderex.module.lq.simplelaw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.BaseActivity;
import com.ixderex.R;

import java.util.List;

public class PlanListAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected final BaseActivity activity;
    /**
     * The list is held as given, not copied, so the row count follows any change to it once
     * notifyDataSetChanged is called.
     */
    private final List<String> plans;

    public PlanListAdapter(BaseActivity activity, List<String> plans) {
        this.activity = activity;
        this.plans = plans;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public String getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lq_law_plans, parent, false);
        }
        try {
            // Captured as final so the delete listener below sends this row's text.
            final String plan = getItem(position);
            for (int i = 0; i < plans.size(); i++) {
                TextView tvPlan = (TextView) convertView.findViewById(R.id.tvPlan);
                tvPlan.setText(plan);
            }
            // When "what" == VIEW_ONLY the list is read-only and delete is hidden.
            int what = activity.getIntent().getIntExtra("what", 0);
            if (what == SimpleLawReportActivity.VIEW_ONLY) {
                convertView.findViewById(R.id.btnDel).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.btnDel).setVisibility(View.VISIBLE);
            }
            // The listener is reset on every bind, because a recycled row must delete its current
            // plan, not the one it first showed.
            convertView.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((SimpleLawReportActivity) activity).planListFragment.onListItemDelete(plan);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
