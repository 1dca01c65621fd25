/*
 * Shows the notice list inside a pull-to-refresh ListView and loads it from the server. When the
 * view is ready, a refresh starts at once. refreshAll fetches and parses the records on a
 * background task. On success it replaces the contents of the items list, which the adapter also
 * holds, and redraws the rows. Tapping a row opens NoticeDetailActivity with that record, and an
 * OK result from it triggers another refresh.
 */
package com.ixderex.module.lq.notice;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class NoticeListFragment extends BackHandledFragment {
    public static final int CASE_REPORTING = 0;
    public static final int CASE_REPORTED = 1;

    private PullToRefreshListView listView;
    public NoticeListAdapter adapter;
    /**
     * The same list instance is given to the adapter, so it must be changed in place rather than
     * reassigned while the view is alive.
     */
    private List<NoticeItem> items = new ArrayList<>();
    private ProgressDialog loadingDialog;

    //onCreateView是指Fragment创建Layout时调用的方法
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingDialog = MyProgressDialog.getLoadingProgressDialog(getActivity(), "正在处理,请稍候...");
        View contentView = inflater.inflate(R.layout.lq_all_case_list, container, false);

        contentView.findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);

        listView = (PullToRefreshListView) contentView.findViewById(R.id.maintenanceFormList);
        // Only pull-down is enabled, so the pull-up label and listener set later have no gesture
        // to trigger them.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView lv = listView.getRefreshableView();
        // 记得调用这个函数，否则不会出现菜单
        registerForContextMenu(lv);
        adapter = new NoticeListAdapter((BaseActivity) getActivity(), items);
        lv.setAdapter(adapter);

        return contentView;
    }

    //View创建完毕后回调
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // 响应点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the adapter's getItemId, which equals the row's position in
                // items.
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
                refreshAll();
            }

            // Left empty: the list loads in a single page and has no incremental loading.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });

        // 自动刷新数据
        listView.setRefreshing(false);
    }

    /**
     * Stamps the refresh header with the current date and time, then runs a background fetch of up
     * to 150 notices from page 1.
     */
    public void refreshAll() {
        String lastUpdateTime = DateUtils.formatDateTime(this.getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新时间："+lastUpdateTime);

        MyBaseTask<String, Integer, ResultData<NoticeItem>> task = new MyBaseTask<String, Integer, ResultData<NoticeItem>>(getActivity()) {

            @Override
            protected ResultData<NoticeItem> doInBackground(String... params) {
                ResultData<NoticeItem> result = new ResultData<NoticeItem>();
                try {
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/Case/FeatureServer/41000651/query?pageIndex=1&pageSize=150&orderByFields=%u662F%u5426%u7F6E%u9876%20DESC&text=&" + NetUtil.getToken();

                    String jsonString = NetUtil.executeHttpGet(url);
                    if (TextUtils.isEmpty(jsonString)) {
                        throw new Exception("没有新通知公告");
                    } else {


                        ObjectMapper objectMapper = new ObjectMapper();
                        Map<String, List<Map<String, Map<String, Object>>>> map = objectMapper.readValue(jsonString, Map.class);
                        List<Map<String, Map<String, Object>>> features = map.get("features");
                        // The response is read as a JSON object whose "features" array holds
                        // objects, each with an "attributes" map of named fields.
                        for (Iterator<Map<String, Map<String, Object>>> iterator = features.iterator(); iterator.hasNext(); ) {
                            Map<String, Map<String, Object>> featureMap = iterator.next();

                            Map<String, Object> attributes = featureMap.get("attributes");

                            NoticeItem item = new NoticeItem();
                            // String.valueOf turns a missing attribute into the text "null" rather
                            // than throwing.
                            item.title = String.valueOf(attributes.get("标题"));
                            item.text = String.valueOf(attributes.get("内容"));
                            item.userName = String.valueOf(attributes.get("创建人姓名"));
                            item.createTime = String.valueOf(attributes.get("创建时间"));

                            // A non-string attachment value throws ClassCastException here, which
                            // fails the whole fetch through the outer catch.
                            String attaString = (String) attributes.get("附件");
                            if (!TextUtils.isEmpty(attaString)) {
                                // Multiple file names are separated by ";". For example,
                                // "a.jpg;b.pdf" becomes ["a.jpg", "b.pdf"], and only the first is
                                // displayed.
                                item.files = attaString.split(";");
                            } else {
                                // Records with no attachments get a one-element array holding an
                                // empty string, so files is never null or empty for fetched items.
                                item.files = new String[]{""};
                            }

                            result.DataList.add(item);
                        }

                        result.ResultCode = 200;
                        result.ResultMessage = "获取成功";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A negative code marks failure. onSuccess then shows the exception message,
                    // including the "no new notices" message thrown for an empty response.
                    result.ResultCode = -200;
                    result.ResultMessage = e.getMessage();
                }

                return result;
            }

            @Override
            protected void onSuccess(ResultData<NoticeItem> result) {

                try {
                    // The task may finish after the fragment's activity has gone; in that case the
                    // result is dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The refresh spinner is stopped before the result is checked, so it ends
                    // whether the fetch succeeded or failed.
                    listView.onRefreshComplete();

                    if (result == null) {
                        Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    } else if (result.ResultCode <= 0) {
                        Toast.makeText(getActivity(), result.ResultMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        // Clear and addAll keep the list instance the adapter holds; assigning a
                        // new list would leave the adapter showing old data.
                        items.clear();
                        items.addAll(result.DataList);
                        showLabelForMore(result.DataList.size());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        task.myExecute("");
    }

    /**
     * Writes the loaded count into the bottom label. For example, a count of 150 shows 150
     * followed by the item unit.
     */
    private void showLabelForMore(int count) {
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                "全部加载完成:" + count + "条");
    }

    /**
     * Returning false leaves back handling to the activity.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void OnItemClick(int position, String orderId) {

        if (adapter == null) {
            return;
        }

        // The position must come from the adapter's id so it matches an index in items.
        NoticeItem item = items.get(position);

        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        intent.putExtra("item", item);

        // The detail screen is started through the activity, so its result reaches
        // NoticeListActivity, which forwards it back to this fragment.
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
        // An OK result refreshes the list without scrolling, which runs refreshAll through the
        // pull-down listener.
        if (resultCode == Activity.RESULT_OK) {
            listView.setRefreshing(false);
        }
    }

}
