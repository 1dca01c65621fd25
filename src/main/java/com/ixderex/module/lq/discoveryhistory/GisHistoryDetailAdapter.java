package com.ixderex.module.lq.discoveryhistory;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.BaseActivity;
import com.ixderex.R;

import java.util.List;

/**
 * Row adapter for the property items of one GIS part report: name, value before and value after.
 * A changed value is shown in red. It holds the fragment's list by reference.
 */
public class GisHistoryDetailAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final BaseActivity activity;
    private final List<GisPropertyItem> items;

    public GisHistoryDetailAdapter(BaseActivity activity, List<GisPropertyItem> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GisPropertyItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The fragment indexes its items list with this id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lq_gis_history_detail_item, parent, false);
        }
        GisPropertyItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvPropertyName)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tvPropertyOldValue)).setText(item.oldValue);
        TextView tvNew = (TextView) convertView.findViewById(R.id.tvPropertyNewValue);
        tvNew.setText(item.newValue);
        tvNew.setTextColor(TextUtils.equals(item.oldValue, item.newValue) ? Color.BLACK : Color.RED);
        return convertView;
    }
}
