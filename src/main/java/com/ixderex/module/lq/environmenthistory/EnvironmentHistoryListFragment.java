/*
 * Shows a pull-to-refresh list of locally cached reports for the current user, loaded from the
 * ReportInBack table and decoded from JSON into EnvironmentCaseInfo records. Subclasses choose
 * which rows appear by appending a condition through getSQLWhere, and decide what a tap does
 * through onListItemClick. onCreateView builds the list and adapter, and onViewCreated wires the
 * listeners and starts the first load. Each pull-down or qualifying activity result reruns
 * refreshAll. The items list is shared with the adapter, so it is refilled in place after each
 * load.
 */
package com.ixderex.module.lq.environmenthistory;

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
import com.ixderex.module.lq.environmentreport.EnvironmentCaseInfo;
import com.ixderex.module.lq.environmentreport.EnvironmentReportActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class EnvironmentHistoryListFragment extends BackHandledFragment{
    private PullToRefreshListView listView;
    /**
     * This is the same object the adapter reads; replacing it instead of clearing and refilling it
     * would leave the adapter showing the old list.
     */
    private List<EnvironmentCaseInfo> items = new ArrayList<>();
    public EnvironmentHistoryListAdapter adapter;
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");

        View view = inflater.inflate(R.layout.lq_all_case_list, container, false);

        view.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);

        // 初始化列表
        listView = (PullToRefreshListView) view.findViewById(R.id.maintenanceFormList);
        // Only pull-down gestures refresh; pull-up loading is not enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView actualListView = listView.getRefreshableView();

        registerForContextMenu(actualListView);

        adapter = new EnvironmentHistoryListAdapter((BaseActivity)getActivity(), items);
        actualListView.setAdapter(adapter);

        return view;
    }

    public void refreshAll() {
        // 刷新最新的时间
        String labelString = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The header label is stamped with the current time before the query starts, not when it
        // finishes.
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间："
                + labelString);

        new MyBaseTask<String, Integer, ResultData<EnvironmentCaseInfo>>(getActivity()) {
            @Override
            protected ResultData<EnvironmentCaseInfo> doInBackground(String... params) {
                ResultData<EnvironmentCaseInfo> data = new ResultData<>();
                try {
                    // The WHERE clause starts with the user filter and relies on getSQLWhere
                    // returning text that begins with " and ". The createTime ordering puts the
                    // newest rows first.
                    String userWhere = "userId=" + MyApplication.getInstance().getUserID();
                    String strWhere = userWhere + getSQLWhere();
                    String sql = "select * from ReportInBack where " + strWhere + " order by createTime desc";

                    List<ReportInBackEntity> reportlist = DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class, sql);
                    if (reportlist != null && reportlist.size() > 0) {
                        Gson gson = new Gson();
                        for (ReportInBackEntity editEntity : reportlist) {
                            // Each row's data column holds the case as JSON; key and createTime
                            // are then set from the row's own columns, overriding any parsed
                            // values.
                            EnvironmentCaseInfo caseItem = gson.fromJson(editEntity.getData(), EnvironmentCaseInfo.class);
                            caseItem.key = editEntity.getKey();
                            caseItem.createTime = editEntity.getCreateTime();
                            data.DataList.add(caseItem);
                        }
                    }
                    data.ResultCode = 200;
                    data.ResultMessage = "获取数据成功";
                }catch(Exception e){
                    // A negative code marks failure, so onSuccess shows the exception message
                    // instead of updating the list.
                    data.ResultCode = -200;
                    data.ResultMessage = e.getMessage();
                }
                return data;
            }

            @Override
            protected void onSuccess(ResultData<EnvironmentCaseInfo> data) {
                try {
                    // The task can finish after the host activity is gone or closing, in which
                    // case the result is dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // The refresh indicator is stopped before any result check, so it also ends on
                    // a null or failed result.
                    listView.onRefreshComplete();
                    if (data == null){
                        Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Codes of zero or below count as failure, which covers the -200 set when the
                    // query throws.
                    if (data.ResultCode <= 0) {
                        Toast.makeText(getActivity(), data.ResultMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    items.clear();
                    items.addAll(data.DataList);

                    showLabelForMore(data.DataList.size());
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.myExecute("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 初始化点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }

                // id comes from the adapter's getItemId, which is the index into the shared items
                // list.
                final EnvironmentCaseInfo item = items.get((int) id);
                onListItemClick(item);
            }
        });

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新");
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

        // Puts the header into the refreshing state without scrolling, which fires the refresh
        // listener and so runs the first refreshAll.
        listView.setRefreshing(false);
    }

    private void showLabelForMore(int size) {
        // The footer label records how many records the last load returned: 12 gives "全部加载完成:12条".
        listView.getLoadingLayoutProxy(false, true)
                .setLastUpdatedLabel("全部加载完成:" + size + "条");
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
        // RESULT_NEED_REFRESH from an opened screen triggers a reload.
        if (resultCode == EnvironmentReportActivity.RESULT_NEED_REFRESH) {
            listView.setRefreshing(false);
        }
    }

    /**
     * Must return an extra condition starting with " and ", since it is appended directly after
     * the userId filter.
     */
    protected abstract String getSQLWhere();

    protected abstract void onListItemClick(final EnvironmentCaseInfo item);

    @Override
    public boolean onBackPressed() {
        // Always false: the list adds no back-press behaviour of its own.
        return false;
    }
}
