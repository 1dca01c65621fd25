/*
 * Shows the current user's locally stored report records in a pull-to-refresh list, and each
 * subclass supplies the extra SQL filter and the action for a tapped record. A load runs through
 * refreshAll on a pull-down, on the initial setRefreshing call in onViewCreated, or on a
 * RESULT_NEED_REFRESH activity result. refreshAll queries ReportInBack on a background task, turns
 * each row's JSON into an IllegalCaseInfo and replaces the contents of the items list that the
 * adapter reads. onCreateView must run before onViewCreated, because onViewCreated uses the list
 * view that onCreateView creates.
 */
package com.ixderex.module.lq.illegalhistory;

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
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;
import com.ixderex.module.lq.illegalreport.IllegalReportActivity;

import java.util.ArrayList;
import java.util.List;

//本地保存的违章记录列表界面
public abstract class IllegalHistoryListFragment extends BackHandledFragment {

	public IllegalHistoryListAdapter adapter;
	private PullToRefreshListView listView;
	private ProgressDialog loadingDialog;
	/**
	 * The adapter gets this same list instance, and loads refill it in place instead of replacing
	 * it.
	 */
	private List<IllegalCaseInfo> items = new ArrayList<IllegalCaseInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
		View view = inflater.inflate(R.layout.lq_all_case_list, container, false);
		
		view.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
		this.listView = (PullToRefreshListView) view.findViewById(R.id.maintenanceFormList);
		// A refresh starts only when the user pulls from the top.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		final ListView refreshableView = this.listView.getRefreshableView();
		registerForContextMenu(refreshableView);

		this.adapter = new IllegalHistoryListAdapter((BaseActivity) getActivity(), items);
		refreshableView.setAdapter(adapter);

		return view;
	}

	public void refreshAll() {
		
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
		listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + label);
		new MyBaseTask<String, Integer, ResultData<IllegalCaseInfo>>(getActivity()) {

			@Override
			protected ResultData<IllegalCaseInfo> doInBackground(String... params) {
				
				ResultData<IllegalCaseInfo> result = new ResultData<IllegalCaseInfo>();
				try{
					String userWhere = "userId=" + MyApplication.getInstance().getUserID();
					// getSQLWhere is appended directly after the userId condition, so it must
					// start with " and "; for example, user 5 with " and status=3 and type='违章取证'"
					// gives "... where userId=5 and status=3 and type='违章取证' order by createTime
					// desc", which lists the newest records first.
					String sql = "select * from ReportInBack where " + userWhere + getSQLWhere() + " order by createTime desc";
					
					List<ReportInBackEntity> dbData = DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class, sql);
					if(dbData!=null && dbData.size()>0){
						Gson gson = new Gson();
						
						for(ReportInBackEntity rbe : dbData){
							// The record body is stored as JSON in the data column, and key and
							// createTime are then taken from the row itself, overwriting any
							// values parsed from the JSON.
							IllegalCaseInfo item = gson.fromJson(rbe.getData(), IllegalCaseInfo.class);
							item.key = rbe.getKey();
							item.createTime = rbe.getCreateTime();
							result.DataList.add(item);
						}
					}
					// A null or empty query result still counts as success and produces an empty
					// list, which clears the screen.
					result.ResultCode = 200;
					result.ResultMessage = "获取数据成功";
				}catch(Exception e){
					// Any exception, including a JSON parse failure on a single row, fails the
					// whole load with a negative code and the exception's message.
					result.ResultCode = -200;
					result.ResultMessage = e.getMessage();
				}
				
				return result;
			}

			@Override
			protected void onSuccess(ResultData<IllegalCaseInfo> result) {
				try{
					// The task can finish after the host activity is gone or finishing, and in
					// that case nothing is touched.
					if (getActivity() == null || getActivity().isFinishing())
						return;
	
					// The refresh indicator is stopped before the result checks, so it also stops
					// when the load fails.
					listView.onRefreshComplete();
					
					if(result==null){
						Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// A failed load leaves the previous items on screen and only shows the
					// message.
					if(result.ResultCode<=0){
						Toast.makeText(getActivity(), result.ResultMessage, Toast.LENGTH_SHORT).show();
						return;
					}
	
					items.clear();
					items.addAll(result.DataList);
	
					showLabelForMore(result.DataList.size());
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.myExecute("");
		
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter == null)
					return;

				// The adapter's id equals the adapter position, and unlike the click position it
				// is not offset by any header views in the list.
				final int index = (int) id;
				final IllegalCaseInfo caseInfo = items.get(index);
				
				onListItemClick(caseInfo);
			}
		});
		

		// DOWN-LoadingLayout
		this.listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		this.listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		this.listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		// UP-LoadingLayout
		this.listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		this.listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		this.listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshAll();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		// Starts the first load without scrolling: entering the refreshing state calls the refresh
		// listener, which runs refreshAll.
		listView.setRefreshing(false);
	}

	private void showLabelForMore(int count){
		// The footer label shows the loaded count; for example, 12 rows give "全部加载完成:12条".
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + count + "条");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		this.items = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_NEED_REFRESH reloads the list in the same way as a pull-down.
		if (resultCode == IllegalReportActivity.RESULT_NEED_REFRESH)
			listView.setRefreshing(false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	//继承此类的具体类要实现，返回查询数据库的具体where条件
	protected abstract String getSQLWhere();
	//当某条信息选择后，继承此类的具体类要有的,具体要去的操作
	protected abstract void onListItemClick(IllegalCaseInfo caseInfo);
}
