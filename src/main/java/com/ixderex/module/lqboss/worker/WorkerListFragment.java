/*
 * Lists the workers handed in through its arguments in a pull-to-refresh list, with a call button
 * and a locate button on each row. A pull-down, the refresh forced when the view is created, and
 * an OK activity result all lead to refreshAll, which copies the "workers" argument on a
 * background task and then refills items and notifies the adapter. The adapter holds the same list
 * object as the fragment, so refilling items in place is what changes the rows. Locating a worker
 * sets result 201 carrying that worker on the host activity and then goes back.
 */
package com.ixderex.module.lqboss.worker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.util.MyViewHolder;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.entity.ResultData;
import com.ixderex.global.MyBaseTask;

import java.util.ArrayList;
import java.util.List;

public class WorkerListFragment extends BackHandledFragment {
    private PullToRefreshListView listView;
    private ProgressDialog loadingDialog;
    /**
     * The same instance is passed to the adapter, so it must be refilled in place rather than
     * replaced for the rows to change.
     */
    private List<WorkerInfo> items = new ArrayList<>();
    public WorkersListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
        View v = inflater.inflate(R.layout.listview_common, container, false);
        listView = (PullToRefreshListView) v.findViewById(R.id.maintenanceFormList);
        // Only pulling from the top is enabled, which is the direction that calls refreshAll.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView realListView = listView.getRefreshableView();
        registerForContextMenu(realListView);

        adapter = new WorkersListAdapter((BaseActivity) getActivity(), items);
        realListView.setAdapter(adapter);
        return v;
    }

    /**
     * 从参数中加载人员列表
     */
    public void refreshAll() {
        // The header's last-updated label is stamped when the refresh starts, not when the data
        // arrives.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间：" + label);
        new MyBaseTask<String, Integer, ResultData<WorkerInfo>>(getActivity()) {
            @Override
            protected ResultData<WorkerInfo> doInBackground(String... params) {
                ResultData<WorkerInfo> resultData = new ResultData<>();
                try {
                    ArrayList<WorkerInfo> list = getArguments().getParcelableArrayList("workers");
                    // With no "workers" argument the result is returned without ResultCode being
                    // set here, so what onSuccess does then depends on ResultData's default code.
                    if (list == null)
                        return resultData;
                    resultData.DataList.addAll(list);
                    // onSuccess treats any positive code as success; 200 is used for a load and
                    // -200 for an exception.
                    resultData.ResultCode = 200;
                    resultData.ResultMessage = "获取数据成功";
                } catch (Exception e) {
                    resultData.ResultCode = -200;
                    resultData.ResultMessage = e.getMessage();
                }
                return resultData;
            }

            @Override
            protected void onSuccess(ResultData<WorkerInfo> result) {
                try {
                    // The task can finish after the user has left; returning here avoids touching
                    // views once the activity is gone or finishing.
                    if (WorkerListFragment.this.getActivity() == null
                            || WorkerListFragment.this.getActivity().isFinishing())
                        return;
                    // Stops the refresh animation before any outcome is handled, so a failed load
                    // does not leave the header spinning.
                    listView.onRefreshComplete();
                    if (result == null) {
                        Toast.makeText(WorkerListFragment.this.getActivity(), "查询数据失败",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (result.ResultCode > 0) {
                        // Replaces rather than appends, so repeated refreshes never duplicate
                        // rows: with 5 workers in the arguments every refresh shows 5 rows and the
                        // footer label reports 5.
                        items.clear();
                        items.addAll(result.DataList);
                        showLabelForMore(result.DataList.size());
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(WorkerListFragment.this.getActivity(), result.ResultMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.myExecute("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 设置下拉刷新文本
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        // OnRefreshListener2 separates the two pull directions; only the pull-down reloads.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshAll();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // 手动这一下的主要作用是为了造成开始时的下拉刷新
        listView.setRefreshing(false);
    }

    /**
     * 修改上拉刷新item文本
     */
    private void showLabelForMore(int count) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("全部加载完成:" + count + "条");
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
            // Reloads from the arguments through the same path as a manual pull-down.
            listView.setRefreshing(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private class WorkersListAdapter extends BaseAdapter {

        protected final BaseActivity activity;
        private final List<WorkerInfo> items;
        protected final LayoutInflater inflater;

        WorkersListAdapter(BaseActivity activity, List<WorkerInfo> items) {
            this.activity = activity;
            this.items = items;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the click listeners are set again on every call; otherwise a
            // reused row would call or locate the worker it showed before.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_worker, parent, false);
            }
            final WorkerInfo worker = (WorkerInfo) getItem(position);
            ImageView ivState = MyViewHolder.get(convertView, R.id.ivState);
            ivState.setImageResource(worker.getStateDrawable());
            TextView tvCode = MyViewHolder.get(convertView, R.id.tvCode);
            tvCode.setText(worker.code);
            TextView tvName = MyViewHolder.get(convertView, R.id.tvName);
            tvName.setText(worker.name);
            MyViewHolder.get(convertView, R.id.btnCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty number and a lone dash both count as having no phone; otherwise
                    // ACTION_CALL places the call directly instead of opening the dialer.
                    if (!TextUtils.isEmpty(worker.tel) && !worker.tel.equalsIgnoreCase("-")) {
                        // 拨出电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + worker.tel));
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "该用户没有填写电话号码", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            MyViewHolder.get(convertView, R.id.btnLocate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Workers still at (0, 0) have never reported a position, so only a toast is
                    // shown for them.
                    if (worker.invalidXY()) {
                        Toast.makeText(getActivity(), "用户从未上线过，没有位置信息，无法定位", Toast.LENGTH_SHORT).show();
                    } else {
                        // The caller receives result code 201 with the worker under the "worker"
                        // extra, and the activity then goes back through its own back handling.
                        getActivity().setResult(201, new Intent().putExtra("worker", worker));
                        getActivity().onBackPressed();
                    }
                }
            });
            return convertView;
        }

        /**
         * Reports whether this app's package name contains "lq"; any failure during the lookup
         * yields false.
         */
        private boolean isLinQuanApp(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                return info.packageName.contains("lq");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
