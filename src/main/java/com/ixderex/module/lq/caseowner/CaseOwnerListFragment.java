/*
 * Shows a pull-to-refresh list of cases fetched from the server's to-do query and opens a detail
 * screen for the tapped case. onCreateView builds the list and binds the adapter to the items
 * list. onViewCreated then sets the labels and listeners and calls setRefreshing, and the
 * pull-down callback runs refreshAll. refreshAll fetches on a background task, then refills items
 * in place and notifies the adapter. When the detail screen returns RESULT_OK, the list loads
 * again.
 */
package com.ixderex.module.lq.caseowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.ResultData;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.lq.common.CaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaseOwnerListFragment extends BackHandledFragment {

	/**
	 * Values for the "what" argument that the hosting activities put into this fragment's bundle.
	 */
	public static final int CASE_REPORTING = 0;
	public static final int CASE_REPORTED = 1;

	private PullToRefreshListView listView;

	/**
	 * Backing list shared with the adapter: refreshAll clears and refills this same object instead
	 * of assigning a new list, so the adapter keeps seeing the current rows; onDestroy sets it to
	 * null.
	 */
	private List<CaseInfo> items = new ArrayList<CaseInfo>();
	public CaseOwnerListAdapter adapter;

	private ProgressDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		loadingDialog = MyProgressDialog.getLoadingProgressDialog(
				getActivity(), "正在处理,请稍候...");

		View view = inflater.inflate(R.layout.lq_all_case_list, container,
				false);

		// The shared list layout has a bottom bar that this screen does not use.
		view.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);

		listView = ((PullToRefreshListView) view
				.findViewById(R.id.maintenanceFormList));
		// Only pulling down from the top is enabled, so the pull-up callback below is left empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		ListView actualListView = listView.getRefreshableView();
		// The wrapper is not itself a ListView, so the context menu is registered on the inner
		// list it wraps.
		registerForContextMenu(actualListView);

		// The host activity is cast to BaseActivity, so hosting this fragment in any other
		// activity type throws ClassCastException here.
		adapter = new CaseOwnerListAdapter((BaseActivity) this.getActivity(),
				items);

		actualListView.setAdapter(adapter);

		return view;
	}

	public void refreshAll() {
		// Timestamp of this refresh, shown in the pull-down header as the last update time.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				"最后更新时间：" + label);
		// 下拉刷新
		MyBaseTask task = new MyBaseTask<String, Integer, ResultData<CaseInfo>>(
				getActivity()) {
			@Override
			protected ResultData<CaseInfo> doInBackground(String... arg0) {
				ResultData<CaseInfo> result = new ResultData<CaseInfo>();
				try {
					// Asks for the first page of up to 300 tasks of one fixed flow, with the
					// session token appended as the final query parameter; the query string is
					// sent exactly as written.
					String res = NetUtil
							.executeHttpGet(ServerConnectConfig.getInstance()
									.getBaseServerPath()
									+ "/Case/FlowServer/instances/tasks/Todo/query?flg=0&pageIndex=1&pageSize=300&order=%u4E0A%u62A5%u65F6%u95F4&desc=true&time=&returnCountOnly=false&keyWord=&flowId=41010100&" + NetUtil.getToken());
					Gson gson = new Gson();
					// The body must be a JSON array of cases; a null parse result leaves DataList
					// empty but still counts as success.
					CaseInfo[] list = gson.fromJson(res, CaseInfo[].class);
					if (list != null) {
						result.DataList.addAll(Arrays.asList(list));
					}
					// A positive code marks success; onSuccess treats any code of zero or below as
					// failure and shows the message.
					result.ResultCode = 200;
					result.ResultMessage = "获取数据成功";
				} catch (Exception e) {
					// Any exception, including a network error or malformed JSON, becomes a
					// negative code carrying the exception message.
					result.ResultCode = -200;
					result.ResultMessage = e.getMessage();
				}
				return result;
			}

			@Override
			protected void onSuccess(ResultData<CaseInfo> result) {
				try {
					// The task can finish after the fragment has lost its activity; without this
					// check the Toast calls below would have no context.
					if(getActivity() == null || getActivity().isFinishing()){
						return;
					}
					// The spinner is stopped before the error returns below, so it stops even when
					// the load fails.
					listView.onRefreshComplete();

					if (result == null) {
						Toast.makeText(getActivity(), "查询数据失败",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (result.ResultCode <= 0) {
						Toast.makeText(getActivity(), result.ResultMessage,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Replaces the whole list; for example, 12 returned cases leave 12 rows and a
					// footer label ending in "12条".
					items.clear();
					items.addAll(result.DataList);
					showLabelForMore(result.DataList.size());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		task.myExecute(new String[] { "" });
	}

	/**
	 * 为view绑定监听
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 为listview绑定item点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's row id, not the click position, is used as the index into items.
				OnItemClick((int) id, "list");
			}
		});

		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshAll();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		// Starts the first load as soon as the view exists, through the same pull-down callback.
		listView.setRefreshing(false);
	}

	private void showLabelForMore(int size) {
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
				"全部加载完成:" + size + "条");
	}

	@Override
	public boolean onBackPressed() {
		// Returning false reports that this fragment did not handle the back press.
		return false;
	}

	/**
	 * Looks up the case by index in items and starts the detail screen through the activity. The
	 * result therefore reaches the activity's onActivityResult, which the host activities pass on
	 * to each fragment.
	 */
	public void OnItemClick(int index, String from) {
		if (adapter == null) {
			return;
		}
		CaseInfo caseInfo = items.get(index);
		Intent intent = new Intent(getActivity(), CaseOwnerDetailActivity.class);
		intent.putExtra("caseInfo", caseInfo);
		intent.putExtra("from", from);
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		items = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the detail screen reports RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			listView.setRefreshing(false);
		}
	}
}
