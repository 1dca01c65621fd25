package com.ixderex.module.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixderex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contact list: the index letter above the first contact of each letter, then the
 * name and number. Each row's tag is its ViewHolder, which also carries the row's UserInfo.
 */
public class ContactsSortAdapter extends BaseAdapter implements SectionIndexer {

	public static class ViewHolder {
		public TextView tvLetter;
		public TextView tvName;
		public TextView tvNumber;
		public UserInfo userInfo;
	}

	private final Context context;
	private List<SortModel> list;

	public ContactsSortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<SortModel>() : list;
	}

	/**
	 * Shows the given contacts instead of the current ones.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list == null ? new ArrayList<SortModel>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.sortLetters);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(model.name);
		holder.tvNumber.setText(model.number);
		holder.userInfo = model.userInfo;
		return convertView;
	}

	/**
	 * The first character of the row's index letter.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).sortLetters;
		return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
	}

	/**
	 * The first row whose index letter starts with the given character, or -1 when there is
	 * none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
