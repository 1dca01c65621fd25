/*
 * Base pull-to-refresh list of locally stored report records; subclasses supply an extra SQL
 * condition through getSQLWhere and the tap action through onListItemClick. refreshAll queries the
 * ReportInBack table in a background task, parses each row's JSON into SimpleLawFeedbackInfo and,
 * on success, replaces the contents of the one list shared with the adapter. Loads begin by
 * putting the view into its refreshing state, which calls refreshAll through the pull-down
 * listener, both on view creation and when a RESULT_NEED_REFRESH result arrives.
 */
package com.ixderex.module.lq.simplelawhistory;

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
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.ResultData;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.lq.simplelaw.SimpleLawFeedbackInfo;
import com.ixderex.module.lq.simplelaw.SimpleLawReportFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 简易执法历史列表
 */
public abstract class SimpleLawHistoryListFragment extends BackHandledFragment {

	private PullToRefreshListView listView;
	public SimpleLawHistoryListAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so reloads change it in place with clear and
	 * addAll rather than replacing it.
	 */
	private List<SimpleLawFeedbackInfo> items = new ArrayList<SimpleLawFeedbackInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
		View view = inflater.inflate(R.layout.lq_all_case_list, container, false);
		View layoutBottomBar = view.findViewById(R.id.layoutBottomBar);
		layoutBottomBar.setVisibility(View.GONE);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.maintenanceFormList);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView list = listView.getRefreshableView();
		registerForContextMenu(list);
		adapter = new SimpleLawHistoryListAdapter((BaseActivity) getActivity(), items);
		list.setAdapter(adapter);
		return view;
	}

	private ProgressDialog loadingDialog;

	public void refreshAll() {
		// The pull-down header shows the time this load started.
		String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME
	                                | DateUtils.FORMAT_SHOW_DATE
	                                | DateUtils.FORMAT_ABBREV_ALL);
	
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel( "最后更新时间："+ label);

		MyBaseTask<String, Integer, ResultData<SimpleLawFeedbackInfo>> task = new MyBaseTask<String, Integer, ResultData<SimpleLawFeedbackInfo>>(getActivity()) {
			@Override
			protected ResultData<SimpleLawFeedbackInfo> doInBackground(String... params) {
				ResultData<SimpleLawFeedbackInfo> result = new ResultData<SimpleLawFeedbackInfo>();
				try {
					// The user-id test comes first and the subclass clause is appended as is; a
					// user id of 7 with the reported clause gives "userId=7 and status=3 and
					// type='...'", ordered newest first.
					String sqlwhere = "userId="+ MyApplication.getInstance().getUserID();
					sqlwhere += getSQLWhere();
					String sql = "select * from ReportInBack where " + sqlwhere + " order by createTime desc";
					List<ReportInBackEntity> datas = DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class, sql);
					if (datas != null && datas.size() > 0) {
						Gson gson = new Gson();
						for (ReportInBackEntity sub : datas) {
							String json= sub.getData();
							// Each row's data column holds the record as JSON; key and createTime
							// come from the row's columns and overwrite whatever the JSON carried.
							SimpleLawFeedbackInfo info = gson.fromJson(json,SimpleLawFeedbackInfo.class);
							info.key = sub.getKey();
							info.createTime=sub.getCreateTime();
							result.DataList.add(info);
						}
					}
					result.ResultCode = 200;
					result.ResultMessage = "获取数据成功";
				} catch (Exception e) {
					// Any failure, including a single row whose JSON does not parse, discards the
					// whole result with code -200, and the shown list stays as it was.
					result.ResultCode = -200;
					result.ResultMessage = e.getMessage();
				}
				return result;
			}

			@Override
			protected void onSuccess(ResultData<SimpleLawFeedbackInfo> result) {
				try {
					// The task may finish after the activity has gone or is finishing; then
					// nothing is touched.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					// The spinner stops before the result is checked, so it also stops on failure.
					listView.onRefreshComplete();// 加载完成
					if (result == null) {
						Toast.makeText(getActivity(), "查询数据失败",Toast.LENGTH_SHORT).show();
						return;
					}
					// Any positive code counts as success (200 is set on success); zero or
					// negative codes show the message as a toast.
					if (result.ResultCode > 0) {
						items.clear();
						items.addAll(result.DataList);
						//加载完信息刷新状态
						showLabelForMore(result.DataList.size());
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), result.ResultMessage,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.myExecute("");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter == null) {
					return;
				}
				// id comes from the adapter's getItemId, which is the adapter position, so it
				// indexes items directly without the header offset that the pull-to-refresh list
				// adds to position.
				SimpleLawFeedbackInfo item = items.get((int) id);
				onListItemClick(item);
			}
		});
		// 设置下拉刷新事件监听器
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		// 加载更多
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshAll();
			}
			
			// Left empty; the mode set in onCreateView only allows pulling from the start.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		// With false the view enters refreshing without scrolling and calls onPullDownToRefresh,
		// so this line starts the first load.
		listView.setRefreshing(false);
	}

	private void showLabelForMore(int dataCount) {
		// Shows the record count of the last load: 12 records give "全部加载完成:12条".
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + dataCount+"条");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// loadingDialog is created in onCreateView.
		loadingDialog.dismiss();
		items = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_NEED_REFRESH starts a reload through the same refreshing path.
		if (resultCode == SimpleLawReportFragment.RESULT_NEED_REFRESH) {
			listView.setRefreshing(false);
		}
	}

	/**
	 * Appended right after the user-id test, so the clause must begin with its own " and ".
	 */
	protected abstract String getSQLWhere();
	protected abstract void onListItemClick(SimpleLawFeedbackInfo item) ;

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
