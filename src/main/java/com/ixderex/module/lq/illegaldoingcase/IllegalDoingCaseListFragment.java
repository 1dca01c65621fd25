/*
 * Lists pending case tasks in a pull-to-refresh list whose adapter reads the same items list this
 * fragment fills. A pull from the top, the setRefreshing call at the end of onViewCreated, and an
 * OK result from a child screen all lead to refreshAll. refreshAll downloads the task list on a
 * background task and replaces the contents of items before notifying the adapter. Tapping a row
 * passes that item to the detail activity. onCreateView must run first, because it creates
 * listView and the adapter that every other method uses.
 */
package com.ixderex.module.lq.illegaldoingcase;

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
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IllegalDoingCaseListFragment extends BackHandledFragment {
    public IllegalDoingCaseListAdapter adapter;
    private ProgressDialog loadingDialog;

    private PullToRefreshListView listView;
    /**
     * The adapter holds this exact list object, so refreshes change its contents in place instead
     * of assigning a new list.
     */
    private List<IllegalCaseInfo> items = new ArrayList<IllegalCaseInfo>();
    public final static int CASE_REPORTING = 0;
    public final static int CASE_REPORTED = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here and dismissed in onDestroy, so the dialog lives as long as the fragment.
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
        View layout = inflater.inflate(R.layout.lq_all_case_list, container, false);
        layout.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
        listView = (PullToRefreshListView) layout.findViewById(R.id.maintenanceFormList);
        // Only the top pull is enabled, so the pull-up callback registered in onViewCreated is
        // never reached.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);
        // The adapter gets the same list reference as items, which is how later clear/addAll calls
        // become visible after notifyDataSetChanged.
        adapter = new IllegalDoingCaseListAdapter((BaseActivity) getActivity(), items);
        actualListView.setAdapter(adapter);
        return layout;
    }

    public void refreshAll() {
        // The timestamp is taken when the refresh starts, not when the data arrives, so it shows
        // on the top loading layout even if the request fails.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + label);
        new MyBaseTask<String, Integer, ResultData<IllegalCaseInfo>>(getActivity()) {
            @Override
            protected ResultData<IllegalCaseInfo> doInBackground(String... param) {
                // ResultCode carries the outcome to onSuccess: 200 on success and -200 on any
                // exception, with the exception message as the text.
                ResultData<IllegalCaseInfo> rtn = new ResultData();
                try {
                    // Requests page 1 with a page size of 300, so anything past 300 entries is not
                    // fetched by this call.
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/Case/FlowServer/instances/tasks/Todo/query?flg=0&pageIndex=1&pageSize=300&order=%u4E0A%u62A5%u65F6%u95F4&desc=true&time=&returnCountOnly=false&keyWord=&flowId=41050000&" + NetUtil.getToken();
                    String json = NetUtil.executeHttpGet(url);
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which is treated as an empty list with
                    // a success code.
                    IllegalCaseInfo[] items = gson.fromJson(json, IllegalCaseInfo[].class);
                    if (items != null) {
                        rtn.DataList.addAll(Arrays.asList(items));
                    }
                    rtn.ResultCode = 200;
                    rtn.ResultMessage = "获取数据成功";
                } catch (Exception e) {
                    rtn.ResultCode = -200;
                    rtn.ResultMessage = e.getMessage();
                }
                return rtn;
            }

            @Override
            protected void onSuccess(ResultData<IllegalCaseInfo> rtn) {
                try {
                    // The task can finish after the fragment has left its activity, so no UI is
                    // touched then.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Stops the refresh indicator before the result is examined, so it stops on
                    // success and on error.
                    listView.onRefreshComplete();
                    if (rtn == null) {
                        Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any non-positive code counts as a failure and shows the stored message
                        // without changing the list.
                        if (rtn.ResultCode <= 0) {
                            Toast.makeText(getActivity(), rtn.ResultMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // Clearing and refilling keeps the adapter's reference valid; for
                            // example, 5 old rows and 3 new ones leave exactly 3 rows.
                            items.clear();
                            items.addAll(rtn.DataList);
                            // Writes the count to the bottom loading layout's label, which the
                            // top-only mode does not show during a pull.
                            showLabelForMore(rtn.DataList.size());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.myExecute("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItemId returns the item's index, so id indexes items directly.
                OnItemClick((int) id, "list");
            }
        });

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // Pulling down runs refreshAll; the pull-up handler is empty and unreachable in
        // PULL_FROM_START mode.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshAll();
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }

        });

        // 手动刷新
        listView.setRefreshing(false);
    }

    private void showLabelForMore(int count) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + count + "条");
    }

    /**
     * id must be a valid index into items; the adapter check skips clicks that arrive before
     * onCreateView has built the list.
     */
    public void OnItemClick(int id, String from) {
        if (adapter == null)
            return;

        IllegalCaseInfo item = items.get(id);
        Intent intent = new Intent(getActivity(), IllegalDoingCaseDetailActivity.class);
        // The whole case object goes to the detail screen as an extra, so it must stay parcelable.
        intent.putExtra("caseInfo", item);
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
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result reloads the list, through the same refresh listener that a pull
            // uses.
            listView.setRefreshing(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
