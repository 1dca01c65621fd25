/*
 * Shows the property items of one GIS record in a pull-to-refresh list; the record comes from the
 * hosting activity's "info" intent extra. onCreateView builds the list and binds an adapter to the
 * shared items list. onViewCreated sets the labels and the refresh listener, then starts a refresh
 * that runs refreshAll. refreshAll copies info.items in a background task and, on success,
 * replaces the contents of items in place and notifies the adapter. Tapping a row shows the item's
 * text in a toast.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.entity.ResultData;
import com.ixderex.global.MyBaseTask;

import java.util.ArrayList;
import java.util.List;

public class GisHistoryDetailFragment extends BackHandledFragment {

    /**
     * Set in onCreateView and read later by the background task, so it must be assigned before any
     * refresh runs.
     */
    private GisPropertyInfo info;

    private PullToRefreshListView listView;

    private ProgressDialog loadingDialog;

    public GisHistoryDetailAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so refreshes clear and refill it rather
     * than assigning a new list.
     */
    private List<GisPropertyItem> items = new ArrayList<GisPropertyItem>();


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

        // If the extra is missing, info stays null and the later read of info.items throws inside
        // the task, which then reports code -200 with the exception message.
        info = getActivity().getIntent().getParcelableExtra("info");

        adapter = new GisHistoryDetailAdapter((BaseActivity) getActivity(),
                items);
        actualListView.setAdapter(adapter);

        return view;

    }

    //刷新
    public void refreshAll() {
        // Stamps the header's last-updated text with the current date and time in abbreviated form
        // before the reload starts.
        String label = DateUtils
                .formatDateTime(this.getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                "最后更新时间：" + label);

        new MyBaseTask<String, Integer, ResultData<GisPropertyItem>>(this
                .getActivity()) {
            @Override
            protected ResultData<GisPropertyItem> doInBackground(
                    String... params) {
                // Follows the convention checked in onSuccess: 200 with a message means success,
                // while a caught exception becomes -200 carrying its message.
                ResultData<GisPropertyItem> result = new ResultData<GisPropertyItem>();
                try {
                    result.DataList.addAll(info.items);
                    result.ResultCode = 200;
                    result.ResultMessage = "获取数据成功";
                } catch (Exception ex) {
                    result.ResultCode = -200;
                    result.ResultMessage = ex.getMessage();

                }
                return result;
            }

            @Override
            protected void onSuccess(ResultData<GisPropertyItem> result) {
                try {
                    // The task may finish after the hosting activity is gone or closing, and in
                    // that case the UI is left untouched.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Ends the refresh animation before any early return, so a failed load still
                    // leaves the list idle.
                    listView.onRefreshComplete();
                    if (result == null) {
                        Toast.makeText(
                                GisHistoryDetailFragment.this.getActivity(),
                                "查询数据失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any code of zero or below counts as failure: the message is toasted and the
                    // current rows stay as they were.
                    if (result.ResultCode <= 0) {
                        Toast.makeText(
                                GisHistoryDetailFragment.this.getActivity(),
                                result.ResultMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    items.clear();
                    items.addAll(result.DataList);
                    // Writes the row count into the footer label; for example, 3 items give
                    // "全部加载完成:3条".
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
                GisPropertyItem item = items.get((int) id);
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

        // Pull-down is wired to refreshAll. This listener must be set before setRefreshing below,
        // or that first refresh reaches no listener.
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

        // Puts the list into its refreshing state without scrolling, which calls the listener
        // above and so performs the first load.
        listView.setRefreshing(false);
    }

    private void showLabelForMore(int count) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "全部加载完成:" + count + "条");
    }

    protected void onListItemClick(GisPropertyItem item) {
        Toast.makeText(this.getActivity(), item.toString(), Toast.LENGTH_SHORT).show();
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
        // A result code of 1001 forwarded by the host activity triggers a fresh load, started the
        // same way as the first one.
        if (resultCode == 1001) {
            listView.setRefreshing(false);
        }

    }


    protected String getSQLWhere() {
        return " and status=1 and type like '部件%'";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
