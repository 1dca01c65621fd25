/*
 * Shows the general enforcement records in a pull-to-refresh list and opens a PDF preview for a
 * tapped record. onCreateView builds the list and adapter from the sample records. onViewCreated
 * then wires the click and refresh listeners and starts a refresh. That refresh reloads the
 * records in a background task and refills the shared items list, which the adapter reads. Because
 * of this shared state, onCreateView must run first.
 */
package com.ixderex.module.lq.normallaw;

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
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.widget.DocumentPreviewActivity;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.global.MyBaseTask;

import java.util.ArrayList;
import java.util.List;

public class NormalLawListFragment extends BackHandledFragment {
    private PullToRefreshListView listView;
    public NormalLawListAdapter adapter;
    private List<NormalLawInfo> items = new ArrayList<NormalLawInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lq_all_case_list, container, false);
        v.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
        listView = (PullToRefreshListView) v.findViewById(R.id.maintenanceFormList);
        // Only pulling down from the top triggers refresh gestures.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView listview = listView.getRefreshableView();
        registerForContextMenu(listview);
        // This is copied into an ArrayList because buildSample returns a fixed-size list and
        // refreshAll later clears and refills this list. The adapter gets this same instance, so
        // those in-place changes reach it.
        items = new ArrayList<NormalLawInfo>(NormalLawInfo.buildSample());
        adapter = new NormalLawListAdapter((BaseActivity) getActivity(), items);
        listview.setAdapter(adapter);
        return v;
    }

    public void refreshAll() {
        // 更新上一次的更新时间
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The header's last-updated label is stamped when the refresh starts, not when it
        // finishes.
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + label);
        new MyBaseTask<String, Integer, List<NormalLawInfo>>(getActivity()) {
            @Override
            protected List<NormalLawInfo> doInBackground(String... params) {
            	return NormalLawInfo.buildSample();
            }

            @Override
            protected void onSuccess(List<NormalLawInfo> result) {
                try {
                    // The task can finish after the fragment has left its activity; in that case
                    // nothing is updated.
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    // The refresh is marked complete before the result is checked, so the spinner
                    // stops on both failure and success.
                    listView.onRefreshComplete();
                    // A null result keeps the old rows and only shows a failure toast.
                    if (result == null) {
                        Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        items.clear();
                        items.addAll(result);
                        // The footer label gets the record count, for example 5 for the sample
                        // data.
                        showLabelForMore(result.size());
                        adapter.notifyDataSetChanged();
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
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null)
                    return;
                // id is the adapter's getItemId value, the record's position in items, so any
                // header rows in the list do not offset it. For example, index 3 opens case3.pdf.
                NormalLawInfo item = items.get((int) id);
                Intent intent = new Intent(getActivity(), DocumentPreviewActivity.class);
                intent.putExtra("name", "case" + item.index + ".pdf");
                getActivity().startActivity(intent);
                MyApplication.getInstance().startActivityAnimation(getActivity());
            }
        });
        // 设置拉动时提示label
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

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // This call comes after the refresh listener is attached. It enters the refreshing state
        // without scrolling the header into view, and the pull-down callback then runs refreshAll,
        // so the records load when the view first appears.
        listView.setRefreshing(false);
    }

    private void showLabelForMore(int count) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + count + "条");
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled here, so the host handles it as usual.
        return false;
    }
}
