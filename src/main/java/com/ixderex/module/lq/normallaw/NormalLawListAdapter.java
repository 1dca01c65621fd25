/*
 * Binds a list of NormalLawInfo records to rows of the normal_lawer_item layout, one row per
 * record. The list is kept by reference, so the owning fragment changes it in place and then calls
 * notifyDataSetChanged to redraw.
 */
package com.ixderex.module.lq.normallaw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.BaseActivity;
import com.ixderex.R;

import java.util.List;

public class NormalLawListAdapter extends BaseAdapter {

    private final List<NormalLawInfo> caseItems;
    protected final BaseActivity activity;
    protected final LayoutInflater inflater;

    public NormalLawListAdapter(BaseActivity activity, List<NormalLawInfo> caseItems) {
        this.activity = activity;
        this.caseItems = caseItems;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return caseItems.size();
    }

    @Override
    public NormalLawInfo getItem(int position) {
        return caseItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, and the fragment's click handler uses it as an index into
        // the same list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every text field below is set again on each call;
        // otherwise the row would keep the previous record's values.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.normal_lawer_item, parent, false);
        try {
            NormalLawInfo item = getItem(position);
            TextView tvKcdd = (TextView) convertView.findViewById(R.id.tvKcdd);
            TextView tvKcsj = (TextView) convertView.findViewById(R.id.tvKcsj);
            TextView tvDsr = (TextView) convertView.findViewById(R.id.tvDsr);
            TextView tvLxdh = (TextView) convertView.findViewById(R.id.tvLxdh);
            TextView tvDwhzz = (TextView) convertView.findViewById(R.id.tvDwhzz);
            TextView tvKcr = (TextView) convertView.findViewById(R.id.tvKcr);
            TextView tvJlr = (TextView) convertView.findViewById(R.id.tvJlr);
            
            tvKcdd.setText(item.kcdd);
            tvKcsj.setText(item.kcsj);
            tvDsr.setText(item.dsr);
            tvLxdh.setText(item.lxdh);
            tvDwhzz.setText(item.dwhzz);
            tvKcr.setText(item.kcr);
            tvJlr.setText(item.jlr);
            
          
        } catch (Exception e) {
            // If a lookup or cast fails, the error is printed and the row is still returned.
            e.printStackTrace();
        }
        return convertView;
    }
}
