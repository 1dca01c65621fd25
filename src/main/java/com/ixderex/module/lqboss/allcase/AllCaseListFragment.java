/*
 * Pages through workflow case instances from the server, ten per request, into a pull-to-refresh
 * list. A first-page load (pull-down, filter change or returning RESULT_OK) resets pageIndex to 1,
 * fetches the total with a count-only query and replaces items. A pull-up asks for the next page
 * and appends it, until pageIndex*10 reaches the total. The query's where clause depends on the
 * "name" extra: supervised cases, a caller-given clause for combined queries, or the filter-bar
 * choices. Tapping a row opens the case detail screen for a result.
 */
package com.ixderex.module.lqboss.allcase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.filtermenubar.FilterMenuBar;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.ResultData;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class AllCaseListFragment extends BackHandledFragment {
	public AllCaseListAdapter adapter;
	private List<CaseInfo> items = new ArrayList<CaseInfo>();
	private PullToRefreshListView listView;
	/**
	 * Upper bound for paging until a count arrives; getTotalCount also falls back to 1000 on
	 * failure.
	 */
	private int total = 1000;
	/**
	 * One-based page last requested; each page holds 10 rows.
	 */
	private int pageIndex = 1;
	private ProgressDialog loadingDialog;//装载处理中
	public static final int CASE_REPORTING = 0;//待上报案件
	public static final int CASE_REPORTED = 1;//已上报案件
	private boolean isFirst=false;
	
	/**
	 * Set when the name contains 督办案件. It selects the supervised-only clause, hides the filter bar
	 * and opens details as history.
	 */
	private boolean isMonitor=false;
	/**
	 * 是否为综合查询页面
	 */
	private boolean isQueryParam=false;
	private FilterMenuBar mFilterMenuBar;
	/**
	 * Null until a filter is picked; keys are the filter menu titles that buildWhere reads.
	 */
	private Map<String, String> selectResult=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
		isMonitor=getActivity().getIntent().getStringExtra("name").contains("督办案件");
		isQueryParam=getActivity().getIntent().getStringExtra("name").contains("综合查询");
		View view= inflater.inflate(R.layout.lq_all_case_list, container, false);
		listView=(PullToRefreshListView) view.findViewById(R.id.maintenanceFormList);
		// BOTH enables pull-down (reload) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView realListView=listView.getRefreshableView();
		registerForContextMenu(realListView);
		// The adapter keeps this exact list, so items must be changed in place, not replaced,
		// while the list is shown.
		adapter=new AllCaseListAdapter((BaseActivity) getActivity(), items);
		realListView.setAdapter(adapter);
		return view;
	}

	/**
	 * Blocking HTTP call, made only from the background task. It uses the same where clause with
	 * returnCountOnly and reads "count" from the JSON, so {"count":37} gives 37. Any failure
	 * leaves 1000.
	 */
	private int getTotalCount() {
		int count = 1000;
		try {
			String url = ServerConnectConfig.getInstance().getBaseServerPath() +
					"/Case/FlowServer/instances/query?pageIndex=1&returnCountOnly=true&pageSize=10&flg=0&desc=true&order=trigger_stamp&keyWord=" +
					"&where=" +
					buildWhere()+
					"&flowId=41010100&all=true&" +
					NetUtil.getToken();
			String response = NetUtil.executeHttpGet(url);
			ObjectMapper mapper = new ObjectMapper();
			Map jsonMap = mapper.readValue(response, Map.class);
			count = Integer.valueOf(jsonMap.get("count").toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	/**
	 * 构造工作流的查询语句
	 */
	private String buildWhere() {
		// "1=1 " means no condition and becomes an empty where parameter at the end.
		String where="1=1 ";
		if(isMonitor)
		{
			where="是否已督办=1";
		}
		else if(isQueryParam)
		{
			where=getActivity().getIntent().getStringExtra("where");
		} 
		else{
			if(selectResult!=null)
			{
				// Only the level condition resets the clause; the others append. Picking only
				// source 市民热线 gives "1=1 and 案件来源='市民热线' ".
				if(!TextUtils.isEmpty(selectResult.get("案件级别")))
				{
					where="1=1 and 案件级别='"+selectResult.get("案件级别")+"' ";
				}
				if(!TextUtils.isEmpty(selectResult.get("案件来源")))
				{
					where+="and 案件来源='"+selectResult.get("案件来源")+"' ";
				}
				if(!TextUtils.isEmpty(selectResult.get("事件类案件")))
				{
					where+="and 事件大类='"+selectResult.get("事件类案件")+"' ";
				}
				if(!TextUtils.isEmpty(selectResult.get("部件类案件")))
				{
					where+="and 部件大类='"+selectResult.get("部件类案件")+"' ";
				}
				
			}
		} 
		// Returns an empty string when nothing was added; otherwise returns the clause URL-encoded
		// for the query string.
		return where.equals("1=1 ")?"":Uri.encode(where);
	}

	public void refreshAll(final boolean isFirst, boolean showLoading) {
		this.isFirst=isFirst;
		if (isFirst) {
			this.pageIndex = 1;
		} else {
			// With total 25, pages 1 to 3 load, then 3*10=30 ≥ 25 stops further pull-ups with a
			// toast.
			if ((this.pageIndex * 10) >= this.total) {
				this.listView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
				return;
			}
			this.pageIndex++;
		}
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Only the pull-down header shows the update time.
		this.listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + label);
		// The task keeps this call's page and kind, whatever a later call sets meanwhile.
		final int page = this.pageIndex;
		// 发起请求
		new MyBaseTask<String, Integer, ResultData<CaseInfo>>(getActivity(), showLoading) {
			@Override
			protected ResultData<CaseInfo> doInBackground(String... params) {
				ResultData result = new ResultData();
				try {
					// The count is fetched again only on first-page loads; pull-ups reuse the
					// stored total.
					if (isFirst) {
						total = getTotalCount();
					}
					// A total of zero or less skips the page request and yields a failure result.
					if (total <= 0) {
						throw new Exception("没有获取到数据");
					}
					String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/Case/FlowServer/instances/query?pageIndex=" + page +
							"&pageSize=10&flg=0&desc=true&order=trigger_stamp&keyWord=" +
							"&where="+
							buildWhere()+
							"&flowId=41010100&all=true&"+ 
							NetUtil.getToken();
					String response = NetUtil.executeHttpGet(url);
					Gson gson = new Gson();
					// The response is a JSON array of cases; a null parse leaves the list empty
					// but still reports success.
					CaseInfo[] cases = gson.fromJson(response, CaseInfo[].class);
					if (cases != null) {
						result.DataList.addAll(Arrays.asList(cases));
					}
					// Positive codes mean success; onSuccess treats any code ≤ 0 as failure.
					result.ResultCode = 200;
					result.ResultMessage = "获取数据成功";
				}
				catch (Exception e) {
					result.ResultCode = -200;
					result.ResultMessage = "没有获取到数据";
				}
				return result;
			}

			@Override
			protected void onSuccess(ResultData<CaseInfo> result) {
				try {
					// Skips all UI work if the fragment has lost its activity or the activity is
					// closing.
					if ((getActivity() == null) || getActivity().isFinishing()) {
						return;
					}
					listView.onRefreshComplete();
					if (result == null) {
						Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Execution goes on after a failure, so a failed first-page load still clears
					// items and shows an empty list.
					if (result.ResultCode <= 0) {
						Toast.makeText(getActivity(), result.ResultMessage, Toast.LENGTH_SHORT).show();
						// A failed pull-up page is asked for again on the next pull-up.
						if (!isFirst) pageIndex--;
					}
					if(isFirst)
					{
						items.clear();
					}
					items.addAll(result.DataList);
					showLabelForMore();
					adapter.notifyDataSetChanged();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.myExecute(new String[] { "" });
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mFilterMenuBar=(FilterMenuBar)view.findViewById(R.id.mMenuBar);
		// The filter bar is shown only for the plain list, not for supervised or combined-query
		// screens.
		if(!isMonitor&&!isQueryParam)
		{
			view.findViewById(R.id.layoutMenuBar).setVisibility(View.VISIBLE);
		String level1="部件类案件";
		Map<String, String> subItems = new HashMap<String, String>();
		subItems.put("事件类案件", level1);
		String[] levels = new String[] { "一般案件", "紧急案件", "特急案件" };
		String[] sources = new String[] { "监督上报", "市民热线", "全民城管", "媒体曝光", "领导交办", "网络投诉", "视频侦测" };
		// Adds the source 传感器告警 when isQingZhouApp returns true.
		if(MyApplication.isQingZhouApp(view.getContext()))
			sources=new String[] { "监督上报", "市民热线", "全民城管", "媒体曝光", "领导交办", "网络投诉", "视频侦测","传感器告警" };
		String[]  eventClasses = new String[] { "市容环境", "宣传广告", "施工管理", "突发事件", "街面秩序" };
		String[]  partClasses = new String[] { "公用设施", "道路交通", "市容环境", "园林绿化", "房屋土地", "其他设施" };
		// Menu titles match the selectResult keys that buildWhere reads; the defaults are empty,
		// meaning no filter.
		mFilterMenuBar.setMenuItems(
				new String[] {  "案件级别",  "案件来源", "事件类案件","部件类案件" },
				new String[][] { levels,sources, eventClasses,partClasses }, new String[] {"","","",""}, subItems);
		 
		mFilterMenuBar.setOnMenuItemSelectedListener(
				new FilterMenuBar.OnMenuItemSelectedListener() {
 
			@Override
			public void onItemSelected(Map<String, String> result) {
				
				// Each selection replaces the whole filter and reloads from page 1 with the
				// loading dialog.
				selectResult=result;
				refreshAll(true,true);
			}
		});
		}
		else
		{
			view.findViewById(R.id.layoutMenuBar).setVisibility(View.GONE);
		}
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the adapter's item id, which is the index into items.
				OnItemClick((int)id, "list");
			}
		});
		
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 刷新时
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚上拉时，显示的提示
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 加载时
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");// 上拉达到一定距离时，显示的提示
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshAll(true,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshAll(false,false);
			}
		});
		// Enters the refreshing state, which the listener above turns into the first load,
		// refreshAll(true,false).
		listView.setRefreshing(false);
	}
	

    private void showLabelForMore() {
    	listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("当前已加载" + items.size() + "条，总共" + total + "条");
    }
 

    /**
     * The position must be a valid index into items.
     */
    public void OnItemClick(int position, String from) {
    	if(adapter==null) return;
        CaseInfo item = items.get(position);
 
        Intent intent = new Intent(getActivity(), CaseOwnerDetailActivity.class); 
        intent.putExtra("caseInfo", item);
        // Supervised cases open as history; others are marked as opened from the boss view.
        if(isMonitor)
        	intent.putExtra("isHistory", true);
        else intent.putExtra("from", "bossView");
        // Started through the activity, so the result reaches this fragment via the activity's
        // forwarding onActivityResult.
        getActivity().startActivityForResult(intent,0);
    }
    
    @Override
    public void onDestroy() { 
        super.onDestroy();
        loadingDialog.dismiss();
        items=null;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A successful return from the detail screen reloads the list from page 1.
			listView.setRefreshing(false);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press to the host activity.
		return false;
	}
}
