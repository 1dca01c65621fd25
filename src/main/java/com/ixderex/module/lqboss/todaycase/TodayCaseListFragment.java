/*
 * Lists the cases already loaded by the hosting TodayCaseOnMapActivity, using an
 * AllCaseListAdapter built over that activity's own caseList, so pages the activity appends appear
 * once it notifies the adapter. Pull-to-refresh is turned off, and tapping a row opens
 * CaseOwnerDetailActivity for that case.
 */
package com.ixderex.module.lqboss.todaycase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lqboss.allcase.AllCaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * 今日案件列表
 */
public class TodayCaseListFragment extends BackHandledFragment {
	
	private PullToRefreshListView listView;
	public AllCaseListAdapter adapter;
	public static final int CASE_REPORTED = 1;
	
	private List<CaseInfo> items = new ArrayList<CaseInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lq_all_case_list, container,false);
		listView = (PullToRefreshListView) view.findViewById(R.id.maintenanceFormList);
		// Pull gestures are disabled; the activity's load-more button does the paging.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		ListView refList = listView.getRefreshableView();
		registerForContextMenu(refList);
		
		// Requires the host to be TodayCaseOnMapActivity; the cast fails for any other activity.
		items = ((TodayCaseOnMapActivity) getActivity()).caseList;
		
		adapter = new AllCaseListAdapter((BaseActivity) getActivity(), items);
		refList.setAdapter(adapter);
		
		return view;
	}
	 

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.layoutMenuBar).setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is used as the index into items, so it matches the
				// tapped row only while the adapter's ids are list indexes.
				OnItemClick((int) id, "list");
			}
		});
	}

	public void OnItemClick(int position, String showType) {
		if (adapter == null) {
			return;
		}

		CaseInfo info = items.get(position);
		Intent intent = new Intent(getActivity(),CaseOwnerDetailActivity.class);
		intent.putExtra("caseInfo", info);
		intent.putExtra("from", "bossView");
		// Started from the activity, so the activity, not this fragment, receives the result.
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			listView.setRefreshing(false);
		}
	}


	@Override
	public boolean onBackPressed() {
		// Returns false for every back press; the activity hides this fragment itself.
		return false;
	}
}
