/*
 * Adapter that shows a list of LawGoodsInfo, one row per item with name, quantity, description,
 * model/spec and a delete button. It reads the list it was given directly, so changes to that list
 * appear after notifyDataSetChanged. Deletes go back through the SimpleLawReportActivity's
 * lawGoodsListFragment.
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

public class LawGoodsListAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected final BaseActivity activity;
    /**
     * This is the same list instance the caller passed in; it is never copied here.
     */
    private final List<LawGoodsInfo> goods;

    public LawGoodsListAdapter(BaseActivity activity, List<LawGoodsInfo> goods) {
        this.activity = activity;
        this.goods = goods;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public LawGoodsInfo getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position. The fragment's click handler casts it back to int and
        // uses it as the index into its items list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lq_law_goods, parent, false);
        }
        try {
            final LawGoodsInfo info = getItem(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvName.setText(info.wpmc);
            TextView tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            tvNum.setText(info.sl);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            tvDesc.setText(info.wpms);
            TextView tvXHGG = (TextView) convertView.findViewById(R.id.tvXHGG);
            // Model and spec share one view as xh/gg; a null part shows as null.
            tvXHGG.setText(info.xh + "/" + info.gg);
            // When the activity was opened with "what" == VIEW_ONLY, the list is read-only and
            // delete is hidden.
            int what = activity.getIntent().getIntExtra("what", 0);
            if (what == SimpleLawReportActivity.VIEW_ONLY) {
                convertView.findViewById(R.id.btnDel).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.btnDel).setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind because rows are recycled. Setting it only once
            // would leave a reused row deleting the item it first showed.
            convertView.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((SimpleLawReportActivity) activity).lawGoodsListFragment.onListItemDelete(info);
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
