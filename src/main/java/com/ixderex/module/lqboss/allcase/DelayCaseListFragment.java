/*
 * Shows a paged, pull-to-refresh list of cases at one fixed flow node whose handling deadline has
 * either passed or falls within the next two hours, chosen once from the host activity's intent.
 * Pulling down calls refreshAll(true, ...), which resets to page 1 and fetches the total with
 * getTotalCount in the background task; pulling up calls refreshAll(false, ...), which moves to
 * the next page unless total shows every page is loaded. Both requests use the filter from
 * buildWhere, and onSuccess merges the rows into items, which the adapter displays and OnItemClick
 * indexes into.
 */
package com.ixderex.module.lqboss.allcase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.ixderex.common.util.BaseClassUtil;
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
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class DelayCaseListFragment extends BackHandledFragment {

    public AllCaseListAdapter adapter;

    /**
     * Backing list shared with the adapter; a page-1 load clears it and later pages append to it,
     * both only in onSuccess on the main thread.
     */
    private List<CaseInfo> items = new ArrayList<>();
    private PullToRefreshListView listView;

    /**
     * 1-based page number sent to the server; pages hold 10 rows, matching pageSize=10 in the
     * query URL.
     */
    private int pageIndex = 1;

    /**
     * Row count reported by the server; the initial 1000 only gates pull-up until the first page-1
     * load replaces it, and getTotalCount also falls back to 1000 on error.
     */
    private int total = 1000;

    /**
     * Mode of the latest refreshAll call, read by its background task and by onSuccess to decide
     * whether to refetch the total and whether to clear or append.
     */
    private boolean isFirst = false;

    public final static int CASE_REPORTING = 0; // 正在上报的案件

    public final static int CASE_REPORTED = 1; // 已经上报的案件

    private FilterMenuBar mFilterMenuBar;

    private Map<String, String> selectResult = null;

    private ProgressDialog loadingDialog;

    /**
     * True when the host intent's "name" extra contains a fixed phrase; it makes buildWhere pick
     * the overdue filter instead of the due-soon filter.
     */
    private boolean hasDelayed = false;

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");

        // The extra must be present: getStringExtra returns null when it is absent, and contains
        // would then throw.
        hasDelayed = getActivity().getIntent().getStringExtra("name").contains("当前超期");

        View view = inflater.inflate(R.layout.lq_all_case_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.maintenanceFormList);
        // BOTH enables the header pull, which reloads from page 1, and the footer pull, which
        // loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);

        adapter = new AllCaseListAdapter((BaseActivity)getActivity(), items);
        actualListView.setAdapter(adapter);

        return view;
    }

    /**
     * 获取滞留案件总数
     */

    private int getTotalCount(){

        try{
            String where = buildWhere();

            // Same query as a page request but with returnCountOnly=true, so the response is a
            // JSON object whose "count" field is parsed; any network, parse or missing-field
            // failure falls through to 1000.
            String url = ServerConnectConfig.getInstance().getBaseServerPath()+
                    "/Case/FlowServer/instances/query?pageIndex=1&pageSize=10&flg=0&desc=true&order=%E4%B8%8A%E6%8A%A5%E6%97%B6%E9%97%B4&keyWord=&" +
                    "where="+where+"&flowId=41010100&" +
                    NetUtil.getToken()+"&returnCountOnly=true";

            return Integer.valueOf(new ObjectMapper().readValue(NetUtil.executeHttpGet(url), Map.class).get("count").toString());

        }catch (Exception e){
            e.printStackTrace();
        }

        return 1000;
    }

    /**
     * Builds the URI-encoded filter: DATEDIFF(MI, now, deadline) is the minutes left until the
     * deadline, so < 0 selects overdue cases and between 0 and 120 selects those due within two
     * hours, while deadlines in year 9999 are excluded. Example: a deadline 30 minutes ahead gives
     * 30, which falls only in the due-soon set.
     */
    private String buildWhere(){

        // The current time is taken on each call, so the count request and the page request each
        // use their own moment.
        String nowTime = BaseClassUtil.getSystemTime();

        String sql = "";

        if(hasDelayed){
            sql = "cur_node_id=41010203 AND DATEDIFF(MI,'"+nowTime+"' ,处置时限) < 0 AND  year(处置时限) <> 9999";
        }else {
            sql = "cur_node_id=41010203 AND DATEDIFF(MI,'"+nowTime+"' ,处置时限) between 0 and 120 AND  year(处置时限) <> 9999";
        }

        return Uri.encode(sql);
    }


    public void refreshAll(boolean isFirst, boolean isShowDialog) {

        this.isFirst = isFirst;

        if (isFirst) {
            this.pageIndex = 1;
        } else {

            // Stops when the pages fetched so far already cover total: with total 25, pageIndex 3
            // gives 30 >= 25 and stops, while pageIndex 2 gives 20 < 25 and moves on to page 3.
            if(pageIndex*10 >= total){
                // The footer spinner must be ended here because no task will run to end it.
                listView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
                return;
            }

            pageIndex++;
        }

        final String time = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Only the header loading layout shows the time of the last refresh.
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + time);

        new MyBaseTask<String, Integer, ResultData<CaseInfo>>(getActivity(), isShowDialog) {
            @Override
            protected ResultData<CaseInfo> doInBackground(String... params) {
                ResultData<CaseInfo> returnResult = new ResultData<CaseInfo>();
                try {

                    // The total is refetched only on a page-1 load; later pages reuse it.
                    if(DelayCaseListFragment.this.isFirst) {
                        total = getTotalCount();
                    }

                    // A zero or negative count becomes the failure result below without any page
                    // being requested.
                    if(total <= 0){
                        throw new Exception("没有获取到数据");
                    }

                    String where = buildWhere();

                    String url = ServerConnectConfig.getInstance().getBaseServerPath()+
                            "/Case/FlowServer/instances/query?pageIndex="+pageIndex+"&pageSize=10&flg=0&desc=true&order=%E4%B8%8A%E6%8A%A5%E6%97%B6%E9%97%B4&keyWord=&" +
                            "where="+where+"&flowId=41010100&" +
                            NetUtil.getToken();

                    String result = NetUtil.executeHttpGet(url);

                    Gson gson = new Gson();

                    // The page response is parsed as a bare JSON array of cases; a null parse adds
                    // nothing but still counts as success.
                    CaseInfo[] caseInfos = gson.fromJson(result, CaseInfo[].class);

                    if (null != caseInfos) {
                        returnResult.DataList.addAll(Arrays.asList(caseInfos));
                    }

                    returnResult.ResultCode = 200;
                    returnResult.ResultMessage = "获取数据成功";

                } catch (Exception e) {
                    // Any exception, including the count check above, is reported as code -200
                    // with a fixed message instead of reaching the task.
                    returnResult.ResultCode = -200;
                    returnResult.ResultMessage = "没有获取到数据";
                }
                return returnResult;
            }

            @Override
            protected void onSuccess(ResultData<CaseInfo> returnResult) {
                try {
                    // The task can finish after the activity is gone; returning early keeps it
                    // from touching views then.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    listView.onRefreshComplete();

                    if (null == returnResult) {
                        Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (returnResult.ResultCode <= 0) {
                        Toast.makeText(getActivity(), returnResult.ResultMessage, Toast.LENGTH_SHORT).show();
                        // A failed pull-up page is asked for again on the next pull-up.
                        if (!DelayCaseListFragment.this.isFirst) {
                            pageIndex--;
                        }
                    }

                    // This runs whatever the result code is, so a failed page-1 load still empties
                    // the list.
                    if (DelayCaseListFragment.this.isFirst) {
                        items.clear();
                    }

                    items.addAll(returnResult.DataList);

                    // The footer label shows loaded rows against total, e.g. 20 loaded of 25.
                    showLabelForMore();

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.myExecute("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mFilterMenuBar = (FilterMenuBar) view.findViewById(R.id.mMenuBar);
        view.findViewById(R.id.layoutMenuBar).setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is passed on as the index into items.
                OnItemClick((int) id, "list");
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
                refreshAll(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshAll(false, false);
            }
        });

        // Starts a header refresh in code, which fires onPullDownToRefresh and so makes the first
        // page-1 load.
        listView.setRefreshing(false);
    }

    private void showLabelForMore(){
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("当前已加载"+items.size()+"条，总共"+total+"条");
    }


    /**
     * adapterPosition is used directly as an index into items; the chosen case and a fixed "from"
     * tag go to the detail screen.
     */
    public void OnItemClick(int adapterPosition, String fromWhere) {
        if(adapter == null){
            return;
        }
        CaseInfo caseInfo = items.get(adapterPosition);

        Intent intent = new Intent(getActivity(), CaseOwnerDetailActivity.class);
        intent.putExtra("caseInfo", caseInfo);
        intent.putExtra("from", "bossView");
        // Started through the host activity with request code 0; onActivityResult below reloads
        // only on RESULT_OK.
        getActivity().startActivityForResult(intent, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The dialog created in onCreateView is dismissed here whether or not it was ever shown.
        loadingDialog.dismiss();

        items = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result reloads from page 1 through the same header-refresh path used at
            // startup.
            listView.setRefreshing(false);
        }
    }
}
