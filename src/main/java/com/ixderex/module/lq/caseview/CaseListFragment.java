/*
 * Base for the case history lists, each reading the current user's locally stored reports from the
 * ReportInBack table. A subclass supplies the extra SQL condition through getSQLWhere and the tap
 * action through onListItemClick. onCreateView builds the pull-to-refresh list and an adapter over
 * the shared items list. onViewCreated wires the listeners and starts a refresh, which queries on
 * a background task and replaces items on success. A RESULT_NEED_REFRESH result starts the same
 * refresh.
 */
package com.ixderex.module.lq.caseview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.lq.common.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class CaseListFragment extends BackHandledFragment {
    
	/**
	 * The adapter holds this same list, so refreshes clear and refill it in place instead of
	 * assigning a new list.
	 */
	private List<FeedbackInfo> items = new ArrayList<FeedbackInfo>();
    public CaseListAdapter adapter;
    private PullToRefreshListView listView;
    private ProgressDialog loadingDialog;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");

        View view = inflater.inflate(R.layout.lq_all_case_list, container, false);

        //隐藏底部栏
        view.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);

        listView = (PullToRefreshListView)view.findViewById(R.id.maintenanceFormList);
        // Only pull-down is enabled, which is why the pull-up handler in onViewCreated is left
        // empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView refreshableList = listView.getRefreshableView();
        registerForContextMenu(refreshableList);
        adapter = new CaseListAdapter((BaseActivity)getActivity(), items);
        refreshableList.setAdapter(adapter);
        return view;
    }
    
    /**
     * Stamps the last-updated label, then runs the query off the main thread and fills the list in
     * onSuccess.
     */
    public void refreshAll()
    {
    	//更新刷新标签
    	String labelLastupdate = DateUtils.formatDateTime(getActivity(),
    			System.currentTimeMillis(),
    			DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    	listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + labelLastupdate);
    	
		new MyBaseTask<String, Integer, ResultData<FeedbackInfo>>(getActivity())
		{
			@Override
			protected ResultData<FeedbackInfo> doInBackground(String... params) 
			{
				ResultData<FeedbackInfo> data = new ResultData<FeedbackInfo>();
				try
				{
					//只查询当前用户的案件
					String sql = "userId=" + MyApplication.getInstance().getUserID();
					// getSQLWhere is appended directly, so it must start with " and ...". For user
					// 12 with CheckedCaseListFragment the query becomes "select * from
					// ReportInBack where userId=12 and status=3 and type='核查反馈' order by
					// createTime desc", newest first.
					sql += getSQLWhere();
					sql = "select * from ReportInBack where " + sql + " order by createTime desc";
					List<ReportInBackEntity> list = DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class, sql);
					if(list != null && list.size() > 0)
					{
						Gson gson = new Gson(); 
						for(ReportInBackEntity en : list)
						{
                            // Each row's data column is JSON for a FeedbackInfo. Key and creation
                            // time come from the row itself, and Picture falls back to the row's
                            // file paths when the JSON has none.
                            FeedbackInfo f = gson.fromJson(en.getData(), FeedbackInfo.class);
                            f.Key = en.getKey();
                            f.CreateTime = en.getCreateTime();
                            if(TextUtils.isEmpty(f.Picture))
                            {
                                f.Picture = en.getFilePaths();
                            }
                            data.DataList.add(f);
                        }
					}

                    // No matching rows still counts as success and yields an empty list. Any
                    // exception yields code -200 and its message instead.
                    data.ResultCode = 200;
					data.ResultMessage = "获取数据成功";
				} 
				catch (Exception e) 
				{
					data.ResultCode = -200;
					data.ResultMessage = e.getMessage();
				}
				return data;
			}

			@Override
			protected void onSuccess(ResultData<FeedbackInfo> result) 
			{
				try
				{
					// The task can finish after the fragment has left its activity; then nothing
					// is touched, and the refresh spinner is not stopped.
					if(getActivity() == null || getActivity().isFinishing())
                        return ;
					
					// The spinner stops before the result is checked, so it also stops on failure.
					listView.onRefreshComplete();
					if(result == null)
					{
						Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
					}
					else if(result.ResultCode <= 0)
					{
						Toast.makeText(getActivity(), result.ResultMessage, Toast.LENGTH_SHORT).show();
					}
					else
					{
						items.clear();
						items.addAll(result.DataList);
						// The bottom label then shows the loaded count, e.g. "全部加载完成:5条".
						showLabelForMore(result.DataList.size());
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.myExecute("");    	
    }
    
    protected abstract void onListItemClick(FeedbackInfo f);
    protected abstract String getSQLWhere();
	
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		     @Override
		     public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		     {
	        	 if(adapter == null)
	        		 return ;
	        	 
	        	 // The id rather than the position indexes items, because
	        	 // CaseListAdapter.getItemId returns the data position.
	        	 FeedbackInfo item = items.get((int)id);
	        	 onListItemClick(item);
		     }
		});

    	listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
    	listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
    	listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

    	listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
    	listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
    	listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");    
    	
    	listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshAll();
			}
			
			// Pull-up is not enabled by the mode set in onCreateView, so this stays empty.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
    	
    	// Entering the refreshing state fires the listener set just above, which calls refreshAll.
    	// That is why the listener must be registered first. It is also how the first load
    	// happens.
    	listView.setRefreshing(false);
    }
    
    private void showLabelForMore(int recordCount)
    {
    	listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + recordCount + "条");
    }
    
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		loadingDialog.dismiss();
		// After destroy the list is gone, so a refresh task finishing later must not reach the
		// clear/addAll step.
		items = null;               
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_NEED_REFRESH is the refresh signal from screens started from the list. The list
		// reloads through the refresh listener.
		if(resultCode == CaseReportActivity.RESULT_NEED_REFRESH)//刷新
    	{
			// The same refreshing call reloads through the listener set in onViewCreated.
			listView.setRefreshing(false);
    	}
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
