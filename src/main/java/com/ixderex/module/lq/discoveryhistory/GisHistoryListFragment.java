/*
 * Lists the current user's ReportInBack rows with status 1 and a type starting with 部件, newest
 * first, in a pull-to-refresh list, and opens a detail screen for a tapped row. onViewCreated
 * wires the labels and refresh listener, then starts a refresh that runs refreshAll. Its
 * background task queries and parses the rows, and its success step refills the list shared with
 * GisHistoryListAdapter. Detail screens are started through the activity, and a result code of
 * 1001 coming back reloads the list.
 */
package com.ixderex.module.lq.discoveryhistory;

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
import com.ixderex.module.gis.ElementDetailActivity;
import com.ixderex.module.lq.discovery.EditGISDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class GisHistoryListFragment extends BackHandledFragment {

    private PullToRefreshListView listView;
    private ProgressDialog loadingDialog;

    public GisHistoryListAdapter adapter;

    /**
     * Shared by reference with the adapter, so reloads clear and refill this list instead of
     * replacing it.
     */
    private List<GisPropertyInfo> items = new ArrayList<GisPropertyInfo>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(
                this.getActivity(), "正在处理,请稍候...");

        View view = inflater.inflate(R.layout.lq_all_case_list, container,
                false);

        View layoutBottomBar = view.findViewById(R.id.layoutBottomBar);
        layoutBottomBar.setVisibility(View.GONE);

        listView = (PullToRefreshListView) view
                .findViewById(R.id.maintenanceFormList);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        ListView actualListView = listView.getRefreshableView();

        registerForContextMenu(actualListView);

        adapter = new GisHistoryListAdapter((BaseActivity) getActivity(),
                items);
        actualListView.setAdapter(adapter);

        return view;

    }

    //刷新
    public void refreshAll() {
        String label = DateUtils
                .formatDateTime(this.getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                "最后更新时间：" + label);

        new MyBaseTask<String, Integer, ResultData<GisPropertyInfo>>(this
                .getActivity()) {
            @Override
            protected ResultData<GisPropertyInfo> doInBackground(
                    String... params) {
                ResultData<GisPropertyInfo> result = new ResultData<GisPropertyInfo>();
                try {
                    // Builds the filter from the user id plus getSQLWhere; for example, user id 7
                    // yields "userId=7 and status=1 and type like '部件%'". Sorting by createTime
                    // descending puts the newest report first.
                    String userWhere = "userId=" + MyApplication.getInstance().getUserID();
                    userWhere += getSQLWhere();

                    String sql = "select * from ReportInBack where " + userWhere + " order by createTime desc";

                    List<ReportInBackEntity> eventEntityList = DatabaseHelper
                            .getInstance().queryBySql(ReportInBackEntity.class,
                                    sql);
                    // A null or empty query result is not an error: the task still reports 200
                    // with an empty list.
                    if (eventEntityList != null && eventEntityList.size() > 0) {
                        Gson gson = new Gson();
                        for (ReportInBackEntity entity : eventEntityList) {
                            try {
                                // Each row's data column is parsed as JSON into a GisPropertyInfo.
                                // Then key, type and createTime are taken from the row itself,
                                // overriding any values the JSON held.
                                GisPropertyInfo eventInfo = gson.fromJson(
                                        entity.getData(), GisPropertyInfo.class);

                                eventInfo.key = entity.getKey();
                                eventInfo.type = entity.getType();
                                eventInfo.createTime = entity.getCreateTime();
                                result.DataList.add(eventInfo);
                            } catch (Exception ex) {
                                // A row that fails to parse is printed and skipped, so one bad
                                // record does not empty the whole list.
                                ex.printStackTrace();
                            }
                        }
                    }
                    result.ResultCode = 200;
                    result.ResultMessage = "获取数据成功";
                } catch (Exception ex) {
                    // An exception outside the per-row loop, such as a failed query, gives code
                    // -200 with the exception message.
                    result.ResultCode = -200;
                    result.ResultMessage = ex.getMessage();

                }
                return result;
            }

            @Override
            protected void onSuccess(ResultData<GisPropertyInfo> result) {
                try {
                    // The task may finish after the activity is gone or closing, and then the UI
                    // is left untouched.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    listView.onRefreshComplete();
                    if (result == null) {
                        Toast.makeText(
                                GisHistoryListFragment.this.getActivity(),
                                "查询数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Codes of zero or below are failures: the message is toasted and the old rows
                    // are kept. The refresh animation has already ended above.
                    if (result.ResultCode <= 0) {
                        Toast.makeText(
                                GisHistoryListFragment.this.getActivity(),
                                result.ResultMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    items.clear();
                    items.addAll(result.DataList);
                    // For example, 5 reports set the footer label to "全部加载完成:5条".
                    showLabelForMore(result.DataList.size());
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }.myExecute(new String[] { "" });
    }

    @Override
    public void onViewCreated(View arg0, Bundle arg1) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (adapter == null) {
                    return;
                }
                // The id is the adapter's getItemId, which returns the row's own index. It
                // therefore selects the right entry from items even when the ListView position
                // counts header rows.
                GisPropertyInfo item = items.get((int) id);
                onListItemClick(item);
            }
        });

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // Pull-down runs refreshAll. This listener must be set before setRefreshing below, or the
        // first load reaches no listener.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshAll();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Enters the refreshing state without scrolling, which calls the listener above and
        // performs the first load.
        listView.setRefreshing(false);
    }

    private void showLabelForMore(int count) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "全部加载完成:" + count + "条");
    }

    protected void onListItemClick(GisPropertyInfo info) {

        Intent intent;
        // Records of type "部件修改" open EditGISDetailActivity, and every other type opens
        // ElementDetailActivity. Both receive the record as the "gisPropertyInfo" extra.
        if (info.type.equalsIgnoreCase("部件修改")) {
            intent = new Intent(getActivity(), EditGISDetailActivity.class);
        }else {
            intent = new Intent(getActivity(), ElementDetailActivity.class);
        }

        intent.putExtra("gisPropertyInfo", info);
        // Started from the activity with request code 0, so the result goes to the host activity's
        // onActivityResult, which forwards it back to this fragment.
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
        // Result code 1001 reloads the list the same way as the first load.
        if (resultCode == 1001) {
            listView.setRefreshing(false);
        }

    }


    /**
     * Appended directly after the userId condition, so any override must begin with a space and
     * "and". Subclasses can override it to change which reports appear.
     */
    protected String getSQLWhere() {
        return " and status=1 and type like '部件%'";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
